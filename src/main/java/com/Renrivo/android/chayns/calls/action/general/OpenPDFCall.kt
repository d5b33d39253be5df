/*
 * Passes the PDF url and the optional fileName to execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.text.TextUtils
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Display a PDF
 */
class OpenPDFCall : BaseChaynsCall() {

    private lateinit var url: String
    private var fileName: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(url)
    }

    override fun call() {
        // An empty url makes call return without doing anything and without reporting an error.
        if (!TextUtils.isEmpty(url)) {
            execute(url, fileName)
        }
    }
}
