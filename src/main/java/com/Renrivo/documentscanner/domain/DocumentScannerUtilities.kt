package com.renrivo.documentscanner.domain

import com.renrivo.loggerInterface.LogInstance

/**
 * The scanner's settings from the app: the logger its own messages go to.
 */
object DocumentScannerUtilities {
    internal var logger: LogInstance? = null
        private set

    @JvmStatic
    fun setLogger(logger: LogInstance?) {
        this.logger = logger
    }
}
