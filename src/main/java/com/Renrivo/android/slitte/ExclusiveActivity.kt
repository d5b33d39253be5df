/*
 * Declares a WebActivity subclass that adds nothing, so it behaves exactly like WebActivity.
 */
package com.Renrivo.android.slitte

class ExclusiveActivity : WebActivity()
