package com.Renrivo.android.slitte

import android.os.Bundle
import android.view.View
import com.Renrivo.android.slitte.fragments.NewURLFragment

/**
 * An activity that shows one tapp page (NewURLFragment) on its own. Its results (a file picked for
 * the page's upload, a snackbar) go to that page.
 */
open class BaseFragmentWebActivity : BaseFragmentActivity(), BaseFragmentActivity.IActivityResult {

    protected var urlFragment: NewURLFragment? = null

    override val snackbarContainer: View?
        get() = findViewById(android.R.id.content)

    override val fileUploadServer: String?
        get() = urlFragment?.webView?.chaynsWebView?.fileUploadServerUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityResultInterface(this)
    }
}
