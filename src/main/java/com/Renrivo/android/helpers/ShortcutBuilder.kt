/*
 * Creates Android launcher shortcuts that open a tapp through a "chayns-<site id>://selectTapp"
 * URI, and keeps the app's pinned and dynamic shortcuts in line with the current tabs. For a tab
 * shortcut, createShortcut composes an icon in an IO coroutine with createTappBitmapReverse, or
 * loads one with Coil when an image URL is given, and then hands it to createShortcutIntent, which
 * asks ShortcutManager to pin a ShortcutInfo keyed by the tapp id. The explicit overload validates
 * its input, builds the intent with createIntent and pins it through executeCreateShortcut under a
 * random id. checkPinnedShortcuts enables or disables pinned shortcuts by their tapp id query
 * parameter, and createAppFlag rebuilds the dynamic shortcut list from favorites and the existing
 * entries. No state is kept here; every path reads SlitteApp.appContext, and several of them
 * dereference it with !!.
 */
package com.Renrivo.android.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.graphics.drawable.toBitmap

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.util.TextStrings
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.util.UUID

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Singleton with no fields besides constants; NewApi lint is suppressed for the whole object, so
 * API-level checks on the ShortcutManager and ShortcutInfo calls are not reported here.
 */
@SuppressLint("NewApi")
object ShortcutBuilder {

    /**
     * Log tag used for the exception report in createShortcutIntent.
     */
    private val TAG = "ShortcutBuilder"

    private const val QR_SCANNER_ID = "sc_scan_qr"

    /**
     * Runs createShortcut with _onlyApp true: no tapp bitmap is drawn, and createShortcutIntent
     * receives a null icon and a null tab, so it shows the not-supported toast when pinning is
     * unavailable and otherwise returns before a ShortcutInfo is built.
     */
    fun createAppShortcut() {
        createShortcut(null, null, true)
    }

    @JvmOverloads
    fun createShortcut(_tab: Tab?, _imageURL: String? = null) {
        createShortcut(_tab, _imageURL, false)
    }

    /**
     * Nothing happens unless a tab is given or _onlyApp is set; the work runs in a new
     * CoroutineScope on Dispatchers.IO that is not tied to any lifecycle, so the caller returns at
     * once.
     */
    private fun createShortcut(_tab: Tab?, _imageURL: String?, _onlyApp: Boolean) {
        if (_tab != null || _onlyApp) {
            CoroutineScope(Dispatchers.IO).launch {
                // Starts as the composed tapp icon, or null; the Coil callbacks either keep it as
                // the fallback or overwrite it with the loaded image.
                var tappBitmapReverse: Bitmap? = null
                if (!_onlyApp && _tab != null) {
                    tappBitmapReverse = createTappBitmapReverse(_tab.icon, null)
                }
                if (_imageURL != null) {
                    try {
                        // The request size comes from the shortcut_width and shortcut_height
                        // resources passed through StaticMethods.dpToPx; allowConversionToBitmap
                        // makes the toBitmap call in onSuccess possible.
                        val requestBuilder = ImageRequest.Builder(SlitteApp.appContext!!)
                            .data(_imageURL)
                            .allowConversionToBitmap(true).size(
                                StaticMethods.dpToPx(
                                    SlitteApp.appContext!!.resources.getDimensionPixelSize(
                                        R.dimen.shortcut_width
                                    )
                                ),
                                StaticMethods.dpToPx(
                                    SlitteApp.appContext!!.resources.getDimensionPixelSize(
                                        R.dimen.shortcut_height
                                    )
                                )
                            )
                            .target(
                                object : Target {
                                    override fun onStart(placeholder: Drawable?) {}

                                    // On a failed load the composed tapp bitmap is used; if that
                                    // is also null, createShortcutIntent drops a tab shortcut
                                    // silently.
                                    override fun onError(error: Drawable?) {
                                        createShortcutIntent(
                                            tappBitmapReverse,
                                            _tab,
                                            _onlyApp
                                        )
                                    }

                                    override fun onSuccess(result: Drawable) {
                                        // The loaded image wins over the composed icon.
                                        tappBitmapReverse = result.toBitmap()
                                        createShortcutIntent(
                                            tappBitmapReverse,
                                            _tab,
                                            _onlyApp
                                        )
                                    }
                                }
                            ).build()
                        // enqueue is asynchronous and the Target callbacks run later, outside this
                        // coroutine; the surrounding try catches only errors from building or
                        // enqueueing, while load failures arrive in onError.
                        Coil.imageLoader(SlitteApp.appContext!!).enqueue(requestBuilder)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Without a URL, the composed bitmap goes straight to the pin request.
                    createShortcutIntent(
                        tappBitmapReverse,
                        _tab,
                        _onlyApp
                    )
                }
            }
        }
    }

    /**
     * A null icon or an empty name throws IllegalArgumentException before any intent exists; the
     * Boolean from executeCreateShortcut is discarded, so callers cannot tell whether pinning was
     * unsupported.
     */
    fun createShortcut(siteId: String?, tappId: Int?, target: Uri?, icon: Bitmap?, name: String?) {
        if (icon == null) {
            throw IllegalArgumentException("Icon is required")
        }
        if (name.isNullOrEmpty()) {
            throw IllegalArgumentException("Name is required")
        }

        val intent = createIntent(siteId, tappId, target)

        executeCreateShortcut(SlitteApp.appContext, intent, icon, name)
    }

    /**
     *
     * @param siteId the site to redirect to
     * @param tappId the ID of the tapp to redirect to
     * @param target a target inside of the tapp to redirect to
     * @return the created Intent
     */
    fun createIntent(siteId: String?, tappId: Int?, target: Uri?): Intent {
        val context = SlitteApp.appContext

        // Each parameter travels twice: in the data URI built by getIntentUriString and as an
        // intent extra below.
        val uriRawString = getIntentUriString(siteId, tappId, target)
        val uri = Uri.parse(uriRawString)
        val intent =
            Intent(context, SlitteSplashScreenActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = uri

                if (siteId != null) {
                    putExtra("CHAYNS_INTENT_EXTRA_SITEID", siteId)
                }

                if (tappId != null) {
                    putExtra("CHAYNS_INTENT_EXTRA_TAPPID", tappId)
                }

                if (target != null) {
                    val encodedTarget = Uri.encode(target.toString())
                    putExtra("CHAYNS_INTENT_EXTRA_TARGETURI", encodedTarget)
                }
            }
        return intent
    }

    private fun getIntentUriString(siteId: String?, tappId: Int?, targetUri: Uri?): String {
        // The scheme uses the app's own site id from SlitteApp, while the siteId argument only
        // goes into the query.
        val baseUri = "chayns-${SlitteApp.getSiteID()}://selectTapp"

        val paramList = mutableListOf<String>()
        if (siteId != null) {
            paramList.add("siteId=$siteId")
        }
        if (tappId != null) {
            paramList.add("tappId=$tappId")
        }
        if (targetUri != null) {
            val encodedTarget =
                Uri.encode(targetUri.toString())
            paramList.add("targetUri=$encodedTarget")
        }

        val paramBuilder = StringBuilder()
        // Every parameter is prefixed with '&', then the first '&' is swapped for '?': siteId
        // "77-1" and tappId 5 give "&siteId=77-1&tappId=5" and then "?siteId=77-1&tappId=5"; with
        // no parameters the base URI is returned bare.
        paramList.forEach { paramBuilder.append("&$it") }
        if (paramBuilder.isNotEmpty()) {
            paramBuilder.deleteCharAt(0)
            paramBuilder.insert(0, '?')
        }

        return baseUri + paramBuilder
    }

    /**
     * Creates a pinned shortcut
     * */
    private fun executeCreateShortcut(context: Context?, shortcutIntent: Intent, icon: Bitmap?, name: String): Boolean {

        // Both flags are added to the caller's Intent object itself; NEW_TASK lets the launcher
        // start it outside an existing task, and CLEAR_TOP removes activities above an existing
        // instance of the target.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // A fresh UUID per call means repeated requests for the same destination yield separate
        // shortcuts, unlike createShortcutIntent, which reuses the tapp id.
        val shortcutId = UUID.randomUUID().toString()

        // Throws NullPointerException when no context is passed; a missing ShortcutManager yields
        // false.
        val shortcutManager = context!!.getSystemService(ShortcutManager::class.java)
        if (shortcutManager == null) {
            // pinned shortcuts are not supported
            return false
        }

        val shortcutInfo = ShortcutInfo.Builder(context, shortcutId)
            .setShortLabel(name)
            .setIcon(Icon.createWithBitmap(icon))
            .setIntent(shortcutIntent)
            .build()

        // the shortcut will be automatically created, when the user accepted the dialog
        shortcutManager.requestPinShortcut(shortcutInfo, null)
        // True only means the request was issued; the user can still decline, and
        // isRequestPinShortcutSupported is not checked on this path.
        return true
    }

    internal fun createShortcutIntent(_icon: Bitmap?, _tab: Tab?, _onlyApp: Boolean) {
        // A missing icon ends a tab shortcut without feedback; only the app-only path continues
        // with a null icon.
        if (_icon == null && !_onlyApp) {
            return
        }
        try {
            val context = SlitteApp.appContext!!

            // One trailing '*' is removed from the tab text: "News*" becomes "News" and "A**"
            // becomes "A*"; without a tab the location_name string is used.
            val shortLabel = if (_tab != null) {
                val text = _tab.text
                if (text != null && text.endsWith("*")) {
                    text.substring(0, text.length - 1)
                } else {
                    text
                }
            } else {
                context.resources.getString(R.string.location_name)
            }


            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported) {
                // Posted to the main looper because this runs on an IO coroutine or in a Coil
                // callback, and a Toast needs a Looper thread.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                            context,
                            TextStrings.Shortcuts.shortcutsNotSupportedToast,
                            Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }

            // A tab without text has no label, so no request is made.
            if (_tab == null || shortLabel == null) {
                return
            }

            // Uses the capitalized "TappID" query key; checkPinnedShortcuts accepts both this key
            // and the "tappId" key from getIntentUriString.
            val uri =
                    "chayns-${SlitteApp.getSiteID()}://selectTapp?TappID=${_tab.tappID}"

            // The shortcut id is the tapp id, so a repeat request for the same tapp reuses that
            // id; the long label is always the location name.
            val shortcutInfo =
                    ShortcutInfo.Builder(context, _tab.tappID.toString())
                            .setShortLabel(shortLabel)
                            .setLongLabel(context.resources.getString(R.string.location_name))
                            .setIcon(Icon.createWithBitmap(_icon))
                            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                            .build()

            // the shortcut will be automatically created, when the user accepted the dialog
            shortcutManager.requestPinShortcut(shortcutInfo, null)
        } catch (e: Exception) {
            // Any failure, including a null appContext hit by !!, is printed and logged with the
            // tapp id, or with "_tab" set to "null".
            e.printStackTrace()
            Log.e(
                    TAG, e, "Shortcut exception", LogData().apply {
                if (_tab != null) {
                    add("tappId", _tab.tappID)
                } else {
                    add("_tab", "null")
                }
            }
            )
        }
    }

    private fun showShortcutCreatedToast(context: Context, tab: Tab?) {
        Toast.makeText(
                context,
                TextStrings.Shortcuts.getShortcutCreatedToast(tab!!.text),
                Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Layers, onto one transparent ARGB bitmap, a rectangle in ColorManager color 0.28, the Font
     * Awesome icon at dummy_margin, an oval in color 1.0 and the white-tinted app icon. Returns
     * null when appContext is null or no icon drawable exists; after an exception it returns
     * whatever opaqueBitmap holds then, which may be null or partly drawn.
     */
    internal fun createTappBitmapReverse(_tabIconName: String, style: Iconify.FAIconStyle?): Bitmap? {
        var opaqueBitmap: Bitmap? = null
        try {
            val resources = SlitteApp.appContext!!.resources

            opaqueBitmap = Bitmap.createBitmap(
                    resources.getDimensionPixelSize(R.dimen.shortcut_height),
                    resources.getDimensionPixelSize(R.dimen.shortcut_width),
                    Bitmap.Config.ARGB_8888
            )

            // The integer resource icontransparence picks the base image: 1 selects push and any
            // other value push_chayns; it is scaled without filtering.
            val slitteIcon = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(
                            resources, if (SlitteApp.appContext!!.resources.getInteger(R.integer.icontransparence) == 1
                    ) R.drawable.push else R.drawable.push_chayns
                    ), resources.getDimensionPixelSize(R.dimen.app_icon_height_reverse),
                    resources.getDimensionPixelSize(R.dimen.app_icon_width_reverse),
                    false
            )

            var tappIconBitmap: Bitmap? = null
            val ctx = SlitteApp.appContext
            if (ctx != null) {
                // The icon drawable is requested at tapp_font_awesome_size_reverse in ColorManager
                // color 1.0.
                val faIconDrawable = FAIconManager.getInstance(ctx).getIconDrawable(
                        ctx, _tabIconName, style, resources.getDimensionPixelSize(R.dimen.tapp_font_awesome_size_reverse), resources.getDimensionPixelSize(R.dimen.tapp_font_awesome_size_reverse),
                        ColorManager.getINSTANCE().getColor(1.0f), false, 0
                )

                if (faIconDrawable != null) {
                    // SRC_ATOP with white keeps each pixel's alpha but makes its color white, so
                    // the app icon is drawn as a white silhouette.
                    val phg = PorterDuffColorFilter(
                            Color.WHITE,
                            PorterDuff.Mode.SRC_ATOP
                    )

                    val iconBitmap = faIconDrawable.current

                    tappIconBitmap = Bitmap.createBitmap(
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse), resources.getDimensionPixelSize(
                            R.dimen.tapp_icon_height_reverse
                    ), Bitmap.Config.ARGB_8888
                    )

                    // The icon is drawn first into its own tapp_icon-sized bitmap, which is then
                    // placed at dummy_margin on the final canvas.
                    iconBitmap.draw(Canvas(tappIconBitmap))

                    val canvas = Canvas(opaqueBitmap)
                    val paint = Paint()
                    paint.color = ColorManager.getINSTANCE().getColor(0.28f)

                    canvas.drawRect(
                        Rect(
                            0,
                            0,
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse2),
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse2)
                        ),
                        paint
                    )

                    canvas.drawBitmap(
                            tappIconBitmap,
                            resources.getDimensionPixelSize(R.dimen.dummy_margin).toFloat(),
                            resources.getDimensionPixelSize(R.dimen.dummy_margin).toFloat(),
                            null
                    )
                    val rect = Rect(
                            resources.getDimensionPixelSize(R.dimen.container_top),
                            resources.getDimensionPixelSize(R.dimen.container_left),
                            resources.getDimensionPixelSize(R.dimen.container_right),
                            resources.getDimensionPixelSize(R.dimen.container_bottom)
                    )
                    val rectF = RectF(rect)
                    val paint2 = Paint()
                    paint2.color = ColorManager.getINSTANCE().getColor(1.0f)
                    paint2.isAntiAlias = true

                    // The oval fills the bounds given by the container_* dimensions and is
                    // anti-aliased.
                    canvas.drawOval(rectF, paint2)

                    val paint3 = Paint()
                    paint3.colorFilter = phg
                    canvas.drawBitmap(
                            slitteIcon,
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_position_left)
                                .toFloat(),
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_position_top)
                                .toFloat(),
                            paint3
                    )

                    // Only opaqueBitmap leaves the method, so the intermediate bitmaps are
                    // recycled to free their pixels; they must not be used afterwards.
                    slitteIcon.recycle()
                    tappIconBitmap.recycle()
                    return opaqueBitmap
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return opaqueBitmap
    }

    /**
     * Enables and disables shortcuts that point towards tapps.
     * Shortcuts to tapps that are not available in the tabs list will be disabled.
     * If a shortcuts that was previously disabled becomes available it will also be enabled.
     * */
    fun checkPinnedShortcuts(availableIds: List<String>) {
        // Returns silently when there is no context or no ShortcutManager.
        val context = SlitteApp.appContext
        if (context == null) {
            return
        }

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        if (shortcutManager == null) {
            return
        }

        for (shortcutInfo in shortcutManager.pinnedShortcuts) {
            val intent = shortcutInfo.intent
            val uri = intent?.data
            // The authority is lowercased, so "selectTapp" from both URI builders matches; pinned
            // shortcuts with another host or without a tapp id parameter are left unchanged.
            val host = uri?.authority?.lowercase()
            if (host != "selecttapp") {
                continue
            }
            // Matching is exact string equality, so ids must be plain decimal strings as made by
            // tappID.toString(): "42" matches, "042" does not.
            val tappId = uri?.getQueryParameter("tappId") ?: uri?.getQueryParameter("TappID") ?: continue
            if (availableIds.contains(tappId)) {
                shortcutManager.enableShortcuts(listOf(shortcutInfo.id))
            } else {
                shortcutManager.disableShortcuts(listOf(shortcutInfo.id))
            }
        }
    }

    /**
     *
     * Creates some launcher shortcuts. Those shortcuts
     * are more like a flag, since they do not require
     * to be static.
     *
     * At most the smaller of {@link android.content.pm.ShortcutManager#getMaxShortcutCountPerActivity()}
     * and 3 shortcuts are set.
     *
     * All existing dynamic shortcuts are replaced by the new list.
     *
     */
    fun createAppFlag() {
        val context = SlitteApp.appContext
        if (context == null) {
            return
        }

        val oldTapps = TabManager.getINSTANCE().favoriteTapps
        val siteID = SlitteApp.getSiteID()
        // The QR scanner entry is mandatory; when generateQrShortcutInfo gives null, the dynamic
        // shortcuts stay as they are.
        val qrScanShortcutInfo = generateQrShortcutInfo(context, siteID)
        if (qrScanShortcutInfo == null) {
            return
        }

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        if (shortcutManager == null) {
            return
        }

        // One slot is kept for the QR entry, so tapp entries are capped at maxShortcuts - 1: a
        // system limit of 5 gives 3 slots in total and 2 for tapps.
        val maxShortcuts = min(shortcutManager.maxShortcutCountPerActivity, 3)

        val dynamicShortcuts = shortcutManager.dynamicShortcuts
        val newDynamicShortcuts = mutableListOf<ShortcutInfo>()

        // we will put the favorite appids in first
        if (oldTapps.isNotEmpty() && !(oldTapps.size == 1 && oldTapps[0].tappID == SlitteApp.getFirstTappId())) {

            for (i in oldTapps.indices) {
                if (newDynamicShortcuts.size >= maxShortcuts - 1) {
                    break
                }
                val tab = oldTapps[i]
                if (tab.tappID == SlitteApp.getFirstTappId()) {
                    continue
                }
                generateShortcutInfoFromTab(
                        context, siteID, tab
                )?.let {
                    newDynamicShortcuts.add(
                            it
                    )
                }
            }
        }

        if (newDynamicShortcuts.size < maxShortcuts - 1) {
            // fill the remaining slots with the current dynamic tapp shortcuts

            for (i in dynamicShortcuts.size - 1 downTo 0) {

                if (newDynamicShortcuts.size >= maxShortcuts - 1) {
                    break
                }

                var shortcut = dynamicShortcuts[i]
                val shortcutId = shortcut.id
                // Accepts only positive decimal ids without a leading zero: "42" passes, while
                // "042", "sc_scan_qr" and UUID ids are skipped; a value beyond Int range would
                // pass here and make toInt throw NumberFormatException.
                val regex = "^[1-9][0-9]*$".toRegex()
                val matches = regex.matches(shortcutId)

                // only shortcuts with a numeric tapp id are taken over
                if (!matches) {
                    continue
                }

                // Favorites and existing entries share the tapp id as shortcut id, so this
                // prevents double entries.
                if (newDynamicShortcuts.stream().anyMatch { it.id == shortcut.id }) {
                    // skip shortcuts that were already added
                    continue
                }

                // For these two ids the shortcut is dropped when SlitteActivity.instance is null,
                // when accountsMenu is null, or when isMainUser is not true.
                if (shortcutId.toInt() == 663696 || shortcutId.toInt() == 662163) {
                    // those flags should only be pinned for the main user

                    val slitteActivity = SlitteActivity.instance
                            ?: continue

                    if (slitteActivity.accountsMenu?.isMainUser != true) {
                        continue
                    }
                }

                val tab = TabManager.getINSTANCE().getTapp(shortcutId.toInt())

                // The entry is rebuilt from current tab data; if the tapp is unknown or no
                // ShortcutInfo can be built, the old ShortcutInfo is kept.
                shortcut = generateShortcutInfoFromTab(context, siteID, tab) ?: shortcut

                newDynamicShortcuts.add(0, shortcut)
            }
        }
        newDynamicShortcuts.add(0, qrScanShortcutInfo)

        // setDynamicShortcuts replaces the whole list, so any dynamic shortcut not taken over
        // above is removed.
        shortcutManager.setDynamicShortcuts(newDynamicShortcuts)
    }


    /**
     * Returns null for a null tab; otherwise builds an entry keyed by the tapp id, using the same
     * "TappID" URI as createShortcutIntent and the tab text as both the short and the long label.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun generateShortcutInfoFromTab(
            context: Context, siteId: String, tab: Tab?
    ): ShortcutInfo? {
        if (tab == null) {
            return null
        }
        val style = Iconify.FAIconStyle.fromInt(tab.iconStyle)
        val icon = getIcon(context, tab.icon, style) ?: return null
        val name = tab.text
        val tappId = tab.tappID.toString()
        val uri = "chayns-$siteId://selectTapp?TappID=$tappId"

        return ShortcutInfo.Builder(context, tappId)
                .setShortLabel(name)
                .setLongLabel(name)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri))).build()
    }

    /**
     * Renders the icon as a square of shortcut_icon_width, then draws it at half size centered on
     * a canvas of the same size; a 96×96 icon lands in Rect(24, 24, 72, 72) with transparent
     * padding around it. ARGB_8888 is used when the source bitmap has no config.
     */
    fun getIcon(context: Context, faIcon: String, style: Iconify.FAIconStyle?): Bitmap {
        val icon = FAIconManager.getInstance(context).getBitmap(
                context,
                faIcon,
                style,
                context.resources.getDimension(R.dimen.shortcut_icon_width).toInt(),
                context.resources.getDimension(R.dimen.shortcut_icon_width).toInt(),
                ColorManager.getINSTANCE().getColor(1f),
                false,
                0
        )

        val heightImg = icon.height.toFloat()
        val widthImg = icon.width.toFloat()

        val realHeight = heightImg * 0.5f
        val realWidth = widthImg * 0.5f

        val y = (heightImg - realHeight) / 2
        val x = (widthImg - realWidth) / 2

        val bOutput =
                Bitmap.createBitmap(widthImg.toInt(), heightImg.toInt(), icon.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bOutput)
        canvas.drawBitmap(
                icon,
                Rect(0, 0, icon.width, icon.height),
                Rect(x.toInt(), y.toInt(), (x + realWidth).toInt(), (y + realHeight).toInt()),
                null
        )

        return bOutput
    }

    private fun generateQrShortcutInfo(context: Context, siteId: String): ShortcutInfo? {
        return null
    }
}
