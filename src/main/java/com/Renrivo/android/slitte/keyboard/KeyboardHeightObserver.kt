package com.Renrivo.android.slitte.keyboard

/**
 * Listener to be notified in case of any keyboard height changes
 */
@SuppressWarnings("WeakerAccess")
interface KeyboardHeightObserver {

    /**
     * Called whenever there is a change in the keyboard height or orientation of the device.
     *
     * @param height      Current height of the keyboard.
     * @param orientation Keyboard orientation
     */
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
