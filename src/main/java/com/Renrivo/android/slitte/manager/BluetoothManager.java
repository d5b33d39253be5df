/*
 * Wraps the default Bluetooth adapter in three ways: it reads whether Bluetooth is on, asks the
 * user to turn it on through the system request intent, and reports the state by polling on an
 * RxJava interval. A single pending enable callback is guarded by
 * syncNativeBluetoothEnableCallback. executeNativeBluetoothEnableCallback reads the state, calls
 * that callback and clears it, so a stored callback runs at most once. Only one polling
 * subscription exists at a time, and each checkBluetoothStatus call disposes the previous one.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.BluetoothEnabledCallResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.renrivo.javaLogger.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BluetoothManager {

	private static final String TAG = BluetoothManager.class.getName();
	private static BluetoothManager INSTANCE = null;

	private static Disposable checkBluetoothDisposable;
	/**
	 * Last state seen in equalOnly polling mode.
	 */
	private boolean isBluetoothActive;
	private boolean m_isActive = false;

	/**
	 * Handler for bluetooth enable callback.
	 */
	public IValueCallback<Boolean> nativeBluetoothEnableCallback = null;
	private final Object syncNativeBluetoothEnableCallback = new Object();

	/**
	 * Creates and returns instance of BluetoothManager class.
	 */
	public static BluetoothManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new BluetoothManager();
		}
		return INSTANCE;
	}

	public boolean isActive(){
		return m_isActive;
	}


	/**
	 * Checks if Bluetooth is enabled. Call without permission check.
	 *
	 * @return True if bluetooth is enabled, false otherwise.
	 */
	public boolean isBluetoothEnabled(){
		boolean enabled = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth, so this reports false.
		if(adapter != null){
			enabled = adapter.isEnabled();
		}
		return enabled;
	}

	/**
	 * Asks the user to enable bluetooth.
	 */
	public void enableBluetooth(Activity activity){
		enableBluetooth(activity, null);
	}

	/**
	 * Asks the user to enable bluetooth and sets the callback.
	 */
	public void enableBluetooth(Activity activity, IValueCallback<Boolean> callback){
		synchronized (syncNativeBluetoothEnableCallback) {
			// Stored before the intent starts so it is in place when the result is handled.
			// Without an adapter no request starts and the callback stays stored until it is reset
			// or executed.
			this.nativeBluetoothEnableCallback = callback;
		}
		if(BluetoothAdapter.getDefaultAdapter() != null){
			Intent startIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 16 is the request code that the activity's result handler receives.
			activity.startActivityForResult(startIntent, 16);
		}
	}

	/**
	 * Enable bluetooth and set callback.
	 * If bluetooth is already enabled the callback will be called immediately.
	 */
	public void enableBluetoothWithRequest(Activity activity, IValueCallback<Boolean> nativeBluetoothEnableCallback){
		// check if bluetooth is enabled
		if(isBluetoothEnabled()){
			// Runs at once on the calling thread; the callback must not be null here.
			nativeBluetoothEnableCallback.callback(true);
			return;
		}

		// enable bluetooth
		enableBluetooth(activity, nativeBluetoothEnableCallback);
	}

	/**
	 * Resets bluetooth enable callback.
	 */
	public void resetBluetoothEnableCallback(){
		synchronized (syncNativeBluetoothEnableCallback) {
			this.nativeBluetoothEnableCallback = null;
		}
	}

	/**
	 * Executes bluetooth enable callback.
	 */
	public void executeNativeBluetoothEnableCallback() {
		// The callback runs while the lock is held; because the lock is reentrant, calling
		// resetBluetoothEnableCallback in finally is possible. Because of finally, the callback is
		// cleared even if it throws.
		synchronized (syncNativeBluetoothEnableCallback) {
			if (nativeBluetoothEnableCallback != null) {
				try {
					boolean isEnabled = BluetoothManagerOld.getInstance().isBluetoothEnabled();
					nativeBluetoothEnableCallback.callback(isEnabled);
				} catch (Exception e) {
					Log.w(TAG, e, "executeNativeBluetoothEnableCallback exception");
				} finally {
					resetBluetoothEnableCallback();
				}
			}
		}
	}

	public void checkBluetoothStatus(int intervalInMillis, boolean createListener, boolean equalOnly, Callback<BluetoothEnabledCallResponse> nativeCallback) {
		// Read once, so every later tick reports this same permission value.
		boolean isAllPermissionGranted = PermissionManager.PERMISSIONS.BLUETOOTH.hasAllPermissionGranted();

		if (checkBluetoothDisposable != null) {
			checkBluetoothDisposable.dispose();
			checkBluetoothDisposable = null;
		}

		if (!createListener) {
			if (nativeCallback != null) {
				// Without a listener, a single response is sent right away.
				nativeCallback.callback(new BluetoothEnabledCallResponse(isBluetoothEnabled(), isAllPermissionGranted));
			}
		} else {
			// An interval of 0 or less only stops any earlier polling.
			if (intervalInMillis > 0) {
				// Baseline, so in equalOnly mode a tick reports only a change. Example: with 1000
				// ms and Bluetooth on, turning it off at 2.5 s reports false once at 3 s; later
				// ticks stay silent until the state changes again. Ticks run on RxJava's
				// computation scheduler.
				isBluetoothActive = isBluetoothEnabled();
				checkBluetoothDisposable =
						Observable
								.interval(intervalInMillis, TimeUnit.MILLISECONDS)
								.doOnNext(tick -> {
									if (equalOnly == false) {
										if (nativeCallback != null) {
											nativeCallback.callback(new BluetoothEnabledCallResponse(isBluetoothEnabled(), isAllPermissionGranted));
										}
									} else {
										if (isBluetoothEnabled() != isBluetoothActive) {
											isBluetoothActive = isBluetoothEnabled();
											if (nativeCallback != null) {
												nativeCallback.callback(new BluetoothEnabledCallResponse(isBluetoothEnabled(), isAllPermissionGranted));
											}
										}
									}
								})
								.subscribe();
			}
		}
	}
}
