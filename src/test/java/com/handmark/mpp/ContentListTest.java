package com.handmark.mpp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cysario.adlib.AdView;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.NavigatorLayout12;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentListTest extends ContentTestBase {
	@Test
	public void mainListShowsGroupsItemsAndLastUpdated() throws Exception {
		ContentListActivity a = open(ContentListActivity.class, null);
		View nav = a.findViewById(R.id.navigator);
		assertTrue(nav instanceof NavigatorLayout12);
		assertEquals("Today|Tomorrow|", texts(nav));
		assertEquals("Bold step|Aries today|", texts(a.findViewById(R.id.content_layout)));
		assertTrue(texts(a.findViewById(R.id.status_text)).startsWith("Last updated "));
		assertTrue(a.findViewById(R.id.ad_layout_bottom) instanceof AdView);
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/content.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
