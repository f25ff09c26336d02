package com.cysario.oms;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.handmark.mpp.dev.R;

/**
 * A message dialog: the page of the URL in a WebView above an action button, which closes the
 * dialog until it is given its own text and click handler.
 */
public class OmsMessageDialog extends Dialog {
	public OmsMessageDialog(Activity activity, String url) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oms_message_dialog);
		((WebView) findViewById(R.id.oms_page)).loadUrl(url);
		setActionButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setActionButtonText(String text) {
		((Button) findViewById(R.id.oms_action)).setText(text);
	}

	public void setActionButtonClickListener(View.OnClickListener listener) {
		findViewById(R.id.oms_action).setOnClickListener(listener);
	}
}
