package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode ist in der Lage einen Verknüpfungslink auf dem Home-Bildschirm des Devices zu hinterlegen. Es können eine Überschrift, ein Icon und entweder eine URL oder eine TappId hinterlegt werden.
 */
class CreateShortCutCall : BaseChaynsCall() {
    /**
     * Es können Überschrift, URL (oder TappId) und ein Icon angegeben werden.
     */
    private lateinit var name: String

    private var url: String? = null

    private var siteId: String? = null

    /**
     * Es können Überschrift, URL (oder TappId) und ein Icon angegeben werden.
     */
    private var tappId: Int? = null

    private var targetUri: String? = null

    /**
     * Es können Überschrift, URL (oder TappId) und ein Icon angegeben werden.
     */
    private var base64Image: String? = null


    /**
     * Only name is required. url, siteId, tappId, targetUri and base64Image may each be null.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(name)
    }

    override fun call() {
        // Absent optional values are passed as null in this fixed order.
        execute(name, url, siteId, tappId, targetUri, base64Image)
    }
}
