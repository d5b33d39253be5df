/*
 * Models one selectable dialog entry with an optional icon, a key of any type, display text and a
 * selection flag. toJSON turns the entry into a JSONObject.
 */
package com.Renrivo.android.chayns.calls.data

import org.json.JSONException
import org.json.JSONObject

@Deprecated("not used")
open class SelectDialogListItem {

    /**
     * The private setters fix the icon, key and text at construction, while the selection flag and
     * both JSON objects remain writable.
     */
    var m_iconURL: String? = null
        private set
    var m_iconColor: String? = null
        private set
    var m_key: Any? = null
        private set
    var m_value: String? = null
        private set
    var m_isSelected: Boolean = false
    var m_fbJSONObject: JSONObject? = null
    var m_jsonObject: JSONObject? = null

    /**
     * This constructor leaves m_iconURL and m_iconColor null.
     */
    constructor(key: Any?, value: String?, preselect: Boolean) {
        this.m_key = key
        this.m_value = value
        this.m_isSelected = preselect
    }

    constructor(iconURL: String?, iconColor: String?, key: Any?, value: String?, preselect: Boolean) {
        this.m_iconURL = iconURL
        this.m_iconColor = iconColor
        this.m_key = key
        this.m_value = value
        this.m_isSelected = preselect
    }

    /**
     * Writes only Text, Value and Image; the colour, selection flag and stored JSON objects are
     * not included. org.json drops a key whose value is null, so an item built without an icon has
     * no Image key. If put throws, for example when the key is Double.NaN, Text is already
     * written, Value and Image are skipped, and the partial object is still returned.
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        try {
            json.put("Text", m_value)
            json.put("Value", m_key)
            json.put("Image", m_iconURL)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }


}
