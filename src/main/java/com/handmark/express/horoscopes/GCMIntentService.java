/*
 * Receives cloud messages for the horoscope app and turns a "daily" update into a status-bar
 * notification. When the message's "update" extra is "daily", onMessage starts an MppRSS load of
 * group "G000" on a new thread, passing the service itself. onFinishedProgress then looks up
 * today's entry for the default sign in the cached bookmark tree and shows its text and star
 * rating. If no default sign or no such entry is found, it shows a generic notification instead.
 * Registration callbacks hand off to GCMHelper or send a DeactivatePush request.
 */
package com.handmark.express.horoscopes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.push.DeactivatePush;

import java.util.ArrayList;

/**
 * Handle Intent events for Google's Cloud Messaging library.
 * 
 */
public class GCMIntentService extends GCMBaseIntentService implements ISupportProgress {
	public static final String TAG = "GCMIntentService";

	/**
	 * Sets up the service with the configured GCM sender id.
	 */

	public GCMIntentService() {
		// The sender id comes from the "gcm_subscriber_id" configuration property, read once when
		// the service is constructed.
		super(Configuration.getProperty("gcm_subscriber_id"));
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "GCMIntentService.onError: " + errorId);
	}

	@SuppressWarnings("deprecation")
	@Override
  	protected void onMessage(final Context context, Intent intent) {
		// Gives Configuration this service as its context before the feed load below starts.
		Configuration.setApplicationContext(this);
		Log.d(TAG, "Received GCM Message.");
		// A missing "update" extra, or any value other than "daily", is ignored.
		String cmd = intent.getStringExtra("update");
		if (cmd != null) {
			if (cmd.equals("daily")) {
				MppRSS ps = new MppRSS(this, "G000", false);
				// The load runs on its own thread, so this callback returns without waiting for
				// it.
				Thread t = new Thread(ps);
				t.start();
			}
		}
  	}

	@Override
	protected void onRegistered(final Context context, final String regId) {
		// The regId argument is not used; registerWithUs reads the id from GCMRegistrar again and
		// does nothing if a "push_uuid" is already stored.
		GCMHelper.registerWithUs(context);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
  		// Uses the id passed to this callback.
  		DeactivatePush request = new DeactivatePush(context, regId, null, null);
  		request.doRequest();
	}

	/**
	 * Nothing is done when loading starts; only the finish builds a notification.
	 */
	@Override
	public void onStartProgress(MppServerBase ps) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping clears the notification (auto-cancel), and it uses the default lights, vibration
        // and sound.
        Notification n = new Notification();
        n.icon = R.drawable.notification_icon;
        n.tickerText = getString(R.string.horoscopes_notification_ticker);
        n.flags	|= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;


        ZodiacSign sign = HoroscopesHelper.getDefaultSign();
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.horoscope_notification);
        Bookmark today = null;
        // Guards the get() below: the sign's feed index must be a valid position among the
        // children of "G000".
        if (sign != null && sign.getFeedIndex() < GroupDataCache.getInstance().getChildBookmarks("G000").size()) {
    		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById("G000");
    		ArrayList<Bookmark> bookmarks = GroupDataCache.getInstance().getChildBookmarks(bookmark.Id);
    		bookmark = bookmarks.get(sign.getFeedIndex());
    		bookmarks = GroupDataCache.getInstance().getChildBookmarks(bookmark.Id);
    		// Picks the first child whose text contains "today" in any letter case; if none
    		// matches, today stays null and the generic notification is used.
    		for (int i = 0; i < bookmarks.size(); i++) {
    			String s = bookmarks.get(i).toString();
    			if (s.toLowerCase().contains("today")) {
    				today = bookmarks.get(i);
    				break;
    			}
    		}
        }
        if (today != null) {
    		// If the cached item has no first entry yet, LoadBookmarkItem(true) fills it and the
    		// lookup is repeated.
    		BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(today.Id);
			BaseItem baseItem = item.getItem(0);
    		if (baseItem == null) {
    			item.LoadBookmarkItem(true);
    			baseItem = item.getItem(0);
    		}
    		String story = baseItem.getAbstractText();
    		
    		// The text after the first ": " is the prediction. If it ends in ' stars', the rating is
    		// removed from the story and the matching number of stars is shown.
    		int ndx = story.indexOf(":");
			story = story.substring(ndx + 2);
    		if (story.endsWith(" stars")) {
    			// Find the star. If it's more than one, then we get the rating.
    			int rating = -1;
    			try {
					// The digit is the character just before " stars". For "Good day. 4 stars"
					// this reads 4. Only one digit is read, so the rating is at most 9 before the
					// clamp.
					rating = Integer.parseInt(story.substring(story.length() - 7, story.length() - 6));
				} catch (NumberFormatException e) {
					rating = -1;
				}
    			// A rating of 0 or an unparsable one leaves the stars and the text with its suffix
    			// unchanged. Ratings above 5 are shown as 5.
    			if (rating > 0) {
    				if (rating > 5)
    					rating = 5;
    				
    				// Stars 5, 4, 3 and 2 are switched off from the top, at most four. E.g. rating 3
    				// gives rest 2, so stars 5 and 4 are off. Star 1 is never changed here.
    				int rest = 5 - rating;

    				if (rest >= 1) {
        				enableStar(contentView, R.id.star_off_5, true);
        				enableStar(contentView, R.id.star_on_5, false);

        				if (rest >= 2) {
        					enableStar(contentView, R.id.star_off_4, true);
        					enableStar(contentView, R.id.star_on_4, false);

        					if (rest >= 3) {
        						enableStar(contentView, R.id.star_off_3, true);
            					enableStar(contentView, R.id.star_on_3, false);

            					if (rest >= 4) {
            						enableStar(contentView, R.id.star_off_2, true);
            						enableStar(contentView, R.id.star_on_2, false);
            					}
        					}	        				
        				}	        			
    				}
    				// Drops the digit and " stars", so "Good day. 4 stars" becomes "Good day. ".
    				story = story.substring(0, story.length() - 7);
    			}
    		}

    		// sign cannot be null here, because today is only set when sign was not null.
    		contentView.setImageViewResource(R.id.horoscope_image, sign.idImage);
	        contentView.setTextViewText(R.id.horoscope_name, sign.getName(this));
	        contentView.setTextViewText(R.id.horoscope_text, story);
	        contentView.setViewVisibility(R.id.layout_stars, View.VISIBLE);
	        
	        n.contentView = contentView;
        }
        else {
	        // With no default sign, or no today's horoscope for it, the notification shows the app
	        // icon, title and ticker, and hides the stars.
	        contentView.setImageViewResource(R.id.horoscope_image, R.drawable.launch_icon);
	        contentView.setTextViewText(R.id.horoscope_name, getString(R.string.horoscopes_notification_title));
	        contentView.setTextViewText(R.id.horoscope_text, getString(R.string.horoscopes_notification_ticker));
	        contentView.setViewVisibility(R.id.layout_stars, View.GONE);

	        n.contentView = contentView;
        }
        // Tapping opens AccountSetup. The fixed id passed to notify makes each new notification
        // replace the previous one.
        Intent notificationIntent = new Intent(this, AccountSetup.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        n.contentIntent = contentIntent;
        nm.notify(GCMHelper.PUSH_NOTIFICATION_ID, n);
    }

	/**
	 * GONE removes the view from the layout, so it takes no space, while VISIBLE shows it.
	 */
	private static void enableStar(RemoteViews contentView, int id, boolean fShow) {
		contentView.setViewVisibility(id, fShow ? View.VISIBLE : View.GONE);
		
	}

	/**
	 * Account and command callbacks need no handling here.
	 */
	@Override
	public void onAccountError(MppServerBase ps) {
	}

	@Override
	public void onCommandCompleted(ISupportSupercall sc) {
	}

	@Override
	public void onCommandError(ISupportSupercall sc) {
	}
}
