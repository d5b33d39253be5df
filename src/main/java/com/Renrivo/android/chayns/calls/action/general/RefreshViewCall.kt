/*
 * Forwards a refresh mode and a cache flag to the inherited execute. Mode is the only required
 * parameter and defaults to 0.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RefreshViewCall : BaseChaynsCall() {

    private var mode: Int = 0
    private var clearCache: Boolean = false

    /**
     * ALL_TAPPS_MODIFIER's bit does not overlap 1, 2 or 4, e.g. 1 | 1024 = 1025.
     */
    enum class REFRESH_TYPE(val value: Int) {
        UNKONWN(0),
        RELOAD_TAPP(1),
        RECREATE_TAPP(2),
        RECREATE_APP(4),
        ALL_TAPPS_MODIFIER(1024)
    }

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(mode)
    }

    override fun call() {
        execute(mode, clearCache)
    }
}
