package com.Renrivo.android.sdk

import com.renrivo.loggerInterface.LogInstance

object TobitSdk {
    /**
     * The logger every log call of the SDK goes to; null turns logging off.
     */
    fun setLogger(logger: LogInstance?) {
        LogUtil.setLogInstance(logger)
    }
}
