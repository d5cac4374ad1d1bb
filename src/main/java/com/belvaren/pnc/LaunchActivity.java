/*
 * Launch activity that forwards its own intent to MainActivity when no MainActivity has registered
 * itself yet, and otherwise finishes at once, so it starts no second game activity.
 */
package com.belvaren.pnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends Activity {

    public static LaunchActivity launchActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchActivity = this;

        if (MainActivity.activityContext == null) {

            Intent intent = getIntent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

}
