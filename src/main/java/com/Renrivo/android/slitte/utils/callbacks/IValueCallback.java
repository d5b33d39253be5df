package com.Renrivo.android.slitte.utils.callbacks;

/**
 * Receives one value.
 */
public interface IValueCallback<T> {
	void callback(T value);
}
