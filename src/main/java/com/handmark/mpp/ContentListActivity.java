/*
 * Runs the main content list screen. It picks an activity layout from a navigator option and wires
 * up the navigator, sliding panel, category drawer and a ContentViewGroup of content screens. The
 * navigator's adapter feeds a ContentAdapter that the content layout pages through. Navigator
 * callbacks (onTabChanged, onGroupChanged) and finished horizontal scrolls both write the new top
 * bookmark into ItemsDataCache and move the other side to match, while data-change notifications
 * from ItemsDataCache are handled through mHandler between onStart and onDestroy. onStart also
 * walks a chain that shows at most one prompt (upgrade, rate, yearly message or upgrade check),
 * plus a separately checked upgrade nag, and an OmsController built in onCreate follows the start,
 * resume and stop lifecycle.
 */
package com.handmark.mpp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.billing.BillingUtils;
import com.handmark.mpp.billing.PurchaseActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.EnclosureImageCache;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RunnableManager;
import com.handmark.mpp.data.UpgradeManager;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.ui.BounceInterpolator;
import com.handmark.mpp.ui.EasingType;
import com.handmark.mpp.ui.SlidingPanel;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentAdapter;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.DrawerAdapter;
import com.handmark.mpp.widget.DrawerView;
import com.handmark.mpp.widget.IContentLayout;
import com.handmark.mpp.widget.NavigatorAdapter;
import com.handmark.mpp.widget.NavigatorLayout;
import com.handmark.mpp.widget.NavigatorLayout12;
import com.cysario.oms.IOmsListener;
import com.cysario.oms.OmsController;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Implements ContentViewGroup.ViewChangeListener to hear about finished scrolls and GroupChanged
 * to hear about navigator tab and group changes. Fields such as mNavigator, mContentLayout,
 * mContentAdapter, mItemsCache and mHandler are not declared here and are inherited from the base
 * class.
 */
public class ContentListActivity extends BaseItemListActivity implements
		ContentViewGroup.ViewChangeListener, GroupChanged {
	private static final String TAG = "ContentListActivity";

	/**
	 * Created only in onCreate through initializeOMS. onStart and onStop call it without a null
	 * check, so they rely on onCreate having run; resumeOMS is the one use that checks for null.
	 */
	private OmsController omsController;

	/**
	 * Responds to data changes. A structural change rebuilds the navigator and
	 * the content adapter; any other change only refreshes the adapters of the
	 * current content views.
	 */
	class LocalDataChangedListener extends DataChangedListener {
		@Override
		public void onChanged() {
			if (Diagnostics.getInstance().isEnabled(4))
				Diagnostics.d(TAG, "DATA CHANGED NOTIFICATION!");

			// Read on the notifying thread before posting, so the posted runnable uses the flag as
			// it stood when the change was reported.
			boolean bIgnoreDefalts = GroupDataCache.getInstance()
					.isIgnoreDefaltsSet();

			// Both branches post to mHandler rather than touching views directly, so view updates
			// happen on the handler's thread and not on whichever thread raised the notification.
			if (GroupDataCache.getInstance().isStructureModified()) {
				mHandler.post(new Runnable() {
					public void run() {
						if (Diagnostics.getInstance().isEnabled(4)) {
							Diagnostics
									.d(TAG,
											" -- Complex update.  Refreshing everything.");
							Diagnostics.i(TAG, " == isSubNavigator = "
									+ isSubNavigator());
						}
						// rebuild adapter
						if (mNavigator != null) {
							if (bIgnoreDefalts) {
								mNavigator.ignoreDefaultAttributes();
							}
							// Passing a null Bundle, and getDefaultBookmark(null), which always
							// returns an empty id, rebuilds the navigator from scratch instead of
							// from the launching intent's BOOKMARKID.
							mNavigator.onCreate(null, isSubNavigator(),
									getDefaultBookmark(null));
						}
						// Called even without a navigator, but onCreateContentAdatper itself does
						// nothing when mNavigator is null.
						onCreateContentAdatper();
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						if (Diagnostics.getInstance().isEnabled(4)) {
							Diagnostics
									.d(TAG,
											" -- Simple update.  Refreshing adpater.");
						}
						// just change the available articles
						if (mContentLayout != null) {
							// Each child of the content layout that is an IContentLayout carries
							// its own ContentLayoutAdapter. Each one is refreshed in place instead
							// of being rebuilt, and non-IContentLayout children are skipped.
							int count = mContentLayout.getChildCount();
							for (int i = 0; i < count; ++i) {
								View v = mContentLayout.getChildAt(i);
								if (v instanceof IContentLayout) {
									IContentLayout layout = (IContentLayout) v;
									ContentLayoutAdapter adapter = layout
											.getAdapter();
									if (adapter != null) {
										if (Diagnostics
												.getInstance()
												.isEnabled(4))
											Diagnostics
													.d(TAG,
															" -- update ContentLayoutAdapter");
										// notifyDataSetChanged fires only when refreshItemAdapter
										// returns true. A false result is only logged, so an
										// unchanged adapter is not redrawn.
										if (adapter.refreshItemAdapter())
											adapter.notifyDataSetChanged();
										else if (Diagnostics
												.getInstance()
												.isEnabled(4)) {
											Diagnostics
													.d(TAG,
															" -- adapter did not change (0 items)");

										}
									}
								}
							}
						} else {
							// With no content layout in the chosen activity layout, the
							// navigator's own adapter recomputes its available items instead.
							if (mNavigator != null) {
								NavigatorAdapter adapter = mNavigator
										.getAdapter();
								if (adapter != null)
									adapter.updateAvailableItems();
							}
						}
					}
				});
			}

		}

	}

	/**
	 * A single instance is kept so the same object registered in onStart can be unregistered in
	 * onDestroy.
	 */
	private final LocalDataChangedListener mDataChangeListener = new LocalDataChangedListener();

	/**
	 * Both this and mPanel are looked up in onCreate and stay null when the chosen layout lacks
	 * them. Every use checks for null first.
	 */
	protected DrawerView mDrawerView = null;
	protected SlidingPanel mPanel = null;

	/**
	 * Posted from onStart when an upgrade nag is due. showDialog routes the id to the
	 * DIALOG_UPGRADE_MANAGER case of onCreateDialog.
	 */
	Runnable showUpgrade = new Runnable() {
		public void run() {
			showDialog(DIALOG_UPGRADE_MANAGER);
		}
	};

	/**
	 * Cancel button of the upgrade-manager dialog, which is added only for optional upgrades.
	 */
	private DialogInterface.OnClickListener mOnClickCancelUpgrade = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// only check again if it is time for an upgrade check
			if (UpgradeManager.getInstance().isUpgradeCheckTime())
				UpgradeManager.getInstance().checkForUpgrades();
		}
	};

	/**
	 * Positive button of the upgrade-manager dialog, which is added only when the upgrade item has
	 * a non-empty download link or upgrade link.
	 */
	private DialogInterface.OnClickListener mOnClickUpgrade = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			UpgradeManager.getInstance().performUpgrade(
					ContentListActivity.this);
		}

	};

	/**
	 * Event name passed to EventLog.trackEvent together with a bookmark's Label whenever a channel
	 * becomes visible, in onStart and in onGroupChanged.
	 */
	protected static final String channel_view = "channel_view";

	/**
	 * Maps a navigator option to an activity layout id. Any unlisted option, such as 0 or 11,
	 * keeps the default content_list_activity4. Option 10 always resolves its layout by name
	 * through getIdentifier, and option 4 does so only for one device configuration; getIdentifier
	 * returns 0 when the package has no resource of that name.
	 */
	private int getNavigatorLayoutId(int navigatorOption) {
		int navigatorLayoutId = R.layout.content_list_activity4;
		switch (navigatorOption) {
		case 1:
			navigatorLayoutId = R.layout.content_list_activity1;
			break;
		case 2:
			navigatorLayoutId = R.layout.content_list_activity2;
			break;
		case 3:
			navigatorLayoutId = R.layout.content_list_activity3;
			break;
		case 4:
			if (Configuration.isNook()) {
				navigatorLayoutId = getResources().getIdentifier(
						"content_list_activity11", "layout", getPackageName());
			} else {
				navigatorLayoutId = R.layout.content_list_activity4;
			}
			break;
		case 5:
			navigatorLayoutId = R.layout.content_list_activity5;
			break;
		case 6:
			navigatorLayoutId = R.layout.content_list_activity6;
			break;
		case 7:
			navigatorLayoutId = R.layout.content_list_activity7;
			break;
		case 8:
			navigatorLayoutId = R.layout.content_list_activity8;
			break;
		case 9:
			navigatorLayoutId = R.layout.content_list_activity9;
			break;
		case 10:
			navigatorLayoutId = getResources().getIdentifier(
					"content_list_activity10", "layout", getPackageName());
			break;
		case 12:
			navigatorLayoutId = R.layout.content_list_activity12;
			break;
		}

		return navigatorLayoutId;
	}

	@Override
	protected void onInitContentView() {
		int navLayout = AppSettings.getInstance().navigator_layout();
		// The NAVIGATOR intent extra overrides the configured navigator layout. For example, an
		// intent carrying NAVIGATOR=12 selects content_list_activity12 whatever the settings say.
		mNavigatorOption = getIntent().getIntExtra("NAVIGATOR", navLayout);
		// The layout id has to be set before the base class initializes the content view below.
		setActivityLayoutId(getNavigatorLayoutId(mNavigatorOption));

		// initialize the content view.
		super.onInitContentView();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already in place for anything the base class
		// does during creation.
		mNoOptionsMenu = getIntent().getBooleanExtra("extra_nooptionmenu",
				false);
		super.onCreate(savedInstanceState);
		// Sub-activities reuse this onCreate but skip this step. Only the top-level list
		// initializes the CustomDataManager handlers and resets its session.
		if (!(this instanceof ContentSubActivity)) {
			CustomDataManager.getInstance().initializeHandlers();
			CustomDataManager.getInstance().resetSession();
		}
		boolean bIgnoreDefalts = false;
		boolean bShadeOpen = false;
		// A non-empty extra_topbookmark, written by onSaveInstanceState, tells the navigator to
		// ignore default attributes. extra_shadepos restores whether the sliding panel was open.
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("extra_topbookmark");
			if (value != null && value.length() > 0)
				bIgnoreDefalts = true;
			bShadeOpen = savedInstanceState.getBoolean("extra_shadepos");
		}

		// Every navigator step is skipped when the chosen layout has no R.id.navigator.
		mNavigator = (NavigatorLayout) findViewById(R.id.navigator);
		if (mNavigator != null) {
			if (bIgnoreDefalts)
				mNavigator.ignoreDefaultAttributes();
			// Registers this activity to receive the onTabChanged and onGroupChanged callbacks.
			mNavigator.addNotifyListener(this);
			mNavigator.onCreate(savedInstanceState, isSubNavigator(),
					getDefaultBookmark(getIntent()));

			// if this was created from an instance, then let the navigator
			// recover its state.
			if (savedInstanceState != null) {
				// Restoring runs after onCreate, so the saved state is applied on top of what
				// onCreate set up from the intent.
				mNavigator.onRestoreInstanceState(savedInstanceState);
			}
		}
		mPanel = (SlidingPanel) findViewById(R.id.sliding_panel);
		if (mPanel != null) {
			// Sub-navigators hide the panel. Its open state and interpolator are still applied.
			if (isSubNavigator())
				mPanel.setVisibility(View.GONE);

			if (bShadeOpen)
				mPanel.setOpen(true, false);
			// bounce out
			mPanel.setInterpolator(new BounceInterpolator(
					EasingType.Type.OUT));
		}
		mDrawerView = (DrawerView) findViewById(R.id.category_list);
		if (mDrawerView != null)
			mDrawerView.setOnItemClickListener(drawerOnClickListener);

		// also the more categories button
		Button moreCategories = (Button) findViewById(R.id.more_categories);
		if (moreCategories != null) {
			moreCategories.setOnClickListener(onClickMoreCategories);
		}

		View bottom_bar = findViewById(R.id.bottom_bar);
		if (bottom_bar != null) {
			// The bottom bar is hidden unless the app is configured as browseable.
			if (!AppSettings.getInstance().getIsBrowseable())
				bottom_bar.setVisibility(View.GONE);
		}
		// May be null for layouts that have no content group. In that case onCreateContentAdatper
		// and the data-change listener work with the navigator alone.
		mContentLayout = (ContentViewGroup) findViewById(R.id.content_layout);
		GroupDataCache.getInstance().resetNotifications();

		// Must run here because onStart and onStop call omsController without a null check.
		initializeOMS();
	}

	@Override
	protected void onStart() {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onStart");
		super.onStart();
		// The observer is registered and the caches are fetched on every start. An adapter that
		// survived from an earlier start is refreshed in place rather than rebuilt.
		omsController.start();
		mSettings = AppSettings.getInstance();

		mItemsCache = ItemsDataCache.getInstance();
		mItemsCache.registerDataSetObserver(mDataChangeListener);
		// On the first start the content adapter is created. On later starts the visible screen's
		// adapter is notified and a channel view is logged for its bookmark, the same way
		// onGroupChanged does.
		if (mContentAdapter == null)
			onCreateContentAdatper();
		else {
			// refresh the adapter
			IContentLayout layout = getContentView();
			ContentLayoutAdapter adapter = null;
			if (layout != null) {
				adapter = layout.getAdapter();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
				updateStatusText();

				String bookmarkid = adapter.getContentId();
				Bookmark bookmark = GroupDataCache.getInstance()
						.getBookmarkById(bookmarkid);
				if (bookmark != null)
					EventLog.trackEvent(channel_view, bookmark.Label);

				ItemsDataCache.getInstance().addT0(bookmarkid);
			}
		}
		// Only the first matching branch of this chain runs. The order is: an existing upgrade
		// (required or optional dialog, or a background fetch), then the rate dialog, then the
		// yearly message, then a timed upgrade check.
		if (Configuration.upgrade_exists()) {
			BaseItem item = ItemsDataCache.getInstance().getUpgradeItem();
			if (item != null) {
				if (Configuration.isRequiredUpgrade())
					showDialog(DIALOG_REQUIREDUPGRADE);
				else
					showDialog(DIALOG_OPTIONALUPGRADE);
			} else {
				// No upgrade item is cached yet, so the upgrade bookmark is fetched on a new
				// thread. The upgrade dialogs are shown only from onStart, so they can appear on a
				// later start once the item is cached.
				Bookmark bookmark = GroupDataCache.getInstance()
						.getUpgradeBookmark();
				MppRSS mpp = new MppRSS(null, bookmark.Id, false);
				new Thread(mpp).start();
			}
		} else if (AppSettings.getInstance().showRateIt()) {// only show this if
															// there is no
															// upgrade
			showDialog(DIALOG_RATEAPP);
		} else if (AppSettings.getInstance().showYearlyHoroscopeInfo()) {
			// Shown directly through the builder rather than through showDialog, so this dialog is
			// not managed by onCreateDialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your yearly reading is now available! Find it under Yearly in the main menu.");
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
						}
					});
			builder.show();
		} else if (UpgradeManager.getInstance().isUpgradeCheckTime()) {
			/* check for upgrade */
			UpgradeManager.getInstance().checkForUpgrades();
		}

		// Checked apart from the chain above and posted, so the nag dialog DIALOG_UPGRADE_MANAGER can
		// appear during the same start as another prompt.
		if (UpgradeManager.getInstance().isUpgradeNagTime())
			mHandler.post(showUpgrade);

		// The navigator starts only after every prompt above has been shown or queued.
		if (mNavigator != null)
			mNavigator.onStart();
	}

	@Override
	protected void onResume() {
		// OMS and the navigator resume before the base class does. onPause mirrors this by pausing
		// the navigator before super.onPause.
		resumeOMS();
		if (mNavigator != null)
			mNavigator.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mNavigator != null)
			mNavigator.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// On every stop, cached items are saved and audio is paused before the OMS controller and
		// the base class stop.
		ItemsDataCache.SaveToCache();
		ContentUtils.pauseAudio();
		omsController.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// be sure to clear the enclosure image cache
		EnclosureImageCache.getInstance().clear();
		// Unregisters the listener added in onStart. mItemsCache is still null if onStart never
		// ran.
		if (mItemsCache != null)
			mItemsCache.unregisterDataSetObserver(mDataChangeListener);

		// be sure that any other views are removed
		if (mContentLayout != null)
			mContentLayout.removeAllViews();
		mContentAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// extra_topbookmark holds the top tab and extra_subbookmark holds the top bookmark.
		// onCreate only checks whether extra_topbookmark is non-empty.
		super.onSaveInstanceState(outState);
		if (mPanel != null)
			outState.putBoolean("extra_shadepos", mPanel.isOpen());
		// save the top bookmark state
		outState.putString("extra_topbookmark", AppSettings
				.getInstance().getTopTab());
		outState.putString("extra_subbookmark", AppSettings
				.getInstance().getTopBookmark());
	}

	/**
	 * Builds the untitled rate-app dialog from R.layout.rate_it_dialog. Cancelling and the later
	 * button both log "rating:later". The love button opens the rating flow and the feedback
	 * button sends feedback; each logs its own event and dismisses the dialog.
	 */
	private Dialog createRateItDialog() {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(true);
		// Touching outside does not close the dialog, so only cancelling or one of the buttons
		// does.
		d.setCanceledOnTouchOutside(false);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onCancel(DialogInterface dialog) {
				PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				EventLog.trackEvent("rating:later");
			}

		});
		// Inflated without a parent. The MATCH_PARENT params passed to addContentView give it its
		// size.
		View v = LayoutInflater.from(this).inflate(R.layout.rate_it_dialog,
				null);
		// One listener serves all three buttons, which are told apart by view id. Any other id
		// does nothing.
		View.OnClickListener clicky = new View.OnClickListener() {
			public void onClick(View v) {

				int id = v.getId();
				if (id == R.id.love_button) {
					EventLog.trackEvent("rating:love");
					Utils.rateApp(ContentListActivity.this);
					d.dismiss();
				} else if (id == R.id.feedback_button) {
					EventLog.trackEvent("rating:like");
					Utils.SendFeedBack(ContentListActivity.this);
					d.dismiss();
				} else if (id == R.id.later_button) {
					EventLog.trackEvent("rating:later");
					d.dismiss();
				}
			}
		};

		v.findViewById(R.id.love_button).setOnClickListener(clicky);

		v.findViewById(R.id.feedback_button).setOnClickListener(clicky);

		v.findViewById(R.id.later_button).setOnClickListener(clicky);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		d.addContentView(v, params);
		return d;
	}

	/**
	 * showDialog calls this only the first time each id is shown and then reuses the dialog, so
	 * the text inside an upgrade dialog reflects the upgrade item cached when that dialog was
	 * first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_RATEAPP: {
			return createRateItDialog();
		}
		case DIALOG_OPTIONALUPGRADE: {
			LayoutInflater factory = LayoutInflater.from(this);
			final BaseItem upgradeItem = ItemsDataCache.getInstance()
					.getUpgradeItem();
			if (upgradeItem != null) {
				View textEntryView = factory.inflate(
						R.layout.simple_white_text, null);
				TextView tView = (TextView) textEntryView
						.findViewById(R.id.simple_text);
				tView.setText(upgradeItem.getStoryText());
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.update_avail_title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(textEntryView)
						.setPositiveButton(
								R.string.update,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// The Update button opens the upgrade item in the browser,
										// clears the root token and all group tokens, and then
										// finishes this activity.
										ContentUtils.openInBrowser(
												ContentListActivity.this,
												upgradeItem);
										AppSettings.getInstance().setRootToken(
												"");
										GroupDataCache.getInstance()
												.clearTokens();

										dialog.dismiss();
										ContentListActivity.this.finish();
									}
								})
						.setNegativeButton(R.string.later,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Later only dismisses the dialog. onStart asks for it
										// again on the next start while an upgrade still exists.
										dialog.dismiss();
									}
								}).create();
				break;
			}
		}
		// DIALOG_OPTIONALUPGRADE falls through to here when no upgrade item is cached, so the base
		// class's dialog is returned instead. DIALOG_REQUIREDUPGRADE sits after default but is still
		// matched by its id.
		default:
			result = super.onCreateDialog(id);
			break;
		case DIALOG_REQUIREDUPGRADE: {
			LayoutInflater factory = LayoutInflater.from(this);
			final BaseItem upgradeItem = ItemsDataCache.getInstance()
					.getUpgradeItem();
			View textEntryView = factory.inflate(R.layout.simple_white_text,
					null);
			TextView tView = (TextView) textEntryView
					.findViewById(R.id.simple_text);
			// Unlike the optional dialog, the required dialog is always built. It falls back to
			// the update_available text when no upgrade item is cached.
			if (upgradeItem != null)
				tView.setText(upgradeItem.getStoryText());
			else
				tView.setText(R.string.update_available);
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.update_req_title)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(textEntryView)
					.setPositiveButton(R.string.update,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									ContentUtils.openInBrowser(
											ContentListActivity.this,
											upgradeItem);
									AppSettings.getInstance().setRootToken("");
									GroupDataCache.getInstance().clearTokens();
									dialog.dismiss();
									ContentListActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								// Both buttons of the required-upgrade dialog finish the activity.
								// Exit does so without opening the upgrade.
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
									ContentListActivity.this.finish();
								}
							}).create();
			break;
		}
		case DIALOG_UPGRADE_MANAGER: {
			final UpgradeManager.UpgradeItem upgradeItem = UpgradeManager
					.getInstance().getUpgradeItem();
			AlertDialog.Builder upgradeDialog = new AlertDialog.Builder(this);
			upgradeDialog.setTitle(R.string.update_avail_title);
			// Only optional upgrades get a Cancel button. For required upgrades, the cancel
			// listener below finishes the activity instead.
			if (upgradeItem.isOptionalUpgrade())
				upgradeDialog
						.setNegativeButton(R.string.cancel, mOnClickCancelUpgrade);

			View scrollView = LayoutInflater.from(this).inflate(
					R.layout.simple_white_text, null);
			TextView tv = (TextView) scrollView.findViewById(R.id.simple_text);
			// Web URLs inside the upgrade message become clickable links.
			tv.setAutoLinkMask(Linkify.WEB_URLS);
			tv.setText(upgradeItem.getUpgradeMessage());
			tv.setLinksClickable(true);
			upgradeDialog.setView(scrollView);
			// OK is offered when either link is non-empty. If both links are empty, the dialog has
			// no positive button.
			if (upgradeItem.getUpgradeDownloadLink().length() > 0 || upgradeItem.getUpgradeLink().length() > 0) {
				upgradeDialog.setPositiveButton(R.string.ok, mOnClickUpgrade);
			}

			upgradeDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						// Cancelling finishes the activity for a required upgrade. For an optional
						// one it acts like the Cancel button and checks for upgrades again only
						// when a check is due.
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							if (upgradeItem.isRequiredUpgrade())
								ContentListActivity.this.finish();
							else if (UpgradeManager.getInstance()
									.isUpgradeCheckTime())
								UpgradeManager.getInstance().checkForUpgrades();
						}

					});
			result = upgradeDialog.create();
			break;
		}
		}
		return result;
	}

	/**
	 * Called when a launched activity exits, giving the requestCode it was
	 * started with, the resultCode it returned, and any additional data from
	 * it.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult().
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// DIALOG_ADD_SYMBOLS reloads the visible content view's adapter. DIALOG_UPDATECUSTOMDATA
		// requests a data update for the returned attribute, but only when the result is OK and the
		// attribute is non-empty. MOVIES_UPDATEDATA fetches more stories, and other codes go to the
		// base class.
		if (requestCode == DIALOG_ADD_SYMBOLS) {
			// reinitialize the adapter of the currently visible content view
			if (mContentLayout != null) {
				View view = mContentLayout.getCurrentScreenView();
				if (view != null && view instanceof IContentLayout) {
					IContentLayout layout = (IContentLayout) view;
					// The order is invalidate, then reinitialize, then redraw, so the views
					// display the adapter's reloaded data.
					layout.getAdapter().notifyDataSetInvalidated();
					layout.getAdapter().initAdapter();
					layout.invalidateViews();
				}
			}

		} else if (requestCode == DIALOG_UPDATECUSTOMDATA) {
			if (resultCode == RESULT_OK) {
				String attribute = data.getStringExtra("extra_attribute");
				if (attribute != null && attribute.length() > 0) {
					CustomDataManager.getInstance().requestDataUpdate(
							attribute, this);
				}
			}
		} else if (requestCode == MOVIES_UPDATEDATA) {
			getMoreStories("");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Returns false here. When it returns true, the sliding panel is hidden and onGroupChanged
	 * stops writing the top bookmark.
	 */
	protected boolean isSubNavigator() {
		return false;
	}

	/**
	 * Returns the BOOKMARKID extra, or an empty string when the intent is null or the extra is
	 * missing or empty. For example, getDefaultBookmark(null) returns an empty id.
	 */
	protected String getDefaultBookmark(Intent intent) {
		String bookmarkId = "";
		if (intent != null) {
			String id = intent.getStringExtra("BOOKMARKID");
			if (id != null && id.length() > 0) {
				bookmarkId = id;
			}
		}
		return bookmarkId;
	}

	/**
	 * Builds a ContentAdapter around the navigator's adapter and moves the content layout to the
	 * top bookmark's screen. It then refreshes the drawer and status text and expands the group.
	 * The whole method does nothing without a navigator.
	 */
	protected void onCreateContentAdatper() {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onCreateContentAdatper");

		if (mNavigator != null) {
			// get the top bookmark id
			String bookmarkId = AppSettings.getInstance().getTopBookmark();

			mNavigator.initializeTopGroup(bookmarkId);

			// The top bookmark is read again when it was empty, so a value stored during
			// initializeTopGroup is used to pick the screen index.
			if (bookmarkId.length() == 0)
				bookmarkId = AppSettings.getInstance().getTopBookmark();

			if (mContentLayout != null) {
				NavigatorAdapter adapter = mNavigator.getAdapter();
				if (adapter != null) {
					// A content adapter is created only when both the content layout and the
					// navigator's adapter exist. Otherwise mContentAdapter keeps its previous
					// value.
					mContentAdapter = new ContentAdapter(this, adapter);
					mContentLayout.setViewChangeListener(this);
					mContentLayout.setAdapter(mContentAdapter);

					mContentLayout.setCurrentScreen(mContentAdapter
							.getCategoryIndex(bookmarkId));
				}
			}

			// update the category_list drawer
			if (mDrawerView != null) {
				mDrawerView.init(mNavigator.getAdapter());
			}

			updateStatusText();

			// expand the group
			expandGroup();
		}
	}

	/**
	 * Every tap toggles the sliding panel, then makes the tapped bookmark the navigator's top
	 * group. An item that is not a Bookmark leaves groupId empty, so the navigator is not changed.
	 */
	AdapterView.OnItemClickListener drawerOnClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mDrawerView != null) {
				DrawerAdapter adapter = mDrawerView.getAdapter();
				Object item = adapter.getItem(position);

				if (mPanel != null)
					mPanel.setOpen(!mPanel.isOpen(), false);
				if (item != null) {
					String groupId = "";
					if (item instanceof Bookmark) {
						groupId = ((Bookmark) item).Id;
					}

					if (mNavigator != null && !groupId.equals(""))
						mNavigator.setTopGroup(groupId);
				}
			}
		}

	};

	/**
	 * Closes the panel before opening BrowseActivity, so the panel is already shut when the user
	 * returns.
	 */
	View.OnClickListener onClickMoreCategories = new View.OnClickListener() {
		public void onClick(View v) {

			if (mPanel != null) {
				mPanel.setOpen(false, false);
			}


			Intent intent = new Intent(ContentListActivity.this,
					BrowseActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * Called when a horizontal scroll has ended on the specified view
	 */
	@Override
	public void onFinishedScroll(View v) {
		// Brings the app in line with the screen the user scrolled to. It resets the adapter
		// position, drops pending requests tagged with the old top bookmark, and records the
		// screen's current item position. If the content id differs from the top bookmark, that id
		// then becomes the top bookmark and the navigator's group.
		if (Diagnostics.getInstance().isEnabled(3))
			Diagnostics.i(TAG, "onFinishedScroll");
		ContentLayoutAdapter adapter = null;
		setAdapterPosition(0);
		if (v instanceof IContentLayout) {
			adapter = ((IContentLayout) v).getAdapter();
		}

		if (adapter != null) {
			// Must run before setTopBookmark below, because the tag is the old top bookmark.
			RunnableManager.getInstance().removeRequestsWithTag(
					AppSettings.getInstance().getTopBookmark());
			setGroupPosition(adapter.getCurrentItemPos());

			String groupId = adapter.getContentId();

			if (groupId != null
					&& !groupId.equals(AppSettings.getInstance()
							.getTopBookmark())) {
				mItemsCache.setTopBookmark(groupId, false);

				// Scroll to the selected group
				if (mNavigator != null)
					mNavigator.setTopGroup(groupId);
			}
		}
	}

	@Override
	public void onLayoutClicked() {

	}

	@Override
	protected boolean onIsNavButtonEnabled(int navButtonId, View contentview) {
		boolean enabled = false;
		if (mNavigatorOption == 12) {
			if (mNavigator != null)
				enabled = mNavigator.onIsNavButtonEnabled(navButtonId,
						contentview);
		} else {
			// enable/disable nav buttons based on configuration.
			boolean usesNavButtons = (Configuration
					.getPropertyInt("uses_nav_buttons") == 1);
			if (usesNavButtons) {
				if (navButtonId == R.id.nav_home) {
					// enable / disable based on mpp-branding. disable on
					// horoscopes and exnews
					String brand = Configuration.getProperty("mpp-branding")
							.toLowerCase();
					if (brand == null
							|| (!brand.equals(".exhoroscopes") && !brand
									.equals(".exnews"))) {
						if (mNavigatorOption != 7 && mNavigatorOption != 10) {
							enabled = true;
						}
					}
				} else if (navButtonId == R.id.nav_refresh) {
					// enable / disable based on where we are. disable on
					// navigators 7 and 10
					if (mNavigatorOption != 7 && mNavigatorOption != 10) {
						enabled = true;
					}
				} else if (navButtonId == R.id.nav_share) {
					enabled = true;
				}
			}

		}
		return enabled;
	}

	@Override
	protected void onClickNavButtonRefresh() {
		Diagnostics.d(TAG, "onClickNavButtonRefresh");
		getMoreStories("");
	}

	@Override
	protected void onClickNavButtonSave() {
		Diagnostics.d(TAG, "onClickNavButtonSave");
		if (mNavigatorOption == 12) {
			// The cast requires mNavigator to be a NavigatorLayout12 whenever option 12 is active.
			// The same holds for the unsave and share handlers.
			NavigatorLayout12 layout = (NavigatorLayout12) mNavigator;
			layout.onClickNavButtonSave();
		} else {
			super.onClickNavButtonSave();
		}
	}

	@Override
	protected void onClickNavButtonUnsave() {
		Diagnostics.d(TAG, "onClickNavButtonUnsave");
		if (mNavigatorOption == 12) {
			NavigatorLayout12 layout = (NavigatorLayout12) mNavigator;
			layout.onClickNavButtonUnsave();
		} else {
			super.onClickNavButtonUnsave();
		}
	}

	@Override
	protected void onClickNavButtonShare() {
		Diagnostics.d(TAG, "onClickNavButtonRefresh");
		if (mNavigatorOption == 12) {
			NavigatorLayout12 layout = (NavigatorLayout12) mNavigator;
			layout.onClickNavButtonShare();
		} else {
			super.onClickNavButtonShare();
		}
	}

	@Override
	public void onTabChanged(String topBookmarkId) {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onTabChanged " + topBookmarkId);

		if (mItemsCache != null)
			mItemsCache.setTopTab(topBookmarkId, false);

		// clear all the content views
		if (mContentLayout != null) {
			mContentLayout.removeAllViews();
		}

		if (mContentAdapter != null) {
			mContentAdapter.updateAvailableItems();
			mContentAdapter.notifyOnChanged();
		}

	}

	@Override
	public void onGroupChanged(String groupId) {
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onGroupChanged " + groupId);
		RunnableManager.getInstance().removeRequestsWithTag(
				AppSettings.getInstance().getTopBookmark());
		setAdapterPosition(0);
		if (!isSubNavigator() && mItemsCache != null)
			mItemsCache.setTopBookmark(groupId, false);

		if (mContentAdapter != null && mContentLayout != null) {
			int contentScreen = mContentAdapter.getCategoryIndex(groupId);
			mContentLayout.setCurrentScreen(contentScreen);
		}
		IContentLayout layout = getContentView();
		if (layout != null)
			layout.getAdapter();
		if (groupId.length() > 0) {
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(
					groupId);
			if (bookmark != null)
				EventLog.trackEvent(channel_view, bookmark.Label);

			ItemsDataCache.getInstance().addT0(groupId);
		}

		onCheckStaleData();
		updateStatusText();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Pull the sliding panel closed if open
			if (mPanel != null && mPanel.isOpen()
					&& mPanel.getState() == SlidingPanel.State.READY) {
				mPanel.setOpen(false, true);
			}
			// If the navigation layout has an interested view, let it have the
			// back button event.
			else if (mNavigator != null && mNavigator.onBackKeyPressed()) {
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	@Override
	protected String onGetLastUpdatedText() {
		IContentLayout layout = getContentView();
		if (layout != null) {
			ContentLayoutAdapter adapter = layout.getAdapter();
			if (adapter != null) {
				String bookmarkid = adapter.getItemsBookmark();
				BookmarkItem bItem = ItemsDataCache.getInstance()
						.getBookmarkItemById(bookmarkid);
				if (bItem != null && bItem.getLastUpdated() != 0) {
					Date date = new Date(bItem.getLastUpdated());
					String time = Utils.formatTime(this, date);
					String fmt = getResources().getString(R.string.last_updated_fmt);
					return String.format(fmt, time);
				}
			}
		}
		return "";
	}

	/**
	 * Returns the currently visible IContentLayout.
	 * 
	 * @return the visible content layout, or null if there is none
	 */
	@Override
	public IContentLayout getContentView() {
		if (mContentLayout != null) {
			View view = mContentLayout.getCurrentScreenView();
			if (view instanceof IContentLayout)
				return (IContentLayout) view;
		}
		return null;
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, final int completionCode) {
		// runOnUiThread makes the flag reset, progress hiding and toast run on the UI thread,
		// whichever thread reports completion. Only HTTP_UNAVAILABLE (503) shows the network
		// toast; any other code just hides progress.
		final int id = ps.getCallId();
		runOnUiThread(new Runnable() {
			public void run() {
				mUpdateInProgress = false;
				if (Diagnostics.getInstance().isEnabled(4))
					Diagnostics.d(TAG, "onFinishedProgres:" + id);
				hideProgress();
				if (completionCode == HttpURLConnection.HTTP_UNAVAILABLE) {
					Toast.makeText(ContentListActivity.this,
							R.string.networkunavailable, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@Override
	public boolean showAdCloseButton() {
		return Configuration.ads_show_close_button_list();
	}

	/**
	 * Maps the oms_server property to a server environment code, ignoring case. "QA" gives 1,
	 * "DEV" gives 0, and any other value gives 2.
	 */
	public static int getOMSServerURL(Context context) {
		String oms_url = Configuration.getProperty("oms_server");
		return oms_url.equalsIgnoreCase("QA") ? 1 :
			oms_url.equalsIgnoreCase("DEV") ? 0 : 2;
	}

	/**
	 * Configures the OmsController before onStart starts it. The app name is the lower-cased
	 * branding, the distribution comes from configuration or falls back to the integer 4 when
	 * empty, and the pro flag comes from purchase state. It also sets the partner id as key and
	 * the server environment. When diagnostics level 4 is on, logging is enabled and the launch,
	 * refresh and show delays are much shorter.
	 */
	private void initializeOMS() {
		String appName = Configuration.getProperty("mpp-branding").toLowerCase();
		omsController = new OmsController(this);
		omsController.setAppName(appName);
		String dist = Configuration.getDistribution();
		if (!TextUtils.isEmpty(dist))
			omsController.setDistribution(dist);
		else
			omsController.setDistribution(4);
		// Purchase state is read once, when the activity is created.
		omsController.setPro(BillingUtils.isPurchased(this));
		omsController.setFlurryKey(Configuration.flurry_partnerid());
		omsController.setServerEnvironment(getOMSServerURL(getApplicationContext()));
		if (Diagnostics.getInstance().isEnabled(4)) {
			omsController.setEnableLogging(true);
			omsController.setInitialLaunchDelay(180000L);
			omsController.setRefreshMessagesDelay(120000L);
			omsController.setShowMessageDelay(120000L);
		} else {
			omsController.setEnableLogging(false);
			omsController.setInitialLaunchDelay(603960000L);
			omsController.setRefreshMessagesDelay(86280000L);
			omsController.setShowMessageDelay(86280000L);
		}
		omsController.setListener(new IOmsListener() {
			// Opens PurchaseActivity only when a brand id exists. Otherwise the tap does nothing.
			public void onGoProClicked() {
				String brandId = BillingUtils.getBrandId(getApplicationContext());
				if (!TextUtils.isEmpty(brandId)) {
					Intent intUp = new Intent(ContentListActivity.this, PurchaseActivity.class);
					startActivity(intUp);
				}
			}
			public void onBluTrumpetClicked() {}
		});
	}

	private void resumeOMS() {
		if (omsController != null)
			omsController.resume();
	}

}
