package com.Renrivo.android.slitte

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.AppCacheManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.SubTappManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

public class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {
  private var alAllTabs: ArrayList<TabGroup>? = null

  private var nListViewAdapter: NLevelAdapter? = null

  private var bottomTabs: ArrayList<Tab>? = null

  private var currentBottomTabs: ArrayList<Tab>? = null

  private var lastTapps: ArrayList<Int>? = null

  private var pushTabId: Int = 0

  private var pushUrl: String? = null

  private var pushUrlParam: String? = null

  private var defaultIconStyle: SetBottomTappsCall.IconStyle? = null

  fun loadTabs(init: Boolean) {
    alAllTabs = TabManager.getINSTANCE().getTabGroups()
    // Throws if getTabGroups returns null.
    TabManager.getINSTANCE().setTabItems(alAllTabs!!)
    // The side menu list is only built when an extended menu tab exists and the advanced side menu
    // preference is on.
    if (PageManager.getInstance().getExtendedMenuTab() != null && Preferences.getPreference(this,
          "PREF_ENABLE_ADVANCED_SIDE_MENU", false)) {
      runOnUiThread(Runnable {
        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this@SlitteActivity, alAllTabs!!, tabsListView, inflater, init)
      })
    }
  }

  fun removeFragment(tappId: Int) {
    if (navigationManager.getFragmentById(tappId) != null) {
      val currentFragment: Fragment? = navigationManager.getCurrentFragment()
      val fragment: Fragment? = navigationManager.getFragmentById(tappId)
      // The first tapp is selected before removal, so the removed fragment is never left as the
      // current one.
      if (currentFragment == fragment) {
        selectFirstTapp()
      }
      runOnUiThread(Runnable {
        // The web view is cleared before its fragment is removed.
        if (fragment is NewURLFragment) {
          val webView: ChaynsWebView? = (fragment as NewURLFragment).getWebView()
          if (webView != null) {
            clearWebView(webView as WebView)
          }
        }
        // The fragment is also dropped from history so back navigation cannot return to it.
        navigationManager.removeFragment(tappId)
        removeFromHistory(tappId)
      })
    }
  }

  fun selectFirstTapp() {
    onSelectTabEvent(OnSelectTapEvent(SlitteApp.getFirstTappId(), null, OnSelectTapEvent.TapEventType.FIRSTTAPP,
        false))
  }

  private final suspend fun tabsChangedTask(_event: OnTabsChangedEvent) {
    SubTappManager.getINSTANCE().checkSubTapps()
    AppCacheManager.getINSTANCE(instance).checkCache()
    val tabs: ArrayList<TabGroup> = TabManager.getINSTANCE().getTabGroups()
    // An empty tab list is passed on as null.
    postTabsChangedTask(if (tabs.size == 0) null else tabs, _event)
  }

  private final suspend fun postTabsChangedTask(tabs: List<TabGroup>?, _event: OnTabsChangedEvent) {
    // The block runs on the main thread because it updates views.
    withContext(Dispatchers.Main) {
      postTabsChangedTaskBlock(tabs, _event)
    }
  }

  fun setBottomNavigationItems(tapps: ArrayList<Tapp>, selectedTapp: Int,
      iconStyle: SetBottomTappsCall.IconStyle?) {
    updateFragmentBottomMargin()
    runOnUiThread(Runnable { rlBottomNavigationView.setVisibility(View.VISIBLE) })
    // With forced login and no logged-in user, the bar stays visible but empty, and the tapps are
    // not saved to preferences.
    if (SettingsManager.getINSTANCE(this).isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
      bottomNavigationView.getMenu().clear()
      return
    }
    bottomTabs = ArrayList<Tab>()
    for (tapp: Tapp in tapps) {
      bottomTabs?.add(Tab(tapp))
    }
    defaultIconStyle = iconStyle
    runOnUiThread(Runnable {
      if (currentBottomTabs != null) {
        // The menu is not rebuilt when checkArrayLists reports that the new tabs match the ones
        // already shown, so an identical update keeps the current selection and badges.
        if (currentBottomTabs!!.size > 0 && checkArrayLists(currentBottomTabs, bottomTabs)) {
          return@Runnable
        }
      }
      val maxTabs: Int = bottomNavigationView.getMaxItemCount()
      // This is recorded before clearing, so the next call compares against this list even if some
      // of its tabs end up not being shown.
      currentBottomTabs = bottomTabs
      bottomNavigationView.getMenu().clear()
      if (bottomNavigationView.getMenu().size() < maxTabs && bottomTabs != null) {
        for (i: Int in bottomTabs!!.indices) {
          val tab: Tab = bottomTabs!![i]
          // EXCLUSIVE tabs never get a bottom bar entry.
          if (tab.getLayoutOptions().getViewMode() === LayoutOptions.ViewModes.EXCLUSIVE) {
            continue
          }
          // Once the bar holds maxTabs items, the remaining tabs are skipped.
          if (bottomNavigationView.getMenu().size() >= maxTabs) {
            continue
          }
          // A tapp id already in the menu is added only once; the first tab with that id wins.
          if (bottomNavigationView.getMenu().findItem(tab.getTappID()) != null) {
            continue
          }
          // A tab without an icon falls back to "fa-plus".
          val icon: String = tab.getIcon() ?: "fa-plus"
          val drawable: Drawable = BitmapDrawable(resources, iconAsBitmap(icon, false, false,
              if (iconStyle != null) Iconify.FAIconStyle.fromInt(iconStyle.ordinal) else null))
          val item: MenuItem? = bottomNavigationView.getMenu()
              .add(Menu.NONE, tab.getTappID(), i, tab.getText())
          item?.setIcon(drawable)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
          val itemView: MenuItem? = bottomNavigationView.getMenu().findItem(tab.getTappID())
          val bottomNavigationMenuView = bottomNavigationView.getChildAt(0) as? BottomNavigationMenuView
          val bottomNavigationItemView =
            bottomNavigationMenuView?.getChildAt(i) as? BottomNavigationItemView
          if (bottomNavigationItemView != null) {
            if (!TextUtils.isEmpty(tab.getSuffix()?.getText()?.getValue())) {
              // Only suffix type 1 shows a badge; any other type, or empty suffix text, removes an
              // existing badge.
              if (tab.getSuffix()?.getType() == 1) {
                // An existing badge layout is reused so repeated updates never stack a second
                // badge.
                var badgeLayout: View? = bottomNavigationItemView.findViewById(R.id.rlBadge)
                if (badgeLayout == null) {
                  badgeLayout = inflater.inflate(R.layout.badge_layout, bottomNavigationItemView,
                      false)
                  bottomNavigationItemView.addView(badgeLayout)
                }
                val badge: TextView? = badgeLayout?.findViewById<TextView?>(R.id.badge)
                if (badge != null) {
                  badge.setText(tab.getSuffix().getText().getValue())
                  badge.setVisibility(View.VISIBLE)
                }
              } else {
                bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(
                      R.id.rlBadge))
              }
            } else {
              bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(
                    R.id.rlBadge))
            }
          }
          // The tapp id is stored as the condensed title so later loops can map a menu item back
          // to its tab by parsing it with toInt().
          itemView?.setTitleCondensed(tab.getTappID().toString())
          val iconUrl: String? = tab.getIconUrl()
          val iconBase64: String? = tab.getIconBase64()
          // A base64 icon takes precedence over an icon URL; with neither, the item's icon is
          // reset. The change is posted 100 ms later, so it runs after this runnable has finished
          // building the menu.
          if (StaticMethods.isBase64(iconBase64)) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
              setBottomMenuItemBase64(iconBase64, i)
            }, 100)
          } else if (URLUtil.isValidUrl(iconUrl)) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
              setBottomMenuItemUrl(iconUrl, i)
            }, 100)
          } else {
            Handler(Looper.getMainLooper()).postDelayed(Runnable { resetBottomMenuItemIcon(i) },
                100)
          }
        }
      } else {
        if ((if(bottomTabs != null) bottomTabs!!.size else 0) > 0) {
          for (t: Tab in bottomTabs!!) {
            for (o: Int in 0 until bottomNavigationView.getMenu().size()) {
              val bottomNavigationMenuView =
                bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
              val bottomNavigationItemView =
                bottomNavigationMenuView.getChildAt(o) as BottomNavigationItemView
              val menuItem: MenuItem? = bottomNavigationView.getMenu().getItem(o)
              if (menuItem != null && menuItem.getTitleCondensed() != null) {
                if (t.getTappID() == menuItem.getTitleCondensed().toString().toInt()) {
                  if (t.getSuffix() != null && !TextUtils.isEmpty(t.getSuffix().getText().getValue())) {
                    if (t.getSuffix()!!.getType() == 1) {
                      var badgeLayout: View? =
                        bottomNavigationItemView.findViewById(R.id.rlBadge)
                      if (badgeLayout == null) {
                        badgeLayout = inflater.inflate(R.layout.badge_layout,
                            bottomNavigationItemView, false)
                        bottomNavigationItemView.addView(badgeLayout)
                      }
                      val badge: TextView? = badgeLayout?.findViewById<TextView?>(R.id.badge)
                      if (badge != null) {
                        badge.setText(t.getSuffix().getText().getValue())
                        badge.setVisibility(View.VISIBLE)
                      }
                    } else {
                      bottomNavigationItemView.removeView(
                          bottomNavigationItemView.findViewById(R.id.rlBadge))
                    }
                  } else {
                    bottomNavigationItemView.removeView(
                        bottomNavigationItemView.findViewById(R.id.rlBadge))
                  }
                }
              }
            }
          }
          if ((if(lastTapps != null) lastTapps!!.size else 0) > 0) {
            // The last entry in lastTapps is the tapp to mark as checked.
            val targetItemId: Int = lastTapps!![lastTapps!!.size - 1]
            for (k: Int in 0 until bottomNavigationView.getMenu().size()) {
              val menuItem: MenuItem = bottomNavigationView.getMenu().getItem(k)
              if (menuItem.getTitleCondensed() == null) {
                continue
              }
              if (targetItemId == menuItem.getTitleCondensed().toString().toInt()) {
                bottomNavigationView.getMenu().setGroupCheckable(0, true, true)
                menuItem.setChecked(true)
                return@Runnable
              }
            }
          }
        }
      }
    })
    // This runs on the calling thread and may finish before the menu runnable above has run.
    saveBottomTappsPref(tapps, selectedTapp, iconStyle)
    // A pending push URL selects its tapp through JavaScript instead of selectedTapp.
    if (!TextUtils.isEmpty(pushUrl)) {
      if (LoginManager.getInstance().getCurrentToken() != null) {
        try {
          val chaynsLocationFragment: ChaynsLocationFragment? =
            navigationManager.getChaynsLocationFragment()
          if (chaynsLocationFragment != null &&
            chaynsLocationFragment.getWebView() != null) {
            // The parameter is quoted as a JS string literal so it cannot break out of the script
            val js: String = String.format("window.chayns.selectTapp({\"id\":%d}, %s)",
                pushTabId, JSONObject.quote(pushUrlParam.toString()))
            runOnUiThread(Runnable {
              // The fragment is looked up again on the UI thread because it may have changed since
              // the check above.
              val cLFragment: ChaynsLocationFragment? =
                navigationManager.getChaynsLocationFragment()
              if (cLFragment != null) {
                val webView: ChaynsLocationWebView? = cLFragment.getWebView()
                webView?.evaluateJavascript(js, null)
              }
            })
          }
        } catch (e: Exception) {
          Log.e(TAG, e, "setBottomNavigationItems: String.format")
        }
      }
      // Cleared even when there is no token or no location fragment, so a push selection is
      // attempted at most once.
      pushUrl = null
    } else {
      setSelectedTabItem(selectedTapp)
      TabManager.getINSTANCE().setCurrentTappId(selectedTapp)
    }
    // Posted after the menu runnable, so padding and colour apply to the rebuilt items.
    runOnUiThread(Runnable {
      adjustBottomTabsPadding()
      setBottomNavigationBarColor()
    })
  }

  private fun clearBottomViewSelection() {
    // Returns without changes if the first child is not a BottomNavigationMenuView.
    val bottomNavigationMenuView: BottomNavigationMenuView =
      bottomNavigationView.getChildAt(0) as? BottomNavigationMenuView ?: return
    val count: Int = bottomNavigationMenuView.getChildCount()
    for (i: Int in 0 until count) {
      val itemView: BottomNavigationItemView =
        bottomNavigationMenuView.getChildAt(i) as BottomNavigationItemView
      val activeBackground: View? = itemView.findViewById(R.id.bnv_menuitem_bg)
      if (activeBackground != null) {
        // The animation is cleared before hiding, so a running highlight animation cannot show the
        // background again.
        activeBackground.animation = null
        activeBackground.visibility = View.GONE
      }
    }
  }

  /**
   * Returns the index in bottomTabs of the tab whose id equals the item's condensed title. That
   * index also counts tabs left out of the menu. Returns -1 for a null item, no tabs, or no match.
   */
  private fun getMenuItemPosition(item: MenuItem?): Int {
    if ((if(bottomTabs != null) bottomTabs!!.size else 0) > 0 && item != null) {
      var pos: Int = 0
      for (t: Tab in bottomTabs!!) {
        if (t.getTappID() == item.getTitleCondensed().toString().toInt()) {
          return pos
        }
        pos++
      }
    }
    return -1
  }
}
