// Stand-in for the maker's separate logger interface library (com.renrivo.loggerInterface), written from its
// callers: LogData whose setters fill the keys that LogstashLog writes as top-level fields.
package com.renrivo.loggerInterface

import java.util.UUID

class LogstashData : LogData() {
    override fun <T> add(key: String, value: T): LogstashData {
        super.add(key, value)
        return this
    }

    var personId: String?
        get() = entries["person_id"] as String?
        set(value) { add("person_id", value) }

    var customText: String?
        get() = entries["custom_text"] as String?
        set(value) { add("custom_text", value) }

    @JvmName("withPersonId")
    fun setPersonId(personId: String) = add("person_id", personId)

    @JvmName("withCustomText")
    fun setCustomText(customText: String) = add("custom_text", customText)

    fun setIdentifier(identifier: String) = add("identifier", identifier)

    fun setRequestUid(requestUid: UUID) = add("req_guid", requestUid)
}
