/*
 * Registers each fragment-holding activity on ActivityStack from onCreate until onDestroy, so a
 * stack-wide finish reaches it too.
 */
package com.ralrolio.lcgj.view.base;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

/**
 * Base of the activities that hold support fragments; they join the same ActivityStack as BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed in onDestroy, so a destroyed activity does not linger on the stack.
        ActivityStack.getInstance().remove(this);
    }
}
