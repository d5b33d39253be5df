package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;

/**
 * Same adapter check as BluetoothManager; executeNativeBluetoothEnableCallback reads the state
 * through this class.
 */
public class BluetoothManagerOld {

	private static BluetoothManagerOld INSTANCE = null;

	/**
	 * Creates and returns instance of BluetoothManagerOld class.
	 */
	public static BluetoothManagerOld getInstance(){
		if(INSTANCE == null){
			INSTANCE = new BluetoothManagerOld();
		}
		return INSTANCE;
	}

	/**
	 * Checks if bluetooth is enabled. Call without permission check.
	 *
	 * @return True if bluetooth is enabled, false otherwise.
	 */
	public boolean isBluetoothEnabled(){
		boolean enabled = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no default adapter and report false.
		if(adapter != null){
			enabled = adapter.isEnabled();
		}
		return enabled;
	}
}
