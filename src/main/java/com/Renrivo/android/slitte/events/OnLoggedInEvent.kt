/*
 * Wraps a single login state value taken from TobitLoginCall.STATES.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall

class OnLoggedInEvent(val loginState: TobitLoginCall.STATES)
