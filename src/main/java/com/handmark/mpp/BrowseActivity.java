package com.handmark.mpp;

import android.app.Activity;

public class BrowseActivity extends Activity {
}
