/*
 * Fills the prompt_dialog layout with the warm_prompt title and the register-success-add text, and
 * wires its confirm button to BaseActivity's exit.
 */
package com.ralrolio.lcgj.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.BaseActivity;

/**
 * Shown (as a dialog window) once a card has been added: tells the user the card is in the wallet.
 */
public class FirstLoginDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain title, content and confirm views, or the lookups return null and
        // the calls on them throw.
        setContentView(R.layout.prompt_dialog);
        ((TextView) findViewById(R.id.title)).setText(R.string.warm_prompt);
        ((TextView) findViewById(R.id.content)).setText(R.string.register_view_register_success_add);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }
}
