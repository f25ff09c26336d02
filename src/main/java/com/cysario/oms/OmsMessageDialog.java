package com.cysario.oms;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class OmsMessageDialog extends Dialog {
	public OmsMessageDialog(Activity activity, String url) {
		super(activity);
	}

	public void setActionButtonText(String text) { }
	public void setActionButtonClickListener(View.OnClickListener listener) { }
}
