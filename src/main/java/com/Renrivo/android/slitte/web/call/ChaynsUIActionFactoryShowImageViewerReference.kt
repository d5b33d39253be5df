/*
 * Binds showImageViewer of a ChaynsUIActionFactory as a Function3 taking an index and two optional
 * lists.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall

import java.util.ArrayList

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The lists are java.util.ArrayList to match the descriptor, and either list may be null or hold
 * null items.
 */
internal class ChaynsUIActionFactoryShowImageViewerReference(receiver: Any?) : FunctionReferenceImpl(3, receiver, ChaynsUIActionFactory::class.java, "showImageViewer", "showImageViewer(ILjava/util/ArrayList;Ljava/util/ArrayList;)V", 0), Function3<Int, ArrayList<String?>?, ArrayList<ShowPictureCall.PictureItem?>?, Any?> {
    override fun invoke(p1: Int, p2: ArrayList<String?>?, p3: ArrayList<ShowPictureCall.PictureItem?>?) {
        (this.receiver as ChaynsUIActionFactory).showImageViewer(p1, p2, p3)
    }
}
