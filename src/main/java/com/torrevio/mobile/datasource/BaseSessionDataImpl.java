/*
 * Keeps the position, answer counters, timing and listeners that session data implementations
 * share. start records a start time once, stop records the end and notifies listeners, and
 * setIndex stores the position and notifies them as well. Listeners are held weakly by key in a
 * transient map that is created lazily, so after deserialization it starts empty and listeners
 * must register again.
 */
package com.torrevio.mobile.datasource;

import android.os.SystemClock;

import com.torrevio.mobile.session.SessionDataListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseSessionDataImpl implements BaseSessionData {

	private static final long serialVersionUID = -7504663699975863435L;

	/**
	 * Times come from SystemClock.elapsedRealtime in milliseconds since boot, not wall-clock time.
	 */
	protected long startTime;

	private long stopTime;

	protected int index, correctAnswers, wrongAnswers;

	/**
	 * A second registration with the same key replaces the first; entries whose listener was
	 * collected stay in the map but are skipped.
	 */
	private transient Map<String, WeakReference<SessionDataListener>> listeners;

	@Override
	public void start() {
		// does not overwrite a start time that is already set
		if (startTime <= 0) {
			// store the start of this session data in ms
			startTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public void stop() {
		stopTime = SystemClock.elapsedRealtime();
		for (WeakReference<SessionDataListener> listener : getListeners().values()) {
			SessionDataListener l = listener.get();
			if (l != null) {
				l.onSessionDataStop();
			}
		}
	}

	@Override
	public long getTimeRequired() {
		// Before stop is called stopTime is 0, so the difference is negative.
		return stopTime - startTime;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public int getCorrectAnswers() {
		return correctAnswers;
	}

	@Override
	public int getWrongAnswers() {
		return wrongAnswers;
	}

	@Override
	public void registerListener(SessionDataListener sessionDataListener) {
		getListeners().put(sessionDataListener.getKey(), new WeakReference<>(sessionDataListener));
	}

	protected Map<String, WeakReference<SessionDataListener>> getListeners() {
		if (listeners == null) {
			listeners = new HashMap<>();
		}
		return listeners;
	}

	@Override
	public void setIndex(int index) {
		// The index is not range-checked here; listeners receive whatever value is passed.
		this.index = index;
		for (WeakReference<SessionDataListener> listener : getListeners().values()) {
			SessionDataListener l = listener.get();
			if (l != null) {
				l.onSessionDataPositionChanged(index);
			}
		}
	}

}
