/*
 * A data class pairing a return value with an addJSONParam value, which gives it equals and copy.
 */
package com.Renrivo.android.chayns.calls.action.base

data class ChaynsCallReturn(val addJSONParam: Any?, val retVal: Any?)
