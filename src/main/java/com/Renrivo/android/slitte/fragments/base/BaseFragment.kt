/*
 * Base fragment that makes its view background transparent once the view exists. When detached, it
 * removes the grouped notifications that belong to its tab.
 */
package com.Renrivo.android.slitte.fragments.base

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.slitte.data.model.Tab

open class BaseFragment : Fragment() {
    var tab: Tab? = null
        protected set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDetach() {
        // A missing tab counts as -1, so only a positive tappID clears notifications, and the !!
        // below is reached only while tab is non-null.
        if ((tab?.tappID ?: -1) > 0) {
            C2DMMessageManager.instance.getAndRemoveGroupedNotifications(
                tab!!.tappID.toString()
            )
        }
        super.onDetach()
    }
}
