/*
 * Event reporting that an update of one data type finished, with or without success.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.slitte.Globals

class OnUpdateCompleteEvent(val dataType: Globals.eDataTypes, val isSuccess: Boolean)
