/*
 * Modal password prompt. Confirm validates the typed text, hands it to the registered listener,
 * and then closes, while cancel only closes. Validation and closing on confirm happen only when a
 * listener is set; without one, confirm does nothing.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;

/**
 * 密码输入dialog
 *
 */
public class PasswordDialog extends Dialog {

    boolean cancelable = false;

    private Context context;

    private LinearLayout layout;

    private EditText passwordInput;

    private Button confirmButton;

    private Button cancelButton;

    public interface OnPasswordListener {
        void onPasswordEntered(String password);
    }

    private OnPasswordListener listener;

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public PasswordDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.password_dialog);
        // cancelable is false, so a touch outside never closes the prompt.
        setCanceledOnTouchOutside(cancelable);

        layout = (LinearLayout) findViewById(R.id.layout);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        layout.getBackground().setAlpha(245);

        confirmButton.setOnClickListener(new ClickThrottleListener() {

            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    String cardPw = passwordInput.getText().toString();
                    // Empty input and input longer than 50 characters each show a toast and keep
                    // the dialog open; anything from 1 to 50 characters is passed on as typed.
                    if (StringUtils.isEmpty(cardPw)) {
                        ToastUtil.showToast(context, R.string.input_password);
                    } else if (cardPw.length() > 50) {
                        ToastUtil.showToast(context, R.string.input_correct_password);
                    } else {
                        listener.onPasswordEntered(cardPw);
                        // Dismissal follows the listener call, so the listener runs while the
                        // dialog is still showing.
                        dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new ClickThrottleListener() {

            @Override
            public void onThrottledClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Failures from the base dismiss are printed and swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
