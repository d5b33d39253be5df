package com.Renrivo.android.slitte.utils.callbacks;

/**
 * Signals that something has finished.
 */
public interface ICallback {
	void callback();
}
