package com.handmark.mpp.controller.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.dev.R;

/**
 * A page in a dialog: its title from the DialogTitleId extra, the page from WebViewUrl.
 */
public class Web extends BaseActivityController {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int titleId = getActivity().getIntent().getIntExtra("DialogTitleId", 0);
		if (titleId != 0)
			getActivity().setTitle(titleId);
		WebView web = (WebView) findViewById(R.id.webview);
		// links open in the same view, not in the browser
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getActivity().getIntent().getStringExtra("WebViewUrl"));
	}
}
