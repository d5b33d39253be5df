package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's Otto buses. Events posted off the main thread are delivered on the main thread, so
 * subscribers may touch views.
 */
public final class EventBus extends Bus {

	private static final EventBus INSTANCE = new EventBus("default");
	private static final EventBus NOTIFICATION_INSTANCE = new EventBus("notification");

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private EventBus(String identifier) {
		super(ThreadEnforcer.ANY, identifier);
	}

	public static EventBus getInstance() {
		return INSTANCE;
	}

	public static EventBus getNotificationInstance() {
		return NOTIFICATION_INSTANCE;
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mainHandler.post(() -> EventBus.super.post(event));
		}
	}
}
