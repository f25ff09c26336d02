/*
 * Base for list-style content screens. It keeps three scroll and expansion positions that survive
 * recreation, and forwards save, restore, stale-data checks and custom dialogs to the current
 * layout's adapter and to the optional navigator. It also builds and dispatches the options and
 * context menus. Subclasses supply the layout through getContentView, which is called afresh in
 * most methods and may return null. Menu selections go to the adapter first, and the built-in
 * handlers run only when it declines. Those handlers include a background bookmark refresh in
 * getMoreStories and the launches of settings, category browsing and dialog screens.
 */
package com.handmark.mpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentAdapter;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.IContentLayout;
import com.handmark.mpp.widget.NavigatorLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseItemListActivity extends BaseActivity {
	
	private static final String TAG = "BaseItemListActivity";
	
    protected ContentAdapter mContentAdapter = null;
	protected ContentViewGroup mContentLayout = null;
	protected NavigatorLayout  mNavigator = null;
    protected AppSettings 	mSettings = null;
    protected ItemsDataCache mItemsCache = null;
    /**
     * When true, onPrepareOptionsMenu skips all item setup and returns false, so the options menu
     * is not shown.
     */
    protected boolean mNoOptionsMenu = false;
    /**
     * Read only by the menu logic here, where the values 7, 10 and 12 change which menu items
     * appear.
     */
    protected int mNavigatorOption = 0;
    
    /**
     * A value of -1 means there is no group to restore; otherwise expandGroup toggles this group.
     */
    private int mGroupPosition = -1;
    /**
     * List row to scroll to after the group is toggled; -1 means scroll to the group row instead.
     */
    private int mListPosition = -1;
    /**
     * Scroll position used by expandGroup only when no group is set; 0 or less leaves the list
     * where it is.
     */
    private int mAdapterPosition = 0;
    
    private static final String GROUP_POSITION = "GroupPosition";
    private static final String LIST_POSITION = "ListPosition";
    private static final String ADAPTER_POSITION = "AdapterPosition";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Positions are read with the same keys here and again in onRestoreInstanceState, so
		// either path gives the same values.
		if( savedInstanceState != null ) {
			mGroupPosition = savedInstanceState.getInt(GROUP_POSITION);
			mListPosition = savedInstanceState.getInt(LIST_POSITION);
			mAdapterPosition = savedInstanceState.getInt(ADAPTER_POSITION);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids above DIALOG_CUSTOM_FIRST go to the navigator first. If it returns null, the
        // default handling still runs.
        if( id > DIALOG_CUSTOM_FIRST && mNavigator != null ) {
        	Dialog dialog = mNavigator.onCreateDialog(id);
        	if( dialog != null ) {
        		return dialog;
        	}
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// A true result from the navigator means it prepared the dialog itself, so the base
    	// preparation is skipped.
    	if( id > DIALOG_CUSTOM_FIRST && mNavigator != null && mNavigator.onPrepareDialog(id, dialog) ) {
    		return;
    	}
    	super.onPrepareDialog(id, dialog);
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent brings new content, so the old positions are reset to the same defaults as
		// the field initialisers.
		mGroupPosition = -1;
		mListPosition = -1;
		mAdapterPosition = 0;
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

		// The adapter and navigator write their own state into the same bundle before the three
		// positions are added, so their keys must not clash with these.
		IContentLayout layout = getContentView();
		if( layout != null ) {
			ContentLayoutAdapter adapter = layout.getAdapter();
			if( adapter != null ) {
				adapter.onSaveInstanceState(outState);
			}
		}
		
    	if( mNavigator != null ) {		    		    	
    		mNavigator.onSaveInstanceState(outState);
    	}
    	
    	outState.putInt(GROUP_POSITION, mGroupPosition);
    	outState.putInt(LIST_POSITION, mListPosition);
    	outState.putInt(ADAPTER_POSITION, mAdapterPosition);
    }    

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if( savedInstanceState != null ) {

			IContentLayout layout = getContentView();
			if( layout != null ) {
				ContentLayoutAdapter adapter = layout.getAdapter();
				if( adapter != null ) {
					adapter.onRestoreInstanceState(savedInstanceState);
				}
			}
			
	    	if( mNavigator != null ) {		    		    	
	    		mNavigator.onRestoreInstanceState(savedInstanceState);
	    	}

	    	mGroupPosition = savedInstanceState.getInt(GROUP_POSITION);
	    	mListPosition = savedInstanceState.getInt(LIST_POSITION);
	    	mAdapterPosition = savedInstanceState.getInt(ADAPTER_POSITION);
		}
	}
    
	@Override
	protected void onHandleCheckStaleData() {
		// Asks the adapter and then the navigator to check for stale data. A missing layout or
		// adapter is only logged, and the navigator is still asked.
		Diagnostics.d(TAG, "onHandleCheckStaleData");
		
		IContentLayout layout = getContentView();
		if( layout != null ) {
			ContentLayoutAdapter adapter = layout.getAdapter();
			if( adapter != null ) {
				adapter.onCheckStaleData();
			}
			else {
				Diagnostics.w(TAG, "onHandleCheckStaleData, layout.getAdapter() == null");
			}
		}
		else {
			Diagnostics.w(TAG, "onHandleCheckStaleData, getContentView() == null");
		}
		
		if( mNavigator != null ) {
			mNavigator.onHandleCheckStaleData();
		}
	}

    public void getMoreStories(String bookmarkId) {
    	// Ignored while a refresh is already running. The flag is set below when the RSS thread
    	// starts.
    	if( mUpdateInProgress ) {
    		return;
    	}
    	
		// A null or empty id means the current adapter's bookmark; the refresh menu item relies on
		// this by passing "".
		if( bookmarkId == null || bookmarkId.length() == 0) {
			IContentLayout layout = getContentView();
			if( layout != null ) {
				ContentLayoutAdapter adapter = layout.getAdapter();
				if( adapter != null ) {
					bookmarkId = adapter.getItemsBookmark();
				}
			}
		}
		if( bookmarkId.length() > 0 ) {
			Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
			if( bmark != null ) {
				boolean bHandled = false;
				// Custom bookmarks go to CustomDataManager first. If it reports that it did not
				// handle the request, the RSS fetch below runs as for any other bookmark.
				if( bmark.isCustom() ) {
					bHandled = CustomDataManager.getInstance().requestDataUpdate(bmark.getAttribute(), this);
				}
				
				if( !bHandled ) {
					// The RSS fetch runs on its own thread to keep it off the UI thread.
					// mUpdateInProgress is set only on this path and not when the custom manager
					// handled the update.
					MppRSS rss = new MppRSS(this, bookmarkId, false);
			        Thread thread = new Thread(rss);	
			        thread.start();
			        mUpdateInProgress = true;
				}
			}
		}
	}
    
    /**
     * Restores the view after data loads. With a group set, it toggles that group and scrolls to
     * the saved list row with offset 100, or to the group row with offset 1. With no group, it
     * scrolls to the adapter position when that is above 0. getContentView must not return null
     * here.
     */
    protected void expandGroup() {
    	if( mGroupPosition != -1 ) {
			ContentLayoutAdapter adapter = getContentView().getAdapter();
			if( adapter != null ) {
				adapter.ToggleGroupItem(mGroupPosition);
			}
			if( mListPosition >= 0 ) {
				getContentView().setSelectionFromTop(mListPosition, 100);
			}
			else {
				getContentView().setSelectionFromTop(mGroupPosition, 1);				
			}
    	}
    	else if( mAdapterPosition > 0 ){
    		getContentView().setSelectionFromTop(mAdapterPosition, 1);
    	}
    }
    
    /**
     * Shares every item under the adapter's content id. It does nothing when there is no layout or
     * adapter, or when the id is empty.
     */
    protected void onShareAll() {
    	IContentLayout contentLayout = getContentView();
    	ContentLayoutAdapter adapter = null;
    	String bookmarkId = "";
    	if( contentLayout != null ) {
    		adapter = contentLayout.getAdapter();
    	}
    	if( adapter != null ) {
    		bookmarkId = adapter.getContentId();
    	}
		if( bookmarkId.length() > 0 ) {
			Utils.ShareAllItems(this, bookmarkId);
		}
    }
  
	protected void onGotoCategories() {
	    Intent intent = new Intent(this, BrowseActivity.class);
	    startActivity(intent);
	}
	
	protected void onGotoSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}
	
	protected void markStoryRead(boolean read, BaseItem storyItem){		
		// The read flag changes only when an adapter exists. notifyDataSetChanged then redraws the
		// list so the row shows its new state.
		ContentLayoutAdapter adapter = getContentView().getAdapter();		
		if (adapter != null) {
			storyItem.setStoryRead(read);
			adapter.notifyDataSetChanged();
		}		
	}
	
    public void setGroupPosition(int pos) {
    	Diagnostics.d(TAG, "setGroupPosition = " + pos);
    	mGroupPosition = pos;
    }
    
    public int getGroupPosition() {
    	return mGroupPosition;
    }
    
    public void setListPosition(int pos) {
    	Diagnostics.d(TAG, "setListPosition = " + pos);
    	// Clearing the list row also resets the adapter position to 0, so expandGroup will not
    	// scroll to an old position.
    	if( pos == -1 ) {
    		mAdapterPosition = 0;
    	}
    	mListPosition = pos;
    }
    
    public int getListPosition() {
    	return mListPosition;
    }
    
    public void setAdapterPosition(int pos) {
    	Diagnostics.d(TAG, "setListPosition = " + pos);
    	mAdapterPosition = pos;
    }
    
    public int getAdapterPosition() {
    	return mAdapterPosition;
    }
    
    public NavigatorLayout getNavigator() {
    	return mNavigator;
    }

    public abstract IContentLayout getContentView();
    
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.headlines_options_menu, menu);
	    
		MenuItem item = menu.findItem(R.id.add_feed);
	    if( item != null ) {
	    	// Add feed stays in the menu but is disabled when My Feeds is off.
	    	item.setEnabled(Configuration.isMyFeedsEnabled());
		}
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		boolean ret = false;
		if( !mNoOptionsMenu ) {
			
	    	IContentLayout contentLayout = getContentView();
	    	ContentLayoutAdapter adapter = null;
	    	String bookmarkId = "";
	    	if( contentLayout != null ) {
	    		adapter = contentLayout.getAdapter();
	    	}
	    	if( adapter != null ) {
	    		bookmarkId = adapter.getContentId();
	    	}
			
			// The branding value ".exhoroscopes" marks the standalone horoscope build. It affects
			// the refresh, yearly, support, share app and help items.
			String brand = Configuration.getProperty("mpp-branding");
			brand = brand.toLowerCase();
			boolean isHoroscopesStandalone = (brand != null && brand.equals(".exhoroscopes"));
			
			// Option 12 shows refresh unless the build is standalone. Otherwise refresh is hidden
			// when the navigator has its own refresh button, for options 7 and 10, in the
			// standalone build, or on the GSAVED bookmark. For example, option 12 in the
			// standalone build fails the first test and is hidden by the second.
			MenuItem item = menu.findItem(R.id.refresh);
			if( item != null ) {
				if( mNavigatorOption == 12 && !isHoroscopesStandalone ) {
					item.setVisible(true);
				} else if( onIsNavButtonEnabled(R.id.nav_refresh, null) || 
						mNavigatorOption == 7 ||
						mNavigatorOption == 10 ||
						isHoroscopesStandalone) {
					item.setVisible(false);
				}
				else if( bookmarkId.equals("GSAVED") ) {
					item.setVisible(false);
				}
				else {
					item.setVisible(true);
				}
			}
			
			try {
				// Yearly is shown only for option 12 in the standalone build.
				item = menu.findItem(R.id.yearly);
				if( item != null ) {
					if( mNavigatorOption == 12 && isHoroscopesStandalone ) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
				}
			}
			catch( NoSuchFieldError nsfe ) {
				// the yearly menu item may be absent from this build
			}
			
			// Support is the reverse of yearly: it is hidden only for option 12 in the standalone
			// build.
			item = menu.findItem(R.id.support);
			if( item != null ) {
				if( mNavigatorOption == 12 && isHoroscopesStandalone) {
					item.setVisible(false);
				} else {
					item.setVisible(true);
				}
			}
			
			// Share app is always shown in the standalone build. It is hidden when the navigator
			// has a share button or for option 12; otherwise the configuration decides.
			item = menu.findItem(R.id.share_app);
			if( item != null ) {
				if( isHoroscopesStandalone ) {
					item.setVisible(true);
				} else if( onIsNavButtonEnabled(R.id.nav_share, null) || mNavigatorOption == 12) {
					item.setVisible(false);
				}
				else {
					item.setVisible(Configuration.shareEnabled());
				}
			}
			
			item = menu.findItem(R.id.share_all);
			if( item != null ) {
				// Share all applies only to the GSAVED saved-items list, and only when the
				// configuration allows it.
				item.setVisible(Configuration.shareAllEnabled() && bookmarkId.equals("GSAVED"));
			}
			
			item = menu.findItem(R.id.user_generated_content);
			if( item != null ) {
				item.setVisible(AppSettings.getInstance().getUserGeneratedContentEnabled());
			}

			// Get all stories is hidden without full-story support or for options 7 and 10. With a
			// subscribe URL configured, it shows only when getAuthWL returns "1".
			item = menu.findItem(R.id.get_all_stories);
			if( item != null ) {
				if( !Configuration.isFullStorySupported() ||
						mNavigatorOption == 7 ||
						mNavigatorOption == 10) {
					item.setVisible(false);
				}
				else if( Configuration.userRegistrationSubscribeURL().length() > 0 ) {
					item.setVisible(AppSettings.getInstance().getAuthWL().equals("1"));
				}
				else {
					item.setVisible(true);
				}
			}
			
			item = menu.findItem(R.id.browse_feeds);
			if( item != null ) {
				item.setVisible(AppSettings.getInstance().getIsBrowseable());
			}
			
			item = menu.findItem(R.id.saved_items);
			if( item != null ) {
			    // Saved items appear in the menu only when uses_nav_buttons is 1.
			    item.setVisible(Configuration.getPropertyInt("uses_nav_buttons") == 1);
			}
			
			item = menu.findItem(R.id.help);
			if( item != null ) {
				if (isHoroscopesStandalone) {
					item.setVisible(false);
				} else {
					item.setVisible(Configuration.help_url().length() > 0);
				}
			}
			
			// Settings is hidden on sub-screens, meaning any intent with SUBNAVIGATOR true or with
			// a BOOKMARKID extra, such as the saved-items launch below.
			item = menu.findItem(R.id.settings);
			if( item != null ) {
				Intent intent = getIntent();
				if (intent.getBooleanExtra("SUBNAVIGATOR", false)) {
					item.setVisible(false);
				} else if(intent.getStringExtra("BOOKMARKID") != null) {
					item.setVisible(false);
				} else {
					item.setVisible(true);
				}
			}			    
	    	
			// The superclass result is returned only when the menu was prepared; with
			// mNoOptionsMenu set, the method returns false.
			ret = super.onPrepareOptionsMenu(menu);
		}
		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
    	IContentLayout contentLayout = getContentView();
    	ContentLayoutAdapter adapter = null;
    	String bookmarkId = "";
    	if( contentLayout != null ) {
    		adapter = contentLayout.getAdapter();
    	}
    	if( adapter != null ) {
			// The adapter gets the first chance, with a null item. If it consumes the selection,
			// none of the handlers below run.
			if( adapter.onMenuItemSelected(item, null) ) {
				return true;
			}
    		bookmarkId = adapter.getContentId();
    	}

		if ( item.getItemId() == R.id.refresh ) {
			// An empty id makes getMoreStories fall back to the current adapter's bookmark.
			getMoreStories("");
		}
		else if ( item.getItemId() == R.id.browse_feeds ) {
			onGotoCategories();
		}
		else if ( item.getItemId() == R.id.settings ) {
			onGotoSettings();
		}
		else if ( item.getItemId() == R.id.get_all_stories ) {
		    // These extras give the host screen the name of a controller class and a layout id to
		    // show.
		    Intent intent = new Intent(this, SingleTaskDialog.class);
		    intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.BoardingCall");
		    intent.putExtra("LAYOUT_ID", R.layout.boardingcall);
		    startActivity(intent);
		}
		else if ( item.getItemId() == R.id.privacy_policy ) {
			Intent intent = new Intent(this, GenericDialog.class);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
			intent.putExtra("LAYOUT_ID", R.layout.webview_dialog);
			intent.putExtra("DialogTitleId", R.string.privacy_policy);
			intent.putExtra("WebViewUrl", AppSettings.getInstance().getPrivacyPolicyLink());
			startActivity(intent);
		}
		else if ( item.getItemId() == R.id.about ) {
			Intent intent = new Intent(this, GenericActivity.class);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.About");
			intent.putExtra("LAYOUT_ID", R.layout.about);
		    startActivity(intent);
		}
		else if ( item.getItemId() == R.id.help ) {
			Utils.showHelp(this, bookmarkId);
		}
		else if ( item.getItemId() == R.id.feedback ) {
			Utils.SendFeedBack(this);
		}
		else if ( item.getItemId() == R.id.support ) {
			Utils.SendContactSupport(this);
		}
		else if ( item.getItemId() == R.id.user_generated_content ) {
			Utils.SendUserGeneratedContent(this);
		}
		else if ( item.getItemId() == R.id.share_app ) {
			Utils.ShareApp(this);
		}
		else if ( item.getItemId() == R.id.share_all ) {
			onShareAll();
		}
		else if( item.getItemId() == R.id.add_feed ) {
	        Intent intent = new Intent(this, GenericDialog.class);
	        intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.AddAtomFeed");
	        intent.putExtra("LAYOUT_ID", R.layout.add_feed);
	        startActivity(intent);
	    }
		else if( item.getItemId() == R.id.saved_items ) {
			// Saved items open a sub-screen on the GSAVED bookmark with navigator value 4.
			Intent intent = new Intent(this, ContentSubActivity.class);
			intent.putExtra("BOOKMARKID", "GSAVED");
			intent.putExtra("NAVIGATOR", 4);
			startActivity(intent);
		} 
		else if( item.getItemId() == R.id.yearly ) {
			showYearlyHoroscope();
		}
		
	    // The superclass is called even after a handler above has run, and its return value is the
	    // result.
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The menu info is null when the menu did not come from an AdapterView; the layout's
		// current item position is then used to find the item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	IContentLayout contentLayout = getContentView();
    	ContentLayoutAdapter adapter = null;
    	Object oItem = null;
    	if( contentLayout != null ) {
    		adapter = contentLayout.getAdapter();
    	}
    	if( adapter != null ) {
    		oItem = adapter.getItem(info != null ? info.position : contentLayout.getItemPosition() );
			if( adapter.onMenuItemSelected(item, oItem) ) {
				return true;
			}
    	}
    	
    	// Mark read, mark unread and report error act only when the selected object is a BaseItem;
    	// for other rows these ids do nothing here.
    	if( oItem instanceof BaseItem ) {
    		if (item.getItemId() == R.id.mark_item_read) {
    			markStoryRead(true, (BaseItem) oItem);
    		}
    		else if (item.getItemId() == R.id.mark_item_unread) {
    			markStoryRead(false, (BaseItem) oItem);
    		}
    		else if (item.getItemId() == R.id.report_error) {
    			Utils.SendReport(this, (BaseItem) oItem);
    		}
    	}
    	return super.onContextItemSelected(item);
	}

	
	/**
	 * Opens a fixed web page in whatever app handles ACTION_VIEW for it.
	 */
	public void showYearlyHoroscope() {
		
		String url = "http://www.yearly-stars.example/eastwest.html";
			
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);	
		
	}
	
	/**
	 * Downloads a yearly horoscope text in the background and shows it, or a not-available
	 * message, in an alert on the UI thread.
	 */
	private class DownloadYearlyHoroscopesTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... years) {
			
			// Each line read gets a newline appended. On any exception, the text read so far is
			// returned, which may be empty.
			String response = "";
			DefaultHttpClient client = new DefaultHttpClient();
			
			HttpGet httpGet = new HttpGet("http://cdn.content-host.example/horoscopes/yearly.txt");
			
			try {
				HttpResponse httpResponse = client.execute(httpGet);
				InputStream content = httpResponse.getEntity().getContent();
				
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s = "";
				while((s = buffer.readLine()) != null) {
					response += s + "\n";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// A response that contains "<Error>" gets a fixed not-available message instead. An
			// empty result has no such marker and is shown as it is.
			if(!result.contains("<Error>")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseItemListActivity.this);
				builder.setMessage(result);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null) {
							dialog.dismiss();
						}						
					}
				});
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseItemListActivity.this);
				builder.setMessage("Yearly horoscope not available.");
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null) {
							dialog.dismiss();
						}						
					}
				});
				builder.show();
			}

		}
		
	}
	
}
