package com.cysario.oms;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An in-app message event from the internal file "oms_file": one event a line, the fields split
 * by "|": id|message id|type (gopro, blutrumpet or web)|page URL|button text|override (true or
 * false)|first day|last day (days as yyyy-MM-dd, both included). Other lines are skipped.
 */
public class OmsEvent {
	private String[] mFields;

	private OmsEvent(String[] fields) {
		mFields = fields;
	}

	/** The first active event not yet viewed, or null. */
	public static OmsEvent getNextActiveOmsEvent(Context context) {
		for (OmsEvent event : getOmsEvents(context, true)) {
			if (!Prefs.getPref(context, "pref_viewed_" + event.getId(), false))
				return event;
		}
		return null;
	}

	/** The events of the file, in its order; an empty list without the file. */
	public static List<OmsEvent> getOmsEvents(Context context, boolean activeOnly) {
		List<OmsEvent> events = new ArrayList<OmsEvent>();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput("oms_file"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.trim().split("\\|", -1);
				if (fields.length == 8 && !line.startsWith("#")
						&& (!activeOnly || fields[6].compareTo(today) <= 0 && today.compareTo(fields[7]) <= 0))
					events.add(new OmsEvent(fields));
			}
			in.close();
		} catch (Exception e) {
			Utils.writeLog("No OMS events: " + e);
		}
		return events;
	}

	public String getId() { return mFields[0]; }
	public String getMessageId() { return mFields[1]; }
	public String getMessageType() { return mFields[2]; }
	public String getMessageUrl() { return mFields[3]; }
	public String getMessageText() { return mFields[4]; }
	public boolean isMessageOverride() { return Boolean.parseBoolean(mFields[5]); }

	@Override
	public String toString() {
		return "OmsEvent " + TextUtils.join("|", mFields);
	}
}
