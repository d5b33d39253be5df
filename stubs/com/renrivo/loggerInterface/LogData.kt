// Stand-in for the maker's separate logger interface library (com.renrivo.loggerInterface), written from its
// callers: the key/value data that goes with one log call.
package com.renrivo.loggerInterface

open class LogData {
    protected val entries = LinkedHashMap<String, Any?>()

    open fun <T> add(key: String, value: T): LogData {
        entries[key] = value
        return this
    }

    /** A copy of the entries in the order they were added; null values are kept. */
    @Suppress("UNCHECKED_CAST")
    fun toMutableMap(): MutableMap<String, Any> = LinkedHashMap(entries) as MutableMap<String, Any>
}
