/*
 * Fills the sign-chooser list with one row per ZodiacSign, showing its icon, name and date range.
 * Each row is inflated once and reused through a ViewHolder kept in the view's tag.
 */
package com.handmark.express.horoscopes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.dev.R;

import java.util.List;

public class HoroscopesChooseSignAdapter extends ArrayAdapter<ZodiacSign> {
	  private final Activity context;
	  private final List<ZodiacSign> list;

	  /**
	   * Holds a row's three child views, so findViewById runs only when a row is first inflated,
	   * not on every rebind.
	   */
	  static class ViewHolder {
	    protected ImageView imageSign;
	    protected TextView textSign;
	    protected TextView textDate;
	  }

	  public HoroscopesChooseSignAdapter(Activity context, List<ZodiacSign> list) {
		super(context, R.layout.horoscopes_choosesign_item, list);
	    this.context = context;
	    this.list = list;
	  }

	  /**
	   * Returns null for a position outside the list instead of throwing.
	   */
	  public ZodiacSign getSignFromPosition(int position) {
		  ZodiacSign sign = null;
		  if (position >= 0 && position < list.size()) {
			  sign = list.get(position);
		  }
		  return sign; 
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
	    if (convertView == null) {
	      LayoutInflater inflator = context.getLayoutInflater();
	      view = inflator.inflate(R.layout.horoscopes_choosesign_item, null);
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.imageSign = (ImageView) view.findViewById(R.id.horoscopes_choosesign_image);
	      viewHolder.textSign = (TextView) view.findViewById(R.id.horoscopes_choosesign_sign);
	      viewHolder.textDate = (TextView) view.findViewById(R.id.horoscopes_choosesign_dates);
	      view.setTag(viewHolder);
	    } else {
	      view = convertView;
	    }
	    // The tag is set on every newly inflated row, so a recycled row from this adapter always
	    // carries its holder.
	    ViewHolder holder = (ViewHolder) view.getTag();
		holder.imageSign.setImageDrawable(list.get(position).getImage(context));
		holder.textSign.setText(list.get(position).getName(context));
		holder.textDate.setText(list.get(position).getDates(context));
	    return view;
	  }
	}
