package com.handmark.mpp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysario.adlib.AdView;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.ui.SlidingPanel;
import com.handmark.mpp.widget.DrawerView;
import com.handmark.mpp.widget.NavigatorLayout;
import com.handmark.mpp.widget.NavigatorLayout12;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentListTest extends ContentTestBase {
	@Test
	public void mainListShowsGroupsItemsAndLastUpdated() throws Exception {
		ContentListActivity a = open(ContentListActivity.class, null).get();
		View nav = a.findViewById(R.id.navigator);
		assertTrue(nav instanceof NavigatorLayout12);
		assertEquals("Today|Tomorrow|", texts(nav));
		assertEquals("Bold step|Aries today|", texts(content(a)));
		assertTrue(texts(a.findViewById(R.id.status_text)).startsWith("Last updated "));
		assertTrue(a.findViewById(R.id.ad_layout_bottom) instanceof AdView);
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/content.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void groupChangesByNavigatorDrawerSwipeAndTabSurviveRecreation() {
		ActivityController<ContentListActivity> c = open(ContentListActivity.class, null);
		ContentListActivity a = c.get();
		NavigatorLayout nav = (NavigatorLayout) a.findViewById(R.id.navigator);
		ArrayList<String> changes = new ArrayList<String>();
		nav.addNotifyListener(new GroupChanged() {
			public void onTabChanged(String id) { changes.add("tab " + id); }
			public void onGroupChanged(String id) { changes.add(id); }
		});
		((ViewGroup) nav.getChildAt(0)).getChildAt(1).performClick();
		idle();
		assertEquals("Patience|Aries tomorrow|", texts(content(a)));
		assertEquals("Am", AppSettings.getInstance().getTopBookmark());
		swipe(a, 20, 300);
		idle();
		assertEquals("Bold step|Aries today|", texts(content(a)));
		assertEquals("At", AppSettings.getInstance().getTopBookmark());
		SlidingPanel panel = (SlidingPanel) a.findViewById(R.id.sliding_panel);
		panel.getChildAt(1).performClick();
		assertTrue(panel.isOpen());
		DrawerView drawer = (DrawerView) a.findViewById(R.id.category_list);
		idle();
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		assertFalse(panel.isOpen());
		idle();
		assertEquals("Patience|Aries tomorrow|", texts(content(a)));
		assertEquals("[Am, At, Am]", changes.toString());

		panel.setOpen(true, false);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(panel.isOpen() || a.isFinishing());

		ListView list = (ListView) content(a).getChildAt(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		panel.setOpen(true, false);
		c.recreate();
		a = c.get();
		idle();
		assertEquals("Patience|Aries tomorrow|Wait|", texts(content(a)));
		assertTrue(((SlidingPanel) a.findViewById(R.id.sliding_panel)).isOpen());

		HoroscopesHelper.setSelectedSign(HoroscopesHelper.getSignFromMonthDay(Calendar.MAY, 1));
		nav = (NavigatorLayout) a.findViewById(R.id.navigator);
		nav.addNotifyListener(new GroupChanged() {
			public void onTabChanged(String id) { changes.add("tab " + id); }
			public void onGroupChanged(String id) { changes.add(id); }
		});
		nav.reloadTab();
		idle();
		assertEquals("[Am, At, Am, tab B, Bt]", changes.toString());
		assertEquals("Talk||", texts(content(a)));
		assertEquals("B", AppSettings.getInstance().getTopTab());
	}

	private static void swipe(ContentListActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		content(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		content(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		content(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
