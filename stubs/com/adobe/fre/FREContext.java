// Stand-in of the Adobe AIR runtime's FREContext, for building and testing without AIR; the
// runtime supplies the real class. Only the members that this project and its host's part call.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

	/** The host's side of dispatchStatusEventAsync; in AIR it becomes an ActionScript StatusEvent. */
	public interface StatusListener {
		void onStatus(String code, String level);
	}

	private Activity m_activity;
	private StatusListener m_listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** The host's part: the activity that the context runs in, and where its events go. */
	public void attach(Activity activity, StatusListener listener) {
		m_activity = activity;
		m_listener = listener;
	}

	public Activity getActivity() {
		return m_activity;
	}

	/**
	 * The stub calls the listener at once on the calling thread, while AIR queues the event for
	 * the ActionScript side. With no listener attached, the event is dropped.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		if (m_listener != null) {
			m_listener.onStatus(code, level);
		}
	}
}
