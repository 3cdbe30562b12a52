/*
 * Builds the settings screen from the app's private SharedPreferences. Each switch and label is
 * loaded from there, and each listener writes its change back with commit. The alert switches then
 * call AlertsSchedulerReceiver.scheduleAlerts again. Time and language rows open picker dialogs,
 * while the recommend, social, email and credits buttons log a Firebase event and launch an intent
 * or a dialog. Checked states are set before listeners are attached, so loading the screen writes
 * nothing back. Both the toolbar Up arrow and Back bring HomeActivity forward and finish this
 * screen.
 */
package com.galnonia.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galnonia.BuildConfig;
import com.galnonia.Commons;
import com.galnonia.GalnoniaApplication;
import com.galnonia.R;
import com.galnonia.ui.fragment.LanguagePickerFragment;
import com.galnonia.ui.fragment.MessageDialogFragment;
import com.galnonia.ui.fragment.TimePickerFragment;
import com.galnonia.utils.AlertsSchedulerReceiver;
import com.galnonia.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.activity_settings);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utils.overrideFonts(toolbar);
		Utils.overrideFonts(findViewById(R.id.settings_view));

		// All settings live in the one preferences file named by R.string.app_pref_name, and the
		// lambdas below capture it. The master alert switch starts on only when the stored status
		// is true and system notifications are enabled; if either is false it starts off.
		final SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_pref_name), MODE_PRIVATE);
		// Check if push notifications are on in our app
		((CompoundButton) findViewById(R.id.switch_alerts))
				.setChecked(sharedPreferences.getBoolean(Commons.PREF_ALERTS_STATUS, Commons.PREF_ALERTS_STATUS_DEFAULT_VALUE) && Utils.areSystemNotificationEnabled(this));

		((CompoundButton) findViewById(R.id.switch_alerts)).setOnCheckedChangeListener((buttonView, isOn) -> {
			// Reschedule alerts
			sharedPreferences.edit().putBoolean(Commons.PREF_ALERTS_STATUS, isOn).commit();
			// Rescheduling runs whether the switch went on or off. Afterwards, if the system
			// blocks notifications, the user gets the in-app pop-up when
			// Utils.shouldShowNotificationPopUp says so, and the runtime permission request
			// otherwise.
			AlertsSchedulerReceiver.scheduleAlerts(getApplicationContext());
			if (!Utils.areSystemNotificationEnabled(this)) {
				if (Utils.shouldShowNotificationPopUp(this)) {
					Utils.showPushPopUp(findViewById(R.id.push_info_pop_up_background));
				} else {
					Utils.requestNotificationPermission(this);
				}
			}
		});

		// The three switch ids are matched by index to alert_pref_statuses, so that resource array
		// needs at least three keys, listed in the same morning, noon, evening order.
		int[] alertSwitchIds = new int[]{R.id.switch_alert_morning, R.id.switch_alert_noon, R.id.switch_alert_evening};
		String[] alertStatusPrefs = getResources().getStringArray(R.array.alert_pref_statuses);
		String[] alertHoursPrefs = getResources().getStringArray(R.array.alert_pref_values);
		for (int i = 0; i < alertSwitchIds.length; i++) {
			final View switchButton = findViewById(alertSwitchIds[i]);
			// The index stored in the tag is read back in the listener to pick the alert name for
			// the analytics label; for example, turning the noon switch off logs alert_names[1]
			// followed by ", status: off".
			switchButton.setTag(i);

			// The default comes from the i >= 2 test: i=0 gives false, i=1 gives false and i=2
			// gives true, so only the evening switch starts on when nothing is stored.
			final String pref = alertStatusPrefs[i];
			((CompoundButton) findViewById(alertSwitchIds[i])).setChecked(sharedPreferences.getBoolean(pref, i >= 2));

			((CompoundButton) findViewById(alertSwitchIds[i])).setOnCheckedChangeListener((buttonView, isChecked) -> {
				// Log to Google Analytics
				((GalnoniaApplication) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Settings")
						.setAction("Alert Click")
						.setLabel(getResources().getStringArray(R.array.alert_names)[(int) switchButton.getTag()] + ", status: " + (isChecked ? "on" : "off"))
						.build());
				// Log to Firebase Analytics
				Bundle bundle = new Bundle();
				// The same label sent to Google Analytics above becomes the VALUE parameter of a
				// Firebase "Alert" event.
				bundle.putString(FirebaseAnalytics.Param.VALUE, getResources().getStringArray(R.array.alert_names)[(int) switchButton.getTag()] + ", status: " + (isChecked ? "on" : "off"));
				FirebaseAnalytics.getInstance(this).logEvent("Alert", bundle);
				// Save changes
				sharedPreferences.edit().putBoolean(pref, isChecked).commit();
				// Reschedule alerts
				AlertsSchedulerReceiver.scheduleAlerts(getApplicationContext());
			});
		}

		((CompoundButton) findViewById(R.id.switch_ringtones)).setChecked(sharedPreferences.getBoolean(Commons.PREF_RINGTONES, Commons.PREF_RINGTONES_DEFAULT_VALUE));
		((CompoundButton) findViewById(R.id.switch_ringtones)).setOnCheckedChangeListener((view, isChecked) -> sharedPreferences.edit().putBoolean(Commons.PREF_RINGTONES, isChecked).commit());

		((TextView) findViewById(R.id.language_value)).setText(getResources().getStringArray(R.array.languages)[sharedPreferences.getInt(Commons.PREF_LANG, Commons.PREF_LANG_DEFAULT_VALUE)]);

		// Each time row carries its index 0, 1 or 2 as a tag, in the same morning, noon, evening
		// order as the alert switches, and the picker receives that index through setAlertType.
		int[] timeViewIds = new int[]{R.id.alert_morning, R.id.alert_noon, R.id.alert_evening};
		for (int i = 0; i < timeViewIds.length; i++) {
			findViewById(timeViewIds[i]).setTag(i);
			findViewById(timeViewIds[i]).setOnClickListener(v -> {
				TimePickerFragment timePickerFragment = new TimePickerFragment();
				timePickerFragment.setAlertType((int) v.getTag());
				timePickerFragment.show(getSupportFragmentManager(), "timePicker");
			});
		}

		// PREF_LANG holds an index into R.array.languages, which is what the label above displays;
		// a stored value outside that array's range would throw when the screen loads.
		findViewById(R.id.language_value).setOnClickListener(v -> {
			LanguagePickerFragment dialogFragment = new LanguagePickerFragment();
			dialogFragment.setPrefName(Commons.PREF_LANG);
			dialogFragment.show(getSupportFragmentManager(), "languagePicker");
		});

		findViewById(R.id.btn_recommend).setOnClickListener(v -> {
			// Log to Firebase Analytics
			FirebaseAnalytics.getInstance(this).logEvent("Recommend", null);

			// Shares plain text through ACTION_SEND: the invitation message followed by two app
			// page links, each on its own line. It is started directly, without a chooser.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.invitation_message) + "\nhttps://play.google.com/store/apps/details?id=com.galnonia\nhttps://apps.apple.com/app/praying-the-galnonia/id1063403241");
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		});

		findViewById(R.id.btn_twitter).setOnClickListener(v -> {
			// Log to Firebase Analytics
			FirebaseAnalytics.getInstance(this).logEvent("Twitter", null);
			// Opens whatever URI the R.string.twitter resource holds in an app that handles
			// ACTION_VIEW for it; the next button does the same with R.string.facebook.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(getString(R.string.twitter)));
			startActivity(browserIntent);
		});

		findViewById(R.id.btn_facebook).setOnClickListener(v -> {
			// Log to Firebase Analytics
			FirebaseAnalytics.getInstance(this).logEvent("Facebook", null);
			// Redirect to the Galnonia FB page
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(getString(R.string.facebook)));
			startActivity(browserIntent);
		});

		findViewById(R.id.btn_email).setOnClickListener(v -> {
			// Log to Firebase Analytics
			FirebaseAnalytics.getInstance(this).logEvent("Mail", null);
			// The text that gets sent with the email
			String body = "\n\nVersion: " + BuildConfig.VERSION_NAME + ",\nDevice: " + android.os.Build.MODEL + ",\n" +
					"OS: " + Build.VERSION.RELEASE;

			// ACTION_SENDTO with mailto: data limits matching apps to email clients. The body
			// starts with two blank lines for the user's text, then lines such as "Version:
			// <name>,", "Device: <model>," and "OS: <release>".
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us)});
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject));
			intent.putExtra(Intent.EXTRA_TEXT, body);
			// If no app can take the intent, ActivityNotFoundException is caught and the tap has
			// no visible effect.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
		});

		findViewById(R.id.btn_credits).setOnClickListener(v -> {
			MessageDialogFragment dialogFragment = new MessageDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "credits");
		});

		// Hands the same pop-up background view that the alert switch listener shows, together
		// with this activity, to Utils.handlePushPopUp.
		Utils.handlePushPopUp(findViewById(R.id.push_info_pop_up_background), this);
	}

	/**
	 * Logs the "Settings" event each time the screen becomes visible, including on return from the
	 * share, browser or email app.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Log to Firebase Analytics
		FirebaseAnalytics.getInstance(this).logEvent("Settings", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes to HomeActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
		// HomeActivity instance, and finish removes this screen.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Back repeats the Up path instead of calling super, so both exits leave through the same
	 * HomeActivity intent.
	 */
	@Override
	public void onBackPressed() {
		// Return to HomeActivity
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
