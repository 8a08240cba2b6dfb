// Stand-in for the analytics SDK's tracker: it keeps and logs what is tracked and sends nothing
// (see README, stubs/).
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs and queues hits; unlike the analytics SDK, dispatch sends nothing and just empties the
 * queue.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		pending.clear();
		Log.i(TAG, "session " + accountId);
	}

	public boolean setCustomVar(int index, String name, String value) {
		return track("var " + index + " " + name + "=" + value);
	}

	public void trackPageView(String page) {
		track("page " + page);
	}

	public boolean dispatch() {
		Log.i(TAG, "dispatch " + pending.size() + " to " + accountId);
		pending.clear();
		return accountId != null;
	}

	public void stopSession() {
		Log.i(TAG, "stop " + accountId);
		accountId = null;
	}

	private boolean track(String hit) {
		pending.add(hit);
		Log.i(TAG, hit);
		return accountId != null;
	}
}
