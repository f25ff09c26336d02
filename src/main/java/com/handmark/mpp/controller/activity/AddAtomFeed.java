package com.handmark.mpp.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;

import java.util.ArrayList;

/**
 * Adds a feed by its address: once the feed is read, it becomes a group of the current tab, so the
 * list shows it, and the dialog closes.
 */
public class AddAtomFeed extends BaseActivityController implements View.OnClickListener {
	private String mAddress = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		findViewById(R.id.add_feed_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		mAddress = ((EditText) findViewById(R.id.feed_address)).getText().toString().trim();
		if (mAddress.length() > 0) {
			v.setEnabled(false);
			new Thread(new MppRSS(this, mAddress, false)).start();
		}
	}

	@Override
	public void onFinishedProgress(final MppServerBase ps, int completionCode) {
		mHandler.post(new Runnable() {
			public void run() {
				findViewById(R.id.add_feed_button).setEnabled(true);
				GroupDataCache groups = GroupDataCache.getInstance();
				Bookmark feed = groups.getBookmarkById(mAddress);
				// an answer that is no feed is an error or leaves no bookmark under the address
				if (ps.isResponeError() || feed == null) {
					Toast.makeText(getActivity(), R.string.add_feed_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				String tab = AppSettings.getInstance().getTopTab();
				ArrayList<Bookmark> children = groups.getChildBookmarks(tab);
				if (!children.contains(feed))
					children.add(feed);
				groups.setChildBookmarks(tab, children);
				ItemsDataCache.getInstance().notifyObservers();
				getActivity().finish();
			}
		});
	}
}
