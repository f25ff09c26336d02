/*
 * Shows the default sign on the Birthday button and opens HoroscopesChooseDateDialog on a click.
 * The dialog's listener is a HoroscopesDateListener subclass: its set first stores the sign and
 * the push choice, then redraws the button.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.express.horoscopes.HoroscopesDateListener;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.express.horoscopes.ZodiacSign;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.HoroscopesChooseDateDialog;

/**
 * The settings screen: one Birthday button, showing the default sign, that opens the birthday
 * dialog.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
	private Button btnBirthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the helpers that read settings through Configuration are used.
		Configuration.setApplicationContext(getApplicationContext());
		setContentView(R.layout.settings);
		btnBirthday = (Button) findViewById(R.id.settings_birthday);
		btnBirthday.setOnClickListener(this);
		showBirthday();
	}

	private void showBirthday() {
		ZodiacSign sign = HoroscopesHelper.getDefaultSign();
		// With no default sign the plain label shows; otherwise the sign's name fills the
		// settings_birthday_sign format, so a sign named Leo yields that format with Leo inserted.
		btnBirthday.setText(sign == null ? getString(R.string.settings_birthday)
				: getString(R.string.settings_birthday_sign, sign.getName(this)));
	}

	public void onClick(View v) {
		new HoroscopesChooseDateDialog(this, new HoroscopesDateListener(this) {
			@Override
			public void set(int currentMonth, int currentDay, boolean notify) {
				// super.set has to run first, so that getDefaultSign already returns the new sign
				// when showBirthday reads it.
				super.set(currentMonth, currentDay, notify);
				showBirthday();
			}
		}).show();
	}
}
