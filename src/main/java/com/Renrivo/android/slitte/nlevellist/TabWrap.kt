/*
 * Wraps one Tab; equality and hashing follow the wrapped tab.
 */
package com.Renrivo.android.slitte.nlevellist

import com.Renrivo.android.slitte.data.model.Tab

data class TabWrap(val tab: Tab)
