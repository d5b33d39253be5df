/*
 * Puts a content view built by a subclass inside a SwipeRefreshLayout. Each constructor first asks
 * the matching abstract factory for that view, and only then calls init, because init reads
 * refreshView. init makes the view fill the layout, adds it as the only child and picks the
 * spinner colours. The colours come from ColorManager: the chaynsID icon colour when the tab says
 * so, otherwise the pull-to-refresh colour.
 */
package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.data.model.Tab

abstract class BaseSwipeToRefresh<T : View, S : View?, K: View?, Z: View?, Y> : SwipeRefreshLayout {

  /**
   * Set once by whichever constructor runs, and it cannot be reassigned from outside the class.
   */
  var refreshView: T
    private set

  constructor(context: Context) : super(context){
    refreshView = createRefreshableView(context)
    init(false)
  }

  constructor(context: Context, view: S, secondView: K, thirdView: Z, callBridge: Y, tab: Tab?) : super(context) {
    refreshView = createRefreshableView(context, view, secondView, thirdView, callBridge, tab)
    // A null tab yields false here, so the default pull-to-refresh colours are used.
    init(tab?.isChaynsIdTapp() == true)
  }

  constructor(
    context: Context,
    attrs: AttributeSet? = null
  ) : super(context, attrs) {
    refreshView = createRefreshableView(context, attrs)
    init(false)
  }

  private fun init(isChaynsIdTapp: Boolean) {
    refreshView.layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )

    // The content view is added before the spinner colours are set.
    setChildrenDrawingOrderEnabled(false)
    addView(refreshView)

    setColorSchemeColors(if(isChaynsIdTapp) ColorManager.getINSTANCE().chaynsIDIcon else ColorManager.getINSTANCE().pullToRefresh)
  }

  protected abstract fun createRefreshableView(context: Context): T
  protected abstract fun createRefreshableView(context: Context, attrs: AttributeSet?): T
  protected abstract fun createRefreshableView(context: Context, view: S, secondView: K, thirdView: Z, callBridge: Y, tab: Tab?): T
  protected abstract fun createRefreshableView(context: Context, view: S, tab: Tab?) : T
}
