/*
 * Hands an existing file at pathName to the Android print framework as a document. onLayout
 * reports a document with an unknown page count, and onWrite copies the file byte for byte into
 * the destination the framework supplies. Cancellation is checked before layout, but during
 * writing only after the copy has finished.
 */
package com.Renrivo.android.slitte.adapters

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class PdfPrintAdapter(private val pathName : String) : PrintDocumentAdapter() {

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, bundle: Bundle) {
        if (cancellationSignal != null && cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        val pdi = PrintDocumentInfo.Builder(" file name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build()
        // The second argument is true when the attributes differ, which tells the framework the
        // layout changed; on the first call oldAttributes is null, so it is true.
        callback.onLayoutFinished(pdi, newAttributes !=  oldAttributes)
    }

    override fun onWrite(pageRanges: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
        try {
            // The whole file is copied whatever pageRanges asks for, and use closes both streams
            // even when the copy throws.
            FileInputStream(File(pathName)).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output ->
                    input.copyTo(output)
                }
            }
            if (cancellationSignal != null && cancellationSignal.isCanceled) {
                callback.onWriteCancelled();
                return;
            }
            // ALL_PAGES matches the full file just written.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES));
        } catch (e: Exception) {
            // Any error, such as a missing file, ends the job through onWriteFailed with the
            // exception's message, which can be null.
            callback.onWriteFailed(e.message)
        }
    }
}
