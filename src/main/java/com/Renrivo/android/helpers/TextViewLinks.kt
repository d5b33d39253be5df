/*
 * Wraps the text in a SpannableString and puts a ClickableSpan over linkWord when it is found. The
 * LinkMovementMethod is set only in that case; without it, taps on the span would do nothing.
 */
package com.Renrivo.android.helpers

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/** Shows [text] and makes the first occurrence of [linkWord] a link that runs [onClick]. */
fun TextView.setTextWithLinkSupport(text: String, linkWord: String?, onClick: () -> Unit) {
    val spannable = SpannableString(text)
    // -1 for a null or empty word, so the !! below is reached only when a real match exists.
    val start = if (linkWord.isNullOrEmpty()) -1 else text.indexOf(linkWord)
    if (start >= 0) {
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, start + linkWord!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        movementMethod = LinkMovementMethod.getInstance()
    }
    setText(spannable)
}
