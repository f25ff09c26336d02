/*
 * A dialog for choosing a month and day with two touch-driven labels. Touching the top third of a
 * label moves its value up, and touching the bottom third moves it down. The starting date comes
 * from AppSettings, or from today when no date is saved. Set, No Thanks and Back each report to
 * ReadyListener along with the notify checkbox state, then cancel the dialog. The checkbox is
 * hidden for any non-null branding other than ".exhoroscopes".
 */
package com.handmark.mpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HoroscopesChooseDateDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {
	private ReadyListener readyListener;
	 
	/**
	 * Zero-based like Calendar.MONTH, from 0 to 11. maxDays is indexed with this value.
	 */
	private int currentMonth;
	private int currentDay;
	/**
	 * Day limits per month. February allows 29.
	 */
	private int[] maxDays = new int[] {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
    EditText etName;
    
    public HoroscopesChooseDateDialog(Context context, ReadyListener readyListener) {
        super(context);
 
        this.readyListener = readyListener;
        
        // The left-icon feature must be requested before any content is set, so it is done here
        // before onCreate calls setContentView.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setCanceledOnTouchOutside(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.horoscopes_select_date);
        
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.calendar);
        
        setTitle(R.string.horoscopes_choosedate_title);
        
        TextView tvMonth = (TextView)findViewById(R.id.horoscopes_imagemonth);
        TextView tvDay = (TextView)findViewById(R.id.horoscopes_imageday);
                
        currentMonth = AppSettings.getInstance().getHoroscopesSelMonth();
        currentDay = AppSettings.getInstance().getHoroscopesSelDay();
        
        Calendar cal;
        
        // -1 in either saved setting means no date has been chosen, and today's month and day are
        // shown instead.
        if (currentDay == -1 || currentMonth == -1) {
        	cal = Calendar.getInstance();
        	currentMonth = cal.get(Calendar.MONTH);
        	currentDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        else {
        	cal = Calendar.getInstance();
        	// The saved date is formatted in a fixed leap year, 2012, so a saved February 29 shows
        	// as is instead of rolling over to March 1.
        	cal.set(2012, currentMonth, currentDay);
        }
        
        tvMonth.setText(DateFormat.format("MMM", cal));
        tvDay.setText(DateFormat.format("d", cal));
        
        tvMonth.setOnTouchListener(this);
        tvDay.setOnTouchListener(this);
        
        Button btn = (Button)findViewById(R.id.btnSet);
        btn.setOnClickListener(this);
        
        Button btn1 = (Button)findViewById(R.id.btnNoThanks);
        btn1.setOnClickListener(this);
        
        String brand = Configuration.getProperty("mpp-branding");	
        // The branding is lowercased before the comparison. When the property is null, the
        // checkbox stays visible.
        if(brand !=null && !brand.toLowerCase().equals(".exhoroscopes"))
        {
        	CheckBox checkbox = (CheckBox)findViewById(R.id.horoscopes_notify);
        	checkbox.setChecked(false);
        	checkbox.setVisibility(View.GONE);
        	
        }
    }
 
    public void onClick(View v) {
    	 CheckBox checkbox = (CheckBox)findViewById(R.id.horoscopes_notify);
    	 
        // Any click other than btnSet counts as No Thanks. Both paths pass the checkbox state.
        if(v.getId() == R.id.btnSet) {
        	readyListener.set(currentMonth, currentDay, checkbox.isChecked());
        } else {
        	readyListener.noThanks(checkbox.isChecked());
        }
        
        cancel();
    }
 
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		
		float y = event.getY();
		// The label is split into thirds. Because v.getHeight() / 3 uses integer division, a
		// height of 90 gives 30. Then y ≤ 30 means plus and y ≥ 60 means minus, while the middle
		// band is not handled.
		float segmentHeight = v.getHeight() / 3;
		boolean dayControl = false;
		
        TextView tvMonth = (TextView)findViewById(R.id.horoscopes_imagemonth);
        TextView tvDay   = (TextView)findViewById(R.id.horoscopes_imageday);
        
        if (v.getId() == R.id.horoscopes_imageday) {
        	dayControl = true;
        }
		
		// On press, only the button image changes. The value changes when the finger is lifted.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (y <= segmentHeight) {
				v.setBackgroundResource(R.drawable.date_selector_plus);
				handled = true;
			} else if (y >= segmentHeight * 2) {
				v.setBackgroundResource(R.drawable.date_selector_minus);
				handled = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y <= segmentHeight) {
				handled = true;
				
				if (dayControl) {
					currentDay++;
					Log.i("tag", "currentMonth=" + currentMonth);
					// The day wraps within the current month. For example, January 31 plus one
					// gives January 1, not February 1.
					if (currentDay > maxDays[currentMonth]) {
						currentDay = 1;
					}
				} else {
					currentMonth++;
					if (currentMonth > 11) {
						currentMonth = 0;
					}
					Log.i("tag", "currentMonth=" + currentMonth);
					// When the month changes, the day is clamped to fit. For example, March 31
					// minus one month gives February 29.
					if (currentDay > maxDays[currentMonth]) {
						currentDay = maxDays[currentMonth];
					}
				}
			} else if (y >= segmentHeight * 2) {
				handled = true;
				if (dayControl) {
					currentDay--;
					Log.i("tag", "currentMonth=" + currentMonth);
					// Decreasing from day 1 wraps to the last day of the same month.
					if (currentDay == 0) {
						currentDay = maxDays[currentMonth];
					}
				} else {
					currentMonth--;
					if (currentMonth < 0) {
						currentMonth = 11;
					}
					Log.i("tag", "currentMonth=" + currentMonth);
					if (currentDay > maxDays[currentMonth]) {
						currentDay = maxDays[currentMonth];
					}
				}
			}
			
			// Both labels are redrawn and the image is reset to idle on every release, including
			// releases in the middle band.
			GregorianCalendar gc = new GregorianCalendar(2012, currentMonth, currentDay);
			tvMonth.setText(DateFormat.format("MMM", gc));
			tvDay.setText(DateFormat.format("d", gc));
			
			v.setBackgroundResource(R.drawable.date_selector_idle);
		}
		
		return handled;
	}
	
    /**
     * Receives the dialog's result. set gets the zero-based month and the day; noThanks gets only
     * the checkbox state.
     */
    public interface ReadyListener {
        public void set(int currentMonth, int currentDay, boolean notify);
        public void noThanks(boolean notify);
    }

    /**
     * Back works like No Thanks. The listener is notified and the dialog is cancelled without
     * calling the superclass.
     */
    @Override
    public void onBackPressed() {
        	CheckBox checkbox = (CheckBox)findViewById(R.id.horoscopes_notify);
        	readyListener.noThanks(checkbox.isChecked());
        cancel();
    }
}
