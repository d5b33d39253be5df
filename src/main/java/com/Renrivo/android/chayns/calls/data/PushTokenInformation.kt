package com.Renrivo.android.chayns.calls.data

/**
 * Answer type of the push data call (the app answers it with null).
 */
class PushTokenInformation
