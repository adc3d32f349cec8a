/*
 * Builds a two-button question dialog from four strings. bind gives each button its text and a
 * click handler that dismisses the dialog and then passes the button's number, 1 or 2, to the
 * listener current at tap time. With no listener set, a tap only closes the dialog.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * A question with two buttons. A tap closes the dialog and reports the button: 1 for the first
 * (left) one, 2 for the second.
 */
public class ConfirmDialog extends Dialog {

    public interface ButtonClickListener {
        void onButtonClick(int position);
    }

    private ButtonClickListener listener;

    public ConfirmDialog(Context context, String title, String content, String button1, String button2) {
        super(context, R.style.dialog);
        setContentView(R.layout.confirm_two_button_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        bind((Button) findViewById(R.id.button1), button1, 1);
        bind((Button) findViewById(R.id.button2), button2, 2);
    }

    /**
     * position is final so the anonymous handler can capture it; each button keeps its own number.
     */
    private void bind(Button button, String text, final int position) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClick(position);
                }
            }
        });
    }

    public void setClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards to Dialog.setCanceledOnTouchOutside; unlike ChooseDialog, this dialog does not turn
     * it on in its constructor.
     */
    public void setCancelOnOutsideTouch(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }
}
