package com.handmark.mpp.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.express.horoscopes.HoroscopesChooseSignAdapter;
import com.handmark.express.horoscopes.HoroscopesDateListener;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.express.horoscopes.ZodiacSign;
import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

/**
 * The horoscope navigator (option 12): its tab is the root's child at the selected sign's feed
 * index (today's sign when none is selected), its groups that sign's readings (Today, Tomorrow).
 * Below them the sign is shown; tapping it offers the other eleven. With no default sign stored the
 * birthday dialog opens first. Its nav buttons save, unsave and share the item whose story is open.
 */
public class NavigatorLayout12 extends NavigatorLayout {
	private static final String SAVED = "GSAVED";
	private View mSignHeader = null;

	public NavigatorLayout12(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, boolean subNavigator, String defaultBookmark) {
		super.onCreate(savedInstanceState, subNavigator, defaultBookmark);
		if (subNavigator)
			return;
		if (mSignHeader == null) {
			mSignHeader = LayoutInflater.from(getContext()).inflate(R.layout.horoscopes_choosesign_item, this, false);
			mSignHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showSignPicker();
				}
			});
			addView(mSignHeader);
			if (HoroscopesHelper.getDefaultSign() == null)
				new HoroscopesChooseDateDialog(getContext(), new HoroscopesDateListener(getContext()) {
					@Override
					public void set(int currentMonth, int currentDay, boolean notify) {
						super.set(currentMonth, currentDay, notify);
						showSelectedSign();
					}
				}).show();
		}
		updateSignHeader();
	}

	private void updateSignHeader() {
		ZodiacSign sign = HoroscopesHelper.getSelectedSign();
		if (sign == null)
			sign = HoroscopesHelper.getFirstSign();
		((ImageView) mSignHeader.findViewById(R.id.horoscopes_choosesign_image)).setImageDrawable(sign.getImage(getContext()));
		((TextView) mSignHeader.findViewById(R.id.horoscopes_choosesign_sign)).setText(sign.getName(getContext()));
		((TextView) mSignHeader.findViewById(R.id.horoscopes_choosesign_dates)).setText(sign.getDates(getContext()));
	}

	/** Shows the selected sign and its readings. */
	private void showSelectedSign() {
		updateSignHeader();
		reloadTab();
	}

	/** Lists the other eleven signs; the one picked becomes the selected sign. */
	private void showSignPicker() {
		if (HoroscopesHelper.getSelectedSign() == null)
			HoroscopesHelper.setSelectedSign(HoroscopesHelper.getFirstSign());
		final HoroscopesChooseSignAdapter adapter = new HoroscopesChooseSignAdapter((Activity) getContext(), HoroscopesHelper.getSignsWithoutCurrent());
		new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HoroscopesHelper.setSelectedSign(adapter.getSignFromPosition(which));
				showSelectedSign();
			}
		}).show();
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
		return navButtonId != R.id.nav_home;
	}

	/** The item whose story is open on the current screen, or null. */
	private BaseItem getCurrentItem() {
		IContentLayout layout = ((BaseItemListActivity) getContext()).getContentView();
		Object item = layout == null ? null : layout.getAdapter().getItem(layout.getItemPosition());
		return item instanceof BaseItem ? (BaseItem) item : null;
	}

	/** Puts the open item into the saved items (GSAVED), or takes it out. */
	private void save(boolean keep) {
		BaseItem item = getCurrentItem();
		if (item == null)
			return;
		GroupDataCache.getInstance().putBookmark(new Bookmark(SAVED, getContext().getString(R.string.menu_saved_items)));
		BookmarkItem saved = ItemsDataCache.getInstance().getBookmarkItemById(SAVED);
		ArrayList<BaseItem> items = new ArrayList<BaseItem>();
		for (BaseItem s : saved.getItems())
			if (!s.Id.equals(item.Id))
				items.add(s);
		if (keep)
			items.add(item);
		saved.setItems(items);
		ItemsDataCache.getInstance().notifyObservers();
	}

	public void onClickNavButtonSave() {
		save(true);
	}

	public void onClickNavButtonUnsave() {
		save(false);
	}

	public void onClickNavButtonShare() {
		BaseItem item = getCurrentItem();
		if (item != null)
			Utils.ShareItem((Activity) getContext(), item);
	}
}
