// Stand-in for the maker's separate utility library (com.Renrivo.android.ChaynsUtils), written from its one caller:
// it keeps the logger that the library's own code writes to.
package com.Renrivo.android

import com.renrivo.loggerInterface.LogInstance

object ChaynsUtils {
    private var logger: LogInstance? = null

    @JvmStatic
    fun setLogger(logger: LogInstance?) {
        this.logger = logger
    }
}
