/*
 * Home screen that inflates its layout and wires the push info pop-up. It shows the pop-up at
 * start only when Utils says it should. It logs a Home analytics event each time the activity
 * becomes visible.
 */
package com.galnonia.ui.activity;

import android.os.Bundle;

import com.galnonia.R;
import com.galnonia.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Utils.handlePushPopUp(findViewById(R.id.push_info_pop_up_background), this);

        if (Utils.shouldShowNotificationPopUpOnStart(this)) {
            Utils.showPushPopUp(findViewById(R.id.push_info_pop_up_background));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseAnalytics.getInstance(this).logEvent("Home", null);
    }
}
