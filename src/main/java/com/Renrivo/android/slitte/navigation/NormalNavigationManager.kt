/*
 * Keeps one fragment per tapp in a SparseArray keyed by tapp id and drives the activity's support
 * FragmentManager to add, attach, show, hide, detach and remove those fragments inside a single
 * container. init must run first, because it binds the activity, the container id and the
 * FragmentManager that almost every other method uses. The non-sticky location overlay is
 * registered under the key -200, while a sticky one is registered under its own tapp id. When
 * isShowLocation is set, showFragment routes back into showHideChaynsLocationFragment to hide the
 * overlay. Most commits happen only while the SlitteActivity instance is at least RESUMED, and
 * exceptions inside transaction steps are logged, not rethrown.
 */
package com.Renrivo.android.slitte.navigation

import android.app.Activity
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class NormalNavigationManager : BaseNavigationManager() {
    /**
     * Gets an entry with value 0 for each tapp prepared by setFragmentNew or
     * closeChaynsLocationFragment. removeFragment(tappID) deletes that entry again.
     */
    private val tappIds: SparseIntArray

    /**
     * Set by showHideChaynsLocationFragment and cleared by closeChaynsLocationFragment. While it
     * is true, showFragment also hides the location overlay.
     */
    override var isShowLocation: Boolean = false

    private lateinit var activity: AppCompatActivity
    private lateinit var fragmentManager: FragmentManager
    /**
     * The registry that getFragmentById reads. It is replaced with an empty array by
     * clearAllFragments, and by init when the activity brings a different FragmentManager, because
     * the old entries belong to the old manager.
     */
    override var fragmentsList: SparseArray<Fragment> = SparseArray()
        private set
    private var fragmentContainerID = 0
    /**
     * Becomes true in setChaynsLocationFragment, even if its transaction failed, and false in
     * closeChaynsLocationFragment. openChaynsLocationFragment only looks up -200 while this is
     * true.
     */
    override var isChaynsLocationFragmentCreated = false
        private set

    /**
     * Resolved on every read through the static SlitteActivity instance, so it is null whenever no
     * activity instance exists.
     */
    override val chaynsCodesWebView: ChaynsCodesWebView?
        get() {
            val slitteActivity = SlitteActivity.instance
            return if (slitteActivity != null) {
                slitteActivity.chaynsCodesWebView
            } else null
        }

    /**
     * Returns an empty list before init has bound a manager, instead of failing on the lateinit
     * field.
     */
    override val allFragments: List<Fragment>
        get() {
            return if (::fragmentManager.isInitialized) fragmentManager.fragments else emptyList<Fragment>()
        }

    init {
        tappIds = SparseIntArray()
    }

    override val infoCenterTappId: Int
        get() {
            return SlitteApp.getFirstTappId()
        }

    /**
     * Checks the static SlitteActivity instance, not the activity passed to init, and is false
     * when no instance exists. Commits built under a false value are simply dropped. This keeps
     * commitNow out of the window after state saving, where FragmentManager throws
     * IllegalStateException.
     */
    private val isActivityAtLeastResumed: Boolean
        get() {
            val slitteActivity = SlitteActivity.instance
            if (slitteActivity != null) {
                val lifecycle = slitteActivity.lifecycle
                return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }
            return false
        }

    /**
     * Non-null only when the inherited currentFragment is itself a location fragment. A location
     * fragment that is present but not current is not returned.
     */
    override val chaynsLocationFragment: ChaynsLocationFragment?
        get() {
            val fragment = this.currentFragment
            return if (fragment is ChaynsLocationFragment) fragment else null
        }

    /**
     * Sticky location fragments are registered under their tapp id, not -200, so this getter never
     * finds them.
     */
    override val openChaynsLocationFragment: ChaynsLocationFragment?
        get() {
            val fragment = if (isChaynsLocationFragmentCreated) getFragmentById(-200) else null
            return if (fragment is ChaynsLocationFragment) fragment else null
        }

    /**
     * A second call with an activity whose supportFragmentManager is a different object drops
     * every registry entry before rebinding. A call with the same manager keeps them.
     */
    override fun init(
        _activity: AppCompatActivity,
        _container: Int,
        _onPageChangeListener: OnPageChanged?
    ) {
        this.activity = _activity
        this.fragmentContainerID = _container
        onPageChanged = _onPageChangeListener
        if (::fragmentManager.isInitialized && fragmentManager !== activity.supportFragmentManager) {
            if (::fragmentManager.isInitialized) {
                Log.i(TAG, "activity.supportFragmentManager references a new FragmentManager")
            }
            fragmentsList = SparseArray()
        }
        fragmentManager = activity.supportFragmentManager
    }

    /**
     * Reuses the registered fragment for tappId, or has TabManager create one. It then adds it to
     * the container tagged with the tapp id as a string, registers it, and optionally shows it. It
     * returns null before init, below CREATED, or when TabManager knows no tapp for the id, even
     * if a fragment is registered.
     */
    override fun setFragmentNew(tappId: Int, show: Boolean): Fragment? {
        if (!::fragmentManager.isInitialized) return null
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            Log.e(
                TAG, "setFragmentNew - Invalid host state.",
                LogData()
                    .add("stateIndex", activity.lifecycle.currentState.ordinal)
                    .add("tappId", tappId)
                    .add("show", show)
            )
            return null
        }
        var fragment: Fragment? = null
        // The fragment is resolved for the tappId argument.
        val innerTappId = tappId
        fragment = getFragmentNew(innerTappId)
        val tapp: Tab? = TabManager.INSTANCE.getTapp(innerTappId)
        if (tapp != null) {
            // These flags are set before createViewFragment so that a freshly created fragment
            // sees them. show decides whether the tapp loads on first display.
            tapp.isInjectHeader = true
            tappIds.put(tapp.getTappID(), 0)
            tapp.isLoadOnFirstShow = show
            if (fragment == null) fragment = TabManager.createViewFragment(
                fragmentManager,
                tapp,
                show
            )
        }
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out)
        if (fragment != null && tapp != null) {
            try {
                // if not added into fragmentManager
                if (!fragmentManager.getFragments().contains(fragment)) {
                    // When the registry already holds a fragment for this id and the resolved one
                    // is detached, it is reattached instead of being added a second time.
                    val oldFragment = fragmentsList[tapp.getTappID()]
                    if (oldFragment != null && fragment.isDetached) {
                        fragmentTransaction.attach(oldFragment)
                    } else {
                        fragmentTransaction.add(
                            fragmentContainerID,
                            fragment,
                            "" + tapp.getTappID()
                        )
                        // Below RESUMED the add is built but neither registered nor committed. A
                        // later call for the same id therefore finds no registry entry and asks
                        // TabManager again.
                        if (isActivityAtLeastResumed) fragmentsList.append(tapp.getTappID(), fragment)
                    }
                    if (isActivityAtLeastResumed) fragmentTransaction.commitNow()
                }
                // showFragment hides every other web or location fragment and pauses their web
                // views.
                if (show) {
                    // show first fragment
                    this.showFragment(fragment)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "setFragmentNew exception", LogData().add("tappId", innerTappId))
            }
            return fragment
        }
        return null
    }

    /**
     * Removes the location fragment registered at -200 and clears both location flags. With
     * selectFirstTab it reattaches the target if detached and shows the first tapp's fragment. It
     * returns the fragment for tappID, created through TabManager if it was not registered, and
     * uses fragmentManager without the init guard.
     */
    override fun closeChaynsLocationFragment(
        tappID: Int,
        selectFirstTab: Boolean
    ): Fragment? {
        var switchFragmentAfterClosing: Fragment? =
            getFragmentNew(tappID)

        val chaynsSite = getFragmentNew(-200)

        val tapp: Tab? = TabManager.INSTANCE.getTapp(tappID)
        if (tapp != null) {
            tapp.isInjectHeader = true
            tappIds.put(tapp.getTappID(), 0)
            tapp.isLoadOnFirstShow = true
            if (switchFragmentAfterClosing == null) switchFragmentAfterClosing = TabManager.createViewFragment(
                fragmentManager,
                tapp,
                true
            )
        }
        val fragmentTransaction = fragmentManager.beginTransaction()
        val slitteActivity = SlitteActivity.instance
        if (slitteActivity != null) {
            // With the out-animation enabled, the scale-down plays as the overlay is removed.
            // Otherwise the activity gets its end callback at once, since no animation will report
            // it.
            if (slitteActivity.showLocationOutAnimation) fragmentTransaction.setCustomAnimations(
                R.anim.no_anim,
                R.anim.chaynssite_scale_down
            ) else slitteActivity.onLocationAnimationOutEnd()
        }
        if (chaynsSite != null) {
            try {
                fragmentTransaction.remove(chaynsSite)
                // A detached target is attached only when the caller asked for tab selection;
                // otherwise it stays detached.
                if (switchFragmentAfterClosing!!.isDetached && selectFirstTab) fragmentTransaction.attach(
                    switchFragmentAfterClosing
                )
                if (isActivityAtLeastResumed) fragmentTransaction.commitNow()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(
                    TAG,
                    e,
                    "closeChaynsLocationFragment exception",
                    LogData().add("tappId", tappID)
                )
            }
            // The -200 entry is dropped even when the commit was skipped or threw, so later
            // lookups treat the overlay as gone.
            fragmentsList.delete(-200)
        }
        isShowLocation = false
        isChaynsLocationFragmentCreated = false
        val firstTappFragment = getFragmentById(SlitteApp.getFirstTappId())
        if (firstTappFragment != null && selectFirstTab) this.showFragment(firstTappFragment)
        val instance = TransparencyBarcodeScannerDialog.instance
        instance?.stashCameraPreview(false)
        return switchFragmentAfterClosing
    }

    /**
     * Shows or hides a location overlay. If tappId is registered as a sticky location, that
     * fragment is the overlay. The fragment it covers is the visible -200 overlay, or else the
     * current fragment. Otherwise the overlay is the -200 fragment. Targets that are not location
     * fragments are ignored.
     */
    override fun showHideChaynsLocationFragment(tappId: Int, show: Boolean) {
        //only handle chaynsLocationFragment
        isShowLocation = show
        var overlayFragment = getFragmentById(tappId)
        val currentFragment: Fragment?
        if (overlayFragment is ChaynsLocationFragment && overlayFragment.isStickyLocation) {
            //when fragment is sticky then the target is active fragment
            var areViews = getFragmentNew(-200)
            // Example: with a sticky overlay open and no visible -200 fragment, the current tab
            // fragment becomes the one to notify on show.
            if (areViews == null || !areViews.isVisible()) {
                areViews = this.currentFragment
            }
            currentFragment = areViews
        } else {
            //just open the regular site fragment
            overlayFragment = getFragmentNew(-200)
            currentFragment = this.currentFragment
        }
        //if target is null select the current one
        if (overlayFragment == null) {
            overlayFragment = currentFragment
        }
        var fragmentActivity: Activity? = null
        var isFragmentManagerEqual = false

        try {
            if (overlayFragment is ChaynsLocationFragment) {
                fragmentActivity = overlayFragment.getActivity()
                isFragmentManagerEqual =
                    overlayFragment.getParentFragmentManager() == fragmentManager
                // Pending asynchronous commits, such as the one in setChaynsLocationFragment, are
                // flushed first, so show and hide act on the real current state.
                overlayFragment.getParentFragmentManager().executePendingTransactions()
                val fragmentTransaction: FragmentTransaction =
                    overlayFragment.getParentFragmentManager().beginTransaction()
                if (show) {
                    // The page in the covered web fragment is told it is being left before the
                    // overlay hides it.
                    if (currentFragment is NewURLFragment) {
                        val webview = currentFragment.webView
                        webview?.chaynsWebView?.tappVisibilityChanged("onLeave")
                    }
                    fragmentTransaction.show(overlayFragment)
                    hideAllFragmentsExcept(fragmentTransaction, overlayFragment)
                    if (isActivityAtLeastResumed) fragmentTransaction.commitNow()
                    if (overlayFragment.isWebviewPaused) overlayFragment.onResume()
                    // Remembers the sticky tapp id, or -200 for the regular overlay. The hide
                    // branch reads it back below.
                    lastSelectedTappId =
                        if (overlayFragment.isStickyLocation) tappId else -200
                } else {
                    val slitteActivity = SlitteActivity.instance
                    if (overlayFragment.isVisible() && slitteActivity != null) slitteActivity.onLocationAnimationOutEnd()
                    // Hiding for the first tapp while the last selection was the david3_tappid
                    // resource value: the first tapp's fragment is attached and everything else,
                    // the overlay included, is hidden. The method then returns before the separate
                    // hide.
                    if (tappId == SlitteApp.getFirstTappId() && getFragmentById(SlitteApp.getFirstTappId()) is NewURLFragment) {
                        if (lastSelectedTappId == activity.getResources().getInteger(R.integer.david3_tappid)) {
                            // The non-null assertion holds because the check above just found a
                            // NewURLFragment under this id.
                            val selectedFragment =
                                getFragmentById(SlitteApp.getFirstTappId())!!
                            fragmentTransaction.attach(selectedFragment)
                            hideAllFragmentsExcept(fragmentTransaction, selectedFragment)
                            if (isActivityAtLeastResumed) fragmentTransaction.commitNow()
                            return
                        }
                    }
                    if (isActivityAtLeastResumed) fragmentTransaction.hide(overlayFragment)
                        .commitNow()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG,
                e,
                "showHideChaynsLocationFragment exception",
                LogData()
                    .add("tappId", tappId)
                    .add("show", show)
                    .add("fragmentActivity", fragmentActivity)
                    .add("currentActivity", activity)
                    .add("sameFragmentManager", isFragmentManagerEqual)
            )
        }
    }

    /**
     * Walks this manager's fragments even when the transaction came from an overlay's own parent
     * manager. Fragments that are already hidden are skipped.
     */
    private fun hideAllFragmentsExcept(
        fragmentTransaction: FragmentTransaction,
        selectedFragment: Fragment
    ) {
        for (f in fragmentManager.getFragments()) {
            if (f !== selectedFragment && !f.isHidden()) fragmentTransaction.hide(f)
        }
    }

    /**
     * Bundles flagged BUNDLE_STICKY_LOCATION go to the sticky path. Otherwise the first tapp's
     * fragment is brought back behind the overlay, and a new location fragment is built from the
     * bundle and added with a scale animation. Without the animation, the info center fragment is
     * detached instead.
     */
    override fun setChaynsLocationFragment(locationBundle: Bundle, show: Boolean): Fragment {
        return if (locationBundle.getBoolean(
                "BUNDLE_STICKY_LOCATION",
                false
            )
        ) setChaynsStickyLocationFragment(locationBundle, show) else {
            val firstTappFragment = getFragmentById(SlitteApp.getFirstTappId())
            if (firstTappFragment != null) {
                // runOnUiThread runs at once on the UI thread but posts from other threads. From a
                // background thread, showFragment can therefore run before the reattach.
                this.reattachFragment(firstTappFragment)
                this.showFragment(firstTappFragment)
            }
            val areaFragment: Fragment = createChaynsLocation(locationBundle)
            try {
                val fragmentTransaction = fragmentManager.beginTransaction()
                if (locationBundle.getBoolean("BUNDLE_SHOW_ANIMATION_IN", true)) {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.chaynssite_scale_up,
                        R.anim.chaynssite_scale_down
                    )
                } else this.hideInfoCenterFragment()
                // createChaynsLocation always instantiates a new fragment, so the add branch is
                // the one taken here.
                if (!areaFragment.isAdded) fragmentTransaction.add(
                    fragmentContainerID,
                    areaFragment
                )
                else fragmentTransaction.attach(areaFragment)
                // commit is asynchronous. The fragment is registered at -200 and returned before
                // the manager has actually added it.
                fragmentTransaction.commit()
                fragmentsList.append(-200, areaFragment)
                lastSelectedTappId = -200
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "setChaynsLocationFragment exception")
            }
            isChaynsLocationFragmentCreated = true
            areaFragment
        }
    }


    /**
     * Detaches the first tapp's fragment only when it is a NewURLFragment. The asynchronous commit
     * runs only while RESUMED, and an empty transaction is committed otherwise.
     */
    override fun hideInfoCenterFragment() {
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragment: Fragment? = getFragmentById(SlitteApp.getFirstTappId())
        if (fragment != null) {
            if (fragment is NewURLFragment) {
                try {
                    fragmentTransaction.detach(fragment)
                } catch (e: Exception) {
                    Log.w(TAG, "hideInfoCenterFragment: $e")
                }
            }
            if (isActivityAtLeastResumed) fragmentTransaction.commit()
        }
    }

    /**
     * Shows the sticky location fragment for the bundle's tappId, creating it if needed
     */
    override fun setChaynsStickyLocationFragment(locationBundle: Bundle, show: Boolean): Fragment {
        // A bundle without INTENT_FRAGMENT_TAPPID yields -1, and the fragment is then registered
        // under -1.
        val tappId = locationBundle.getInt("INTENT_FRAGMENT_TAPPID", -1)
        var sticker: Fragment? = null
        try {
            val fragmentTransaction: FragmentTransaction =
                fragmentManager.beginTransaction()

            //hide current fragment if sticky and new fragment are shown
            val currentFrag = currentFragment
            if (currentFrag is NewURLFragment && show) {
                fragmentTransaction.hide(currentFrag)
            }

            sticker = getFragmentById(tappId)

            // A new sticky fragment is added and registered under its tapp id. A registered one is
            // shown again, as in the else branch.
            if (sticker == null) {
                sticker = createChaynsLocation(locationBundle)
                if (!sticker.isAdded()) {
                    fragmentTransaction.add(fragmentContainerID, sticker)
                    fragmentsList.append(tappId, sticker)
                } else {
                    fragmentTransaction.show(sticker)
                    //animate in
                    val slitteActivity = SlitteActivity.instance
                    if (slitteActivity != null) {
                        slitteActivity.onLocationAnimationInStart()
                        slitteActivity.onLocationAnimationInEnd()
                    }
                }

                lastSelectedTappId = tappId
            } else {
                //when we open a "area51" page use the old fragment
                fragmentTransaction.show(sticker)
                // No transaction animation is set here, so the animate-in start and end callbacks
                // are called back to back.
                lastSelectedTappId = tappId
                //animate in
                val slitteActivity = SlitteActivity.instance
                if (slitteActivity != null) {
                    slitteActivity.onLocationAnimationInStart()
                    slitteActivity.onLocationAnimationInEnd()
                }
            }

            fragmentTransaction.commit()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setChaynsStickyLocationFragment exception")
        }
        // The non-null assertion holds unless an exception occurred before the fragment was looked
        // up or created.
        return sticker!!
    }

    /**
     * shows existing fragment
     */
    override fun reattachFragment(currentFragment: Fragment) {
        try {
            activity.runOnUiThread(Runnable {
                val transaction: FragmentTransaction =
                    currentFragment.getParentFragmentManager().beginTransaction()
                val oldFragment: Fragment? = getFragmentById(
                    activity.getResources().getInteger(R.integer.david3_tappid)
                )
                if (currentFragment.isDetached()) {
                    transaction.attach(currentFragment)
                }
                transaction.show(currentFragment)
                if (oldFragment is ChaynsLocationFragment) {
                    transaction.hide(oldFragment)
                }
                if (isActivityAtLeastResumed) transaction.commitNow()
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "reattachFragment exception")
        }
    }

    /**
     * Does nothing unless the current fragment is a location fragment. It then detaches the given
     * fragment and shows the location fragment registered under the david3_tappid resource value,
     * if there is one.
     */
    override fun detachFragment(fragment: Fragment) {
        if (this.chaynsLocationFragment != null) {
            try {
                activity.runOnUiThread(Runnable {
                    val fragmentTransaction: FragmentTransaction =
                        fragmentManager.beginTransaction()
                    val oldFragment: Fragment? = getFragmentById(
                        activity.getResources().getInteger(R.integer.david3_tappid)
                    )
                    if (!fragment.isDetached()) {
                        fragmentTransaction.detach(fragment)
                    }
                    if (oldFragment is ChaynsLocationFragment) {
                        fragmentTransaction.show(oldFragment)
                    }
                    if (isActivityAtLeastResumed) fragmentTransaction.commitNow()
                })
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "detachFragment exception")
            }
        }
    }

    /**
     * Tells all fragments to switch colors
     */
    override fun setFragmentsColorMode() {
        try {
            for (i in 0 until fragmentsList.size()) {
                val f = fragmentsList.valueAt(i)
                if (f is NewURLFragment) {
                    f.reloadColormode()
                } else if (f is IntercomThreadFragment) {
                    f.reloadColorMode()
                } else if (f is ChaynsLocationFragment) {
                    //todo reset css var
                    f.reloadColormode()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setFragmentsColorMode exception")
        }
    }

    /**
     * Shows the target and hides every other NewURLFragment or ChaynsLocationFragment in the
     * activity's manager, pausing hidden web views first. Each commit goes through that fragment's
     * own parent manager, and fragments of other types are left untouched.
     */
    override fun showFragment(fragment: Fragment) {
        var fragmentActivity: Activity? = null
        var isFragmentManagerEqual = false
        try {
            for (f in fragmentManager.getFragments()) {
                if (f is NewURLFragment || f is ChaynsLocationFragment) {
                    fragmentActivity = f.activity
                    val manager = f.parentFragmentManager
                    isFragmentManagerEqual = manager == fragmentManager

                    val parentFragmentManager = f.parentFragmentManager
                    if (f == fragment) {
                        // The show is committed asynchronously, while the hides below use
                        // commitNow, so the hides take effect first.
                        if (isActivityAtLeastResumed) parentFragmentManager.beginTransaction()
                            .show(f).commit()
                    } else {
                        if (f is NewURLFragment) {
                            val webview = f.webView
                            if (webview != null) {
                                webview.onPause()
                            }
                        }
                        if (isActivityAtLeastResumed) parentFragmentManager.beginTransaction()
                            .hide(f).commitNow()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG,
                e,
                "showFragment exception",
                LogData()
                    .add("currentActivity", activity)
                    .add("fragmentActivity", fragmentActivity)
                    .add("sameFragmentManager", isFragmentManagerEqual)
            )
        }

        // The tapp id comes from the registry key, else from the numeric tag set by
        // setFragmentNew, else -1. Example: a fragment tagged "42" but not registered gives 42. A
        // hide call never calls back into showFragment, so this does not recurse.
        if (isShowLocation) {
            val index = fragmentsList.indexOfValue(fragment)
            val tappId = if (index >= 0) fragmentsList.keyAt(index) else fragment.tag?.toIntOrNull() ?: -1
            this.showHideChaynsLocationFragment(tappId, false)
        }
    }

    /**
     * Going through the manager's FragmentFactory builds the instance the same way the manager
     * rebuilds it on restore. Each call returns a new fragment with the bundle as its arguments.
     */
    override fun createChaynsLocation(locationBundle: Bundle): Fragment {
        val fragment: Fragment? = fragmentManager.getFragmentFactory().instantiate(
            activity.classLoader, ChaynsLocationFragment::class.java.getName()
        )
        fragment!!.setArguments(locationBundle)
        return fragment
    }

    /**
     * Looks only at the registry, never at manager tags.
     */
    override fun getFragmentNew(tappId: Int): Fragment? {
        return getFragmentById(tappId)
    }

    override fun getFragmentById(tappId: Int): Fragment? {
        return fragmentsList.get(tappId)
    }

    /**
     * Removes every fragment the manager holds, registered or not, and then resets the registry.
     */
    override fun clearAllFragments() {
        fragmentManager.getFragments()
        for (f in fragmentManager.getFragments()) {
            if (f != null) removeFragment(f)
        }
        fragmentManager.getFragments()
        fragmentsList = SparseArray()
    }

    /**
     * An unknown id removes nothing from the manager but still clears both maps.
     */
    override fun removeFragment(tappID: Int) {
        val f = fragmentsList[tappID]
        if (f != null) removeFragment(f)
        fragmentsList.remove(tappID)
        tappIds.delete(tappID)
    }

    override fun clearNavigationManager() {
        super.onDestroy()
    }

    /**
     * Removal is committed only while the manager is alive and the activity is RESUMED. Web view
     * callbacks are removed in every case, even when the fragment stays attached.
     */
    private fun removeFragment(fragment: Fragment) {
        if (!fragmentManager.isDestroyed) {
            try {
                val fragmentTransaction =
                    fragmentManager.beginTransaction()
                if (isActivityAtLeastResumed) fragmentTransaction.remove(fragment).commitNow()
                fragmentManager.getFragments().remove(fragment)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "removeFragment exception")
            }
        }

        if (fragment is NewURLFragment) {
            val nativeWebView = fragment.webView
            if (nativeWebView != null) {
                nativeWebView.chaynsWebView?.removeCallbacks()
            }
        } else if (fragment is ChaynsLocationFragment) {
            val areaWebView = fragment.webView
            if (areaWebView != null) areaWebView.chaynsWebView?.removeCallbacks()
        }
    }

    /**
     * After this, the next getINSTANCE call builds a fresh manager with an empty registry that
     * needs init again.
     */
    fun clearInstance() {
        INSTANCE = null
    }

    companion object {
        private val TAG: String = NormalNavigationManager::class.java.getName()

        /**
         * Volatile makes a write from one thread visible to readers on others. The JvmName keeps
         * the Java getter from clashing with getINSTANCE.
         */
        @Volatile
        @get:JvmName("instanceOrNull")
        var INSTANCE: NormalNavigationManager? = null
            private set


        /**
         * Synchronized on the companion, so concurrent first calls cannot create two managers.
         */
        @JvmStatic
        @Synchronized
        fun getINSTANCE(): NormalNavigationManager {
            if (INSTANCE == null) {
                INSTANCE = NormalNavigationManager()
            }
            return INSTANCE!!
        }
    }
}
