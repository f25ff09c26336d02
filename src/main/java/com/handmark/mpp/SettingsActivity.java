package com.handmark.mpp;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
