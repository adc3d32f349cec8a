/*
 * A screen with no UI that chooses the airline form by airId, forwards the original intent with
 * its extras to that form, and finishes at once.
 */
package com.ralrolio.lcgj.view.ca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrolio.lcgj.view.cz.ApplyCzCardActivity;
import com.ralrolio.lcgj.view.mu.ApplyMuCardActivity;

/**
 * Opens the card application form of the airline chosen in ApplyCardListActivity (extras airIcon,
 * airName, airId) and hands its result back to the list.
 */
public class ApplyCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String airId = getIntent().getStringExtra("airId");
        // "3" opens the CA form, "1" the CZ form and "2" the MU form. Any other id, or none, opens
        // nothing.
        Class<?> form = "3".equals(airId) ? ApplyCACardActivity.class
                : "1".equals(airId) ? ApplyCzCardActivity.class
                : "2".equals(airId) ? ApplyMuCardActivity.class : null;
        if (form != null) {
            // The forward flag hands this screen's reply target to the form, so the form's result
            // goes straight back to the list.
            startActivity(new Intent(getIntent()).setClass(this, form).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        }
        finish();
    }
}
