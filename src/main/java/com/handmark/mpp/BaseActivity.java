/*
 * Shared base for the app's screens. Creation builds the content view from a layout id set
 * beforehand, then sets up an ad banner if the layout has one. Resume starts a repeating staleness
 * check on the handler and pause cancels it. Nav-bar buttons are shown or hidden by an overridable
 * predicate, and their clicks go to overridable handlers. Server progress callbacks are posted to
 * the UI thread, where they swap a spinner in for the status text and rebuild the current content
 * screen. Destroy strips drawable callbacks and child views from the tracked top-level view.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.mpp.billing.BillingUtils;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.IContentLayout;
import com.cysario.adlib.AdView;

import java.util.Date;

public class BaseActivity extends Activity implements ISupportProgress {
	private static final String TAG = "BaseActivity";

	/**
	 * Only ids strictly greater than this are passed to CustomDataManager, in dialog creation,
	 * preparation and activity results. So 9001 to 9010 go there, while 9000 itself and the 1xx
	 * ids do not.
	 */
	public static final int DIALOG_CUSTOM_FIRST = 9000;
	public static final int DIALOG_REQUIREDUPGRADE = 105;
	public static final int DIALOG_USELOCATION_PERMISSION = 9001;
	public static final int DIALOG_DETERMINE_LOCATION = 9002;

	public static final int DIALOG_PEX_ADDWEATHER = 9003;
	public static final int DIALOG_PEX_CITYPICKER_WEA = 9004;
	public static final int DIALOG_PEX_ADDSTOCK = 9005;
	public static final int DIALOG_PEX_VIEWRADAR = 9006;
	public static final int DIALOG_PEX_VIEWALERT = 9007;
	public static final int DIALOG_PEX_CITYPICKER_MOV = 9008;
	public static final int DIALOG_FACEBOOK = 9009;
	public static final int DIALOG_FACEBOOK_SDK = 9010;

	public static final int DIALOG_ADD_SYMBOLS = 101;
	public static final int DIALOG_RATEAPP = 102;
	public static final int DIALOG_UPDATECUSTOMDATA = 103;
	public static final int DIALOG_OPTIONALUPGRADE = 104;

	public static final int DIALOG_ERROR_PREF = 106;
	public static final int DIALOG_ENABLEDIAG = 107;
	public static final int DIALOG_CAPTION = 108;
	public static final int DIALOG_UPGRADE_MANAGER = 109;
	
	public static final int MOVIES_UPDATEDATA = 110;

	
	/**
	 * Created with the activity, so posts run on that thread; it carries the staleness timer.
	 */
	protected Handler mHandler = new Handler();
	private ViewSwitcher mSwitcher;
	/**
	 * -1 means no layout was set, and onInitContentView then does nothing.
	 */
	private int mActivityLayoutID = -1;
	/**
	 * Milliseconds between staleness checks, 10 seconds by default; zero or less stops
	 * onCheckStaleData from scheduling any check.
	 */
	protected long mExpiredInterval = 10 * 1000;
	/**
	 * Wall-clock milliseconds of the last staleness check; zero makes the first check due at once.
	 */
	protected long mTimestamp = 0;
	protected boolean mUpdateInProgress = false;
	/**
	 * Set by the home button when interstitials are enabled and read again in onDestroy.
	 */
	protected boolean mShowInterstitialAd = false;
	protected boolean mInterstitialsEnabled = true;
	/**
	 * Root of the content tree, recorded by the setContentView overrides for cleanup in onDestroy.
	 */
	private ViewGroup mTopLevelView = null;
	AdView mAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to precede setContentView, which runs inside onInitContentView
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
		if (savedInstanceState != null) {
			mTimestamp = savedInstanceState.getLong("timestamp");
		}
		// The static contexts are set again in onResume, because onPause clears the activity
		// context.
		Configuration.setApplicationContext(getApplicationContext());
		Configuration.setActivityContext(this);
		if (Diagnostics.getInstance().isEnabled(3)) {
			Diagnostics.i(TAG, "onCreate()");
		}
		// To get the default layout here, subclasses call setActivityLayoutId before
		// super.onCreate.
		onInitContentView();
		
		// setup advertising
		AdView.enableDiagnostics();
		AdView.loadAdConfig(this, getResources().openRawResource(R.raw.ad_config), true);
       	// Looked up after the content view exists, so it is null unless the layout includes
       	// ad_layout_bottom; every later ad call checks for null.
       	mAdView = (AdView)findViewById(R.id.ad_layout_bottom);
        if (mAdView != null) {
  			mAdView.setPlacementId("global");
  			mAdView.setPurchased(BillingUtils.isPurchased(this));
  			mAdView.setProductName(Configuration.getDistribution());
  			mAdView.setProductVersion(Configuration.getVersionName());
        }
		
	}

	@Override
	protected void onResume() {
		EventLog.startSession(this);
		
		if (mAdView != null)
		{
			mAdView.onResume(0);
		}
		
		if (Diagnostics.getInstance().isEnabled(3)) {
			Diagnostics.i(TAG, "onResume()");
		}
		super.onResume();
		Configuration.setApplicationContext(getApplicationContext());
		Configuration.setActivityContext(this);
		// Passes a null content view, so onIsNavButtonEnabled overrides must accept null.
		setupNavigatorButtons(null);
		// Restarts the staleness timer cancelled in onPause, honouring whatever time is left.
		onCheckStaleData();
	}
	
	
	@Override
	protected void onStart() {
		if (mAdView != null)
		{
			mAdView.onStart();
		}

		super.onStart();
	}


	@Override
	protected void onStop() {
		if (mAdView != null)
		{
			mAdView.onStop();
		}
		super.onStop();
	}


	@Override
	protected void onPause() {
		EventLog.endSession(this);
		
		if (Diagnostics.getInstance().isEnabled(3)) {
			Diagnostics.i(TAG, "onPause()");
		}
		// Stops pending staleness checks so no refresh runs while paused; onResume schedules them
		// again.
		mHandler.removeCallbacks(mCheckDataStaleness);
		if (mSwitcher != null) {
			mSwitcher.clearAnimation();
		}
		Configuration.setActivityContext(null);
		
		if (mAdView != null)
		{
			mAdView.onPause();
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mShowInterstitialAd) {
			AppSettings.getInstance().getTopBookmark();
		}
		System.gc();
		// Runs before the ad view and superclass are destroyed, releasing drawable callbacks and
		// child views of the recorded content root.
		unbindDrawables(mTopLevelView);
		System.gc();

		if (mAdView != null)
		{
			mAdView.onDestroy();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the last check time so a recreated activity waits only the remaining interval.
		outState.putLong("timestamp", mTimestamp);
	}
	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id > DIALOG_CUSTOM_FIRST) {
			if (!CustomDataManager.getInstance().onPrepareDialog(id, dialog)) {
				super.onPrepareDialog(id, dialog);
			}
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id > DIALOG_CUSTOM_FIRST) {
			return CustomDataManager.getInstance().onCreateDialog(this, id);
		}
		// Ids at or below DIALOG_CUSTOM_FIRST produce no dialog here unless a subclass overrides
		// this.
		return null;
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode > DIALOG_CUSTOM_FIRST) {
			CustomDataManager.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	
	
	//			
	// Content View 
	//------------------------------------------------------
	protected void onInitContentView() {
		// Default setup: inflate the layout, start with progress hidden, and fade between title
		// views.
		if (mActivityLayoutID != -1) {
			// initialize content view
			setContentView(mActivityLayoutID);
			hideProgress();

			// initialize title switcher
			mSwitcher = (ViewSwitcher) findViewById(R.id.title);
			// Null when the layout has no title switcher; the title methods below then must not be
			// called.
			if (mSwitcher != null) {
				// nice fade transitions
				Animation in = AnimationUtils.loadAnimation(this, R.anim.alpha_in_slow);
				mSwitcher.setInAnimation(in);
				Animation out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
				mSwitcher.setOutAnimation(out);		
			}
		}
	}
	
	

	//			
	// Navigator Buttons 
	//------------------------------------------------------
	public void enableNavigatorButtons(boolean enabled) {
		LinearLayout navButtonsLayout = (LinearLayout) findViewById(R.id.nav_buttons);
		if (navButtonsLayout != null) {
			int count = navButtonsLayout.getChildCount();
			// Each direct child of nav_buttons is treated as one button.
			for (int i = 0; i < count; i++) {
				View button = navButtonsLayout.getChildAt(i);
				button.setEnabled(enabled);
			}

			Animation animation;
			if (enabled) {
				animation = new AlphaAnimation(0.2f, 1.0f);
			} else {
				animation = new AlphaAnimation(1.0f, 0.2f);
			}
			// Fill-after keeps the end alpha, so disabled buttons and the logo stay at 20% opacity
			// until re-enabled. The same animation instance drives both.
			animation.setFillAfter(true);
			navButtonsLayout.startAnimation(animation);
			
			ImageView imageView = (ImageView) findViewById(R.id.logo);
			if (imageView != null)
			{
				imageView.startAnimation(animation);
			}
			
		}		
	}

	
	
	public void setupNavigatorButtons(View contentview) {
		LinearLayout navButtonsLayout = (LinearLayout) findViewById(R.id.nav_buttons);
		if (navButtonsLayout != null) {
			int count = navButtonsLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View button = navButtonsLayout.getChildAt(i);
				// Hidden buttons use GONE so they take no space. The default predicate returns
				// false, so the base class hides every button.
				if (onIsNavButtonEnabled(button.getId(), contentview)) {
					button.setOnClickListener(mOnClickNavBarButton);
					button.setVisibility(View.VISIBLE);
				}
				else
				{
					button.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	
	protected View.OnClickListener mOnClickNavBarButton = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Dispatches by view id; clicks from other ids are ignored.
			if (v.getId() == R.id.nav_home) {
				onClickNavButtonHome();
			}
			else if (v.getId() == R.id.nav_share) {
				onClickNavButtonShare();
			}
			else if (v.getId() == R.id.nav_refresh) {
				onClickNavButtonRefresh();
			}
			else if (v.getId() == R.id.nav_save) {
				onClickNavButtonSave();
			}
			else if (v.getId() == R.id.nav_unsave) {
				onClickNavButtonUnsave();
			}
				
		}
	};


	protected boolean onIsNavButtonEnabled(int navButtonId, View contentview) {
		// Subclasses override to show buttons; the view argument may be null (see onResume).
		return false;
	}

	
	protected void onClickNavButtonHome() {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onClickNavButtonHome");
		}
		if (mInterstitialsEnabled) {
			mShowInterstitialAd = true;
		}
		
        Intent intent = new Intent(this, ContentListActivity.class);
        // CLEAR_TOP finishes activities above an existing ContentListActivity in the task, and
        // finish() also ends this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	
	protected void onClickNavButtonShare() {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onClickNavButtonShare");
		}
		Utils.ShareApp(this);
	}


	protected void onClickNavButtonRefresh() {
		Diagnostics.w(TAG, "onClickNavButtonRefresh E_NOTIMPL");
	}

	
	protected void onClickNavButtonSave() {
		Diagnostics.w(TAG, "onClickNavButtonSave E_NOTIMPL");
	}

	
	protected void onClickNavButtonUnsave() {
		Diagnostics.w(TAG, "onClickNavButtonUnsave E_NOTIMPL");
	}

	

	//
	// Data Refresh
	//------------------------------------------------------
	protected void onCheckStaleData() {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onCheckStaleData");
		}
		mHandler.removeCallbacks(mCheckDataStaleness);
		if (mExpiredInterval > 0) {
			// Example: interval 10000 ms with the last check 4000 ms ago gives 6000 ms. A zero
			// timestamp or an overdue check goes negative and is clamped to 0, so the check runs
			// at once.
			long remaining = mExpiredInterval - (new Date().getTime() - mTimestamp);
			if (remaining < 0) remaining = 0;
			if (Diagnostics.getInstance().isEnabled(4)) {
				Diagnostics.d(TAG, "postDelayed(mCheckDataStaleness) remaining=" + remaining);
			}
			mHandler.postDelayed(mCheckDataStaleness, remaining);
			
		}
	}
	
	
	/**
	 * Each run reschedules itself for a full interval, stamps the time, then calls the hook. While
	 * resumed it repeats every mExpiredInterval milliseconds.
	 */
	protected Runnable mCheckDataStaleness = new Runnable() {		
		public void run() {
			if (Diagnostics.getInstance().isEnabled(5)) {
				// The heap sizes come in bytes, and dividing by 1024 × 1024 converts them to
				// megabytes.
				double allocated = Debug.getNativeHeapAllocatedSize() / (1024.0 * 1024.0);
			    double available = Debug.getNativeHeapFreeSize() / (1024.0 * 1024.0);
			    double total = Debug.getNativeHeapSize() / (1024.0 * 1024.0);
			    String usedMegsString = String.format(" - Memory Used: %6.4f MB / %6.4f MB free / %6.4f MB total", allocated, available, total);
			    Diagnostics.e("MEMORY REPORT", usedMegsString);
			}
			if (Diagnostics.getInstance().isEnabled(4)) {
				Diagnostics.d(TAG, "mCheckDataStaleness ");
			}
			// The next run is posted before the hook, so an override that returns early still
			// keeps the cycle going.
			mHandler.postDelayed(mCheckDataStaleness, mExpiredInterval);
			mTimestamp = new Date().getTime();
			onHandleCheckStaleData();
		}
	};
	
	protected void onHandleCheckStaleData() {
		Diagnostics.w(TAG, "onHandleCheckStateData NOTIMPL");
	}

	
	//			
	// Title 
	//------------------------------------------------------
	
	protected Runnable mUpdateTitle = new Runnable() {
		public void run() {
			resetTitle();
		}
	};
	

	public void setActivityLayoutId(int id) {
		mActivityLayoutID = id;
	}
	
	public int getActivityLayoutId() {
		return mActivityLayoutID;
	}
	
	public void resetTitle() {
		// Assumes a two-child switcher, where showNext toggles between the image and text
		// children. Showing text switches back to the image; if the image is current, nothing
		// changes.
		if (mSwitcher.getCurrentView() instanceof TextView) {
			mSwitcher.showNext();
		}
	}
	
	public void setTitleText(String text) {
		((TextView)mSwitcher.getChildAt(1)).setText(text);
		if (mSwitcher.getCurrentView() instanceof ImageView) {
			mSwitcher.showNext();
		}
	}
	
	public void setTitleText(int resID) {
		((TextView)mSwitcher.getChildAt(1)).setText(getResources().getString(resID));
		if (mSwitcher.getCurrentView() instanceof ImageView) {
			mSwitcher.showNext();
		}
	}
	

	//			
	// Progress Bar 
	//------------------------------------------------------

	public void showProgress() {
		ImageView imgview = (ImageView) findViewById(R.id.progress_bar);
		if (imgview != null) {
			imgview.setVisibility(View.VISIBLE);
			// The progress_bar drawable is cast without a check, so it must be an
			// AnimationDrawable. setVisible(true, true) restarts the animation from its first
			// frame.
			AnimationDrawable frameAnimation = (AnimationDrawable) imgview.getDrawable();
			frameAnimation.setCallback(imgview);
			frameAnimation.setVisible(true, true);
		}
		
		imgview = (ImageView) findViewById(R.id.news_icon);
		if (imgview != null) {
			imgview.setVisibility(View.GONE);
		}
		
		TextView txtview = (TextView) findViewById(R.id.status_text);
		if (txtview != null) {
			txtview.setVisibility(View.INVISIBLE);
		}

		imgview = (ImageView) findViewById(R.id.nav_refresh);
		if (imgview != null) {
			// Swaps the refresh icon for the animated handimation drawable; the instanceof check
			// covers a resource that is not animated.
			imgview.setImageResource(R.drawable.handimation);
			Drawable refreshIcon = imgview.getDrawable();
			if (refreshIcon instanceof AnimationDrawable) {
				AnimationDrawable frameAnimation = (AnimationDrawable) refreshIcon;
				frameAnimation.setCallback(imgview);
				frameAnimation.setVisible(true, true);
			}
		}
	}
	
	public void hideProgress() {
		ImageView imgview = (ImageView) findViewById(R.id.progress_bar);
		if (imgview != null) {
			AnimationDrawable frameAnimation = (AnimationDrawable) imgview.getDrawable();
			// Stopping and clearing the callback detaches the drawable from the view before hiding
			// it.
			frameAnimation.stop();
			frameAnimation.setCallback(null);
			imgview.setVisibility(View.GONE);
		}
		
		imgview = (ImageView) findViewById(R.id.news_icon);
		if (imgview != null) {
			imgview.setVisibility(View.VISIBLE);
		}

		TextView txtview = (TextView) findViewById(R.id.status_text);
		if (txtview != null) {
			txtview.setVisibility(View.VISIBLE);
			// The status text is refreshed on every hide from onGetLastUpdatedText.
			updateStatusText();
		}

		imgview = (ImageView) findViewById(R.id.nav_refresh);
		if (imgview != null) {
			Drawable refreshIcon = imgview.getDrawable();
			if (refreshIcon instanceof AnimationDrawable) {
				AnimationDrawable frameAnimation = (AnimationDrawable) refreshIcon;
				frameAnimation.stop();
				frameAnimation.setCallback(null);
				// Only an animated icon is replaced, so a refresh icon that is already static is
				// left as is.
				imgview.setImageResource(R.drawable.nav_refresh);
			}
		}
		
	}
	
	protected void updateStatusText() {
		TextView txtview = (TextView) findViewById(R.id.status_text);
		// Skipped while progress is shown, because showProgress makes the text INVISIBLE.
		if ((txtview != null) && (txtview.getVisibility() == View.VISIBLE)) {
			txtview.setText(onGetLastUpdatedText());
		}
	}
	
	protected String onGetLastUpdatedText() {
		// The empty default leaves the status text blank until a subclass supplies one.
		return "";
	}

	//
	// ISupportProgress
	//-------------------------------------------------------
	
	public void onStartProgress(MppServerBase ps) {
		// May be called off the UI thread, so the view changes are posted through runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				showProgress();
			}
		});
	}

	
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		// Read before posting, into a final local, so the runnable can use it.
		final int id = ps.getCallId();
		
		runOnUiThread(new Runnable() {
			public void run() {

				if (Diagnostics.getInstance().isEnabled(4)) {
					Diagnostics.d(TAG, "onFinishedProgres:" + id);
				}

				mUpdateInProgress = false;
				hideProgress();
				
				ContentViewGroup contentLayout = (ContentViewGroup) findViewById(R.id.content_layout);
				if (contentLayout != null) {
					// The current screen must implement IContentLayout. Its adapter is
					// re-initialised, then the views are invalidated so the new data is drawn.
					IContentLayout layout = (IContentLayout)contentLayout.getCurrentScreenView();
					if (layout != null) {
						layout.getAdapter().initAdapter();
						layout.invalidateViews();
					}
				}
			}
		});
	}


	public void onAccountError(MppServerBase ps) {
	}

	public void onCommandCompleted(ISupportSupercall sc) {
	}
	
	public void onCommandError(ISupportSupercall sc) {
	}
	
	
	//
	// Top level view tracking for cleanup on destroy
	//-------------------------------------------------------
    
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The first child of the android.R.id.content frame is the inflated root; it must be a
		// ViewGroup for this cast.
		mTopLevelView = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// The view must be a ViewGroup; it is recorded as the cleanup root.
		mTopLevelView = (ViewGroup)view;
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		mTopLevelView = (ViewGroup)view;
	}


	/**
	 * Traverses the View hierarchy, clearing background drawable callbacks and removing child views.
	 * @param view		Start view from which hierarchy is traversed
	 */
	private void unbindDrawables(View view) {
		// Clearing the background callback stops the drawable from holding a reference to the
		// view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
	
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are processed depth-first before their parent is emptied.
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			
			// AdapterViews keep their children
			if (view instanceof AdapterView<?>) {
				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children are released but not removed.
				return;
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public boolean showAdCloseButton() {
		// The default lets the ad close button show; subclasses may return false.
		return true;
	}

}
