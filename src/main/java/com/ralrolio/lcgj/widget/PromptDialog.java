/*
 * Message dialog with a title, a body and one confirm button, which the back key cannot close.
 * When a listener is set, confirm only notifies it and leaves closing to the caller. Without a
 * listener, confirm dismisses the dialog.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;

/**
 * 提示对话框
 *
 */
public class PromptDialog extends Dialog {

    /**
     * Tracks the outside-touch setting; only setTouchOutsideCancelable changes it after
     * construction.
     */
    boolean cancelable = false;

    private Context context;

    private LinearLayout layout;

    private TextView titleView, contentView;

    private Button confirmButton;

    public interface OnPromptClickListener {
        public void onConfirm();
    }

    private OnPromptClickListener listener;

    public void setOnPromptClickListener(OnPromptClickListener onPromptClickListener) {
        listener = onPromptClickListener;
    }

    public PromptDialog(Context context, String title, String content, String button) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.prompt_dialog);
        setCanceledOnTouchOutside(cancelable);

        layout = (LinearLayout) findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        confirmButton = (Button) findViewById(R.id.confirm);

        layout.getBackground().setAlpha(245);

        titleView.setText(title);
        contentView.setText(content);
        // An empty label keeps the button text from the layout.
        if(!StringUtils.isEmpty(button)){
            confirmButton.setText(button);
        }

        setOnKeyListener(keyListener);
        // Together with keyListener, this stops the back key from cancelling the dialog.
        setCancelable(false);

        confirmButton.setOnClickListener(new ClickThrottleListener() {

            @Override
            public void onThrottledClick(View v) {
                // The dialog stays open after onConfirm, so a listener that wants it closed must
                // dismiss it itself.
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }
    
    /**
     * Changes only outside-touch closing; keyListener still consumes the back key either way.
     */
    public void setTouchOutsideCancelable(boolean cancel){
        cancelable = cancel;
        setCanceledOnTouchOutside(cancel);
    }

    DialogInterface.OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Both the press and release of a single back tap have repeat count 0, so both are
            // consumed; other keys return false and get default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
