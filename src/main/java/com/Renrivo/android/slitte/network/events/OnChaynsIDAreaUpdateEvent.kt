/*
 * Declares an empty event class that carries no data of its own.
 */
package com.Renrivo.android.slitte.network.events

class OnChaynsIDAreaUpdateEvent
