/*
 * Holds one lazily created LogstashData shared by every caller.
 */
package com.Renrivo.android.slitte.web

import com.renrivo.loggerInterface.LogstashData

val logstashData by lazy {
    LogstashData()

}
