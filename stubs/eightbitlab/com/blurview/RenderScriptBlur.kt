// Stand-in for the BlurView library's blur algorithm (eightbitlab.com.blurview); see BlurView.
package eightbitlab.com.blurview

import android.content.Context

class RenderScriptBlur(context: Context)
