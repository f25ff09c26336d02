package com.handmark.mpp.billing;

import android.app.Activity;

public class PurchaseActivity extends Activity {
}
