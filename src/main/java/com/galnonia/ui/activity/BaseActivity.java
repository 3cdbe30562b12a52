/*
 * Base for the app's activities. It wraps each new base context in the user's preferred language
 * before the activity uses it.
 */
package com.galnonia.ui.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.galnonia.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply user language preference
        super.attachBaseContext(Utils.wrap(newBase, Utils.getPreferredLanguage(newBase)));
    }
}
