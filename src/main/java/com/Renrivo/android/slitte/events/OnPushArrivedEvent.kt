/*
 * Holds a single push message as a non-null string.
 */
package com.Renrivo.android.slitte.events

class OnPushArrivedEvent(val pushMessage: String)
