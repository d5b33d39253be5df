/*
 * Empty class with no fields, so an instance carries only its type.
 */
package com.Renrivo.android.slitte.events

class OnStartSlitteActivityEvent
