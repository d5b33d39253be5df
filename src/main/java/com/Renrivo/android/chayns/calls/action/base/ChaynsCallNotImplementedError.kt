/*
 * Being an Error rather than an Exception, catch (e: Exception) blocks do not catch it.
 */
package com.Renrivo.android.chayns.calls.action.base

class ChaynsCallNotImplementedError(message: String) : Error(message)
