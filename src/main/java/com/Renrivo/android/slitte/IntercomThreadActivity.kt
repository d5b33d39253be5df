package com.Renrivo.android.slitte

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment

/**
 * Shows one intercom thread (IntercomThreadFragment) over the main screen. It is started with the
 * thread's bundle in the extra INTERCOM_BUNDLE; a running instance gets further bundles by
 * setBundle.
 */
class IntercomThreadActivity : BaseFragmentActivity() {

    /** true while the activity is in the foreground */
    var isShown = false
        private set

    private var fragment: IntercomThreadFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_intercom_thread)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                fragment?.onBack() ?: resumeToMain()
            }
        })
        intent?.getBundleExtra(INTENT_BUNDLE)?.let { setBundle(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        isShown = true
    }

    override fun onPause() {
        isShown = false
        super.onPause()
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    /** shows the thread of [bundle]: the first one creates the fragment, later ones update it */
    fun setBundle(bundle: Bundle) {
        val current = fragment
        if (current == null) {
            val created = IntercomThreadFragment().apply { arguments = bundle }
            fragment = created
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, created).commit()
        } else {
            current.updateContentView(bundle)
            current.updateHeader(bundle)
        }
    }

    /** reloads the thread's page if the login token changed meanwhile */
    fun reloadToken() {
        (fragment?.newUrlFragment as? NewURLFragment)?.checkReloadOnRenewToken()
    }

    /** goes back to the main screen and closes the thread */
    fun resumeToMain() {
        val intent = Intent(this, SlitteActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("RESUME_FROM_THREADS", true)
        startActivity(intent)
        finish()
    }

    companion object {
        private const val INTENT_BUNDLE = "INTERCOM_BUNDLE"

        @get:JvmName("currentInstance")
        var instance: IntercomThreadActivity? = null
            private set

        fun getInstance(): IntercomThreadActivity? = instance
    }
}
