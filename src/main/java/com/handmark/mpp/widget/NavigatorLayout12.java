package com.handmark.mpp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.express.horoscopes.ZodiacSign;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;

/**
 * The horoscope navigator (option 12): its tab is the root's child at the selected sign's feed
 * index (today's sign when none is selected), its groups that sign's readings (Today, Tomorrow).
 */
public class NavigatorLayout12 extends NavigatorLayout {
	public NavigatorLayout12(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getTabBookmarkId() {
		ZodiacSign sign = HoroscopesHelper.getSelectedSign();
		if (sign == null)
			sign = HoroscopesHelper.getFirstSign();
		ArrayList<Bookmark> signs = GroupDataCache.getInstance().getChildBookmarks(getRootBookmarkId());
		return sign.getFeedIndex() < signs.size() ? signs.get(sign.getFeedIndex()).Id : "";
	}

	@Override
	public boolean onIsNavButtonEnabled(int navButtonId, View contentview) {
		return navButtonId == R.id.nav_refresh;
	}

	public void onClickNavButtonSave() { }
	public void onClickNavButtonUnsave() { }
	public void onClickNavButtonShare() { }
}
