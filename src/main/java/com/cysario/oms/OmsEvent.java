package com.cysario.oms;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OmsEvent {
	public static OmsEvent getNextActiveOmsEvent(Context context) { return null; }
	public static List<OmsEvent> getOmsEvents(Context context, boolean activeOnly) { return new ArrayList<OmsEvent>(); }

	public boolean isMessageOverride() { return false; }
	public String getId() { return ""; }
	public String getMessageId() { return ""; }
	public String getMessageType() { return ""; }
	public String getMessageUrl() { return ""; }
	public String getMessageText() { return ""; }
}
