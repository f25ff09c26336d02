package com.handmark.mpp.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.mpp.dev.R;

/**
 * The purchase screen of the Pro version: Buy sends the purchase to the billing service and tells
 * when it did not complete.
 */
public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		findViewById(R.id.purchase_buy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!BillingUtils.purchase(PurchaseActivity.this, BillingUtils.getBrandId(PurchaseActivity.this)))
					((TextView) findViewById(R.id.purchase_status)).setText(R.string.purchase_not_completed);
			}
		});
	}
}
