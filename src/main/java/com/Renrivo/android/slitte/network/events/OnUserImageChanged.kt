package com.Renrivo.android.slitte.network.events

/**
 * @param isUserImageChange True -> userImage changed
 * @param isPseudoQR True -> is pseudoQR user
 */
class OnUserImageChanged(val isUserImageChange: Boolean = false, val isPseudoQR: Boolean = false)
