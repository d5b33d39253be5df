/*
 * Holds a nullable access token and a login state that defaults to SUCCESS.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall

class OnConfirmLoginEvent(val accessToken: String?, val state: TobitLoginCall.STATES = TobitLoginCall.STATES.SUCCESS)
