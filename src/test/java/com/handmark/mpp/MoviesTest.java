package com.handmark.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The movie search of a MOVIES bookmark and the fetch of a custom bookmark. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends MenusTestBase {
	private static ContentSubActivity sub(String bookmarkId) {
		new MppRSS(null, "G000", false).run();
		return Robolectric.buildActivity(ContentSubActivity.class, new Intent().putExtra("BOOKMARKID", bookmarkId)).setup().get();
	}

	@Test
	public void firstEntryIntoMoviesSearchesTheaters() throws Exception {
		file("GM.xml", "<feed label='MOVIES'><item id='t1' title='Odeon'/></feed>");
		ContentSubActivity movies = sub("GM");
		ShadowActivity.IntentForResult search = shadowOf(movies).getNextStartedActivityForResult();
		assertEquals(110, search.requestCode);
		Activity dialog = Robolectric.buildActivity(GenericDialog.class, search.intent).setup().get();
		((EditText) dialog.findViewById(R.id.movie_location)).setText("Springfield");
		dialog.findViewById(R.id.movie_search_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("Springfield", AppSettings.getInstance().getLocation());
		shadowOf(movies).receiveResult(search.intent, Activity.RESULT_OK, null);
		waitFor(() -> ItemsDataCache.getInstance().getBookmarkItemById("GM").getItem(0) != null);
		assertEquals("Odeon", ItemsDataCache.getInstance().getBookmarkItemById("GM").getItem(0).Title);
		assertNull(next(sub("GM")));
	}

	@Test
	public void customBookmarkGoesToMppRSS() throws Exception {
		sub("GC").getMoreStories("GC");
		waitFor(() -> ItemsDataCache.getInstance().getBookmarkItemById("GC").getItem(0) != null);
		assertEquals("Sunny", ItemsDataCache.getInstance().getBookmarkItemById("GC").getItem(0).Title);
	}
}
