/*
 * Resolves icon names to FAIcon entries and turns them into drawables, bitmaps or Android drawable
 * resource ids. One instance, made through getInstance, loads three JSON assets when it is built:
 * the icon table, a map from legacy names to current names, and a shim table that redirects
 * unknown names. getIcon parses an optional style prefix, then hands the bare name to
 * getShimmedIcon. That method tries a direct or legacy lookup through iconExists and
 * getIconByName, then the shim table, and finally the shared fallback icon. Lookups write name and
 * style onto the returned FAIcon, which is the object held in the table, so results are shared
 * between callers.
 */
package com.Renrivo.android.icons.iconify

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import com.Renrivo.android.icons.iconify.Iconify.FAIconStyle
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.nio.charset.StandardCharsets
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The constructor is private, so instances come only from getInstance, which keeps a single one in
 * the companion.
 */
class FAIconManager
private constructor(context: Context) {
          // Icon data keyed by full names as getIcon passes them, such as fa-user or a ts- name;
          // read from icons.json.
          private lateinit var icons: Map<String, FAIcon>
          // Maps an old name to a current key in icons; consulted only after a direct miss in
          // icons.
          private lateinit var legacyNames: Map<String, String>
          // Rows of strings read from shims.json: index 0 holds a name without its three-character
          // prefix, and index 2 holds the replacement name, which gets fa- prepended.
          private lateinit var shim: ArrayList<ArrayList<String>>

          init {
                    val gson = GsonBuilder().create()

                    // All three loads share one try block, so an exception from the first load
                    // stops the later ones; the error is printed, not rethrown. A missing asset
                    // makes readAssetFile return null, which becomes an empty string for the icons
                    // decoder. Gson turns a null input into null, and the elvis then falls back to
                    // an empty collection.
                    try {

                              // Load icons
                              icons = Json.decodeFromString<Map<String, FAIcon>>(
                                        readAssetFile(context, "icons.json") ?: ""
                              )

                              // Load legacy icon names
                              this.legacyNames = gson.fromJson(
                                        readAssetFile(context, "legacy_names.json"),
                                        object :
                                                  TypeToken<Map<String?, String?>?>() {}.type
                              ) ?: HashMap()

                              // Load shims
                              this.shim = gson.fromJson(
                                        readAssetFile(context, "shims.json"),
                                        object :
                                                  TypeToken<ArrayList<ArrayList<String>>>() {}.type
                              ) ?: ArrayList()
                    } catch (e: Exception) {
                              e.printStackTrace()
                    }
          }

          fun getFAIcon(iconName: String): FAIcon = getIcon(iconName)

          fun getBitmap(
                    context: Context, icon: FAIcon, style: FAIconStyle? = null, width: Int, height: Int, color: Int, withShadow: Boolean = false, padding: Int = 0
          ): Bitmap {
                    // Bitmap.createBitmap throws IllegalArgumentException when width or height is
                    // not positive, so callers must pass sizes above zero.
                    val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bm)

                    this.getIconDrawable(context, icon, style, width, height, color, withShadow, padding).draw(canvas)

                    return bm
          }

          // Same as the FAIcon overload, but the name is first resolved with getIcon, which
          // catches its own errors and returns the fallback icon for unknown names.
          fun getBitmap(context: Context, iconName: String, style: FAIconStyle? = null, width: Int, height: Int, color: Int, withShadow: Boolean = false, padding: Int = 0): Bitmap {
                    val icon: FAIcon = this.getIcon(iconName)

                    val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bm)

                    this.getIconDrawable(context, icon, style, width, height, color, withShadow, padding).draw(canvas)

                    return bm
          }

          fun getIconDrawable(
                    context: Context, icon: FAIcon, style: FAIconStyle?, width: Int, height: Int, color: Int, withShadow: Boolean, padding: Int
          ): Drawable {
                    // The cast assumes sizeRes returns an IconDrawable; shadow and padding are
                    // applied after sizing.
                    val drawable: Drawable = IconDrawable(context, icon, color, style)
                              .sizeRes(width, height)
                    (drawable as IconDrawable).withShadow = withShadow
                    drawable.setPadding(padding)
                    // The value of current is discarded, so this overload returns the IconDrawable
                    // itself, whereas the string overload returns whatever current yields.
                    drawable.current
                    return drawable
          }

          // Color defaults to black, with the shadow off and padding zero.
          fun getIconDrawable(context: Context, iconName: String, style: FAIconStyle?, width: Int, height: Int, color: Int = Color.BLACK, withShadow: Boolean = false, padding: Int = 0
          ): Drawable {
                    val drawable: Drawable = IconDrawable(context, this.getIcon(iconName), color, style)
                              .sizeRes(width, height)
                    (drawable as IconDrawable).withShadow = withShadow
                    drawable.setPadding(padding)
                    return drawable
                              .current
          }

          fun getIconDrawableIdentifier(context: Context, iconName: String): Int {
                    var iconStr: String = iconName
                    // A name that exists with a duotone style keeps its own name; any other name
                    // is redirected through the shim table, which may yield the fallback.
                    if (!this.iconExists(iconStr, FAIconStyle.DUOTONE)) {
                              val shimmedIcon: FAIcon = this.getShimmedIcon(iconStr)
                              // The fallback icon is named fa-plus, so the elvis only matters if a
                              // resolved icon carries no name.
                              iconStr = shimmedIcon.name ?: "fa-plus"
                    }
                    // getDrawableIconName turns fa-arrow-left into arrow_left; getIdentifier
                    // returns 0 when no drawable in the package has that name.
                    return context.resources.getIdentifier(
                              getDrawableIconName(iconStr), "drawable", context.packageName)
          }

          // Returns the icon stored under the name, else the icon stored under its legacy alias,
          // else fallbackIcon.
          private fun getIconByName(iconName: String): FAIcon {
                    val icon = icons[iconName]
                    if (icon == null) {
                              val alias = legacyNames[iconName]
                              if (alias == null) {
                                        return fallbackIcon
                              }
                              val aliasIcon = icons[alias]
                              if (aliasIcon == null) {
                                        return fallbackIcon
                              }

                              // Writes the alias onto the shared stored object, so the returned
                              // icon reports its current name rather than the legacy one that was
                              // asked for.
                              aliasIcon.name = alias
                              return aliasIcon
                    }
                    icon.name = iconName
                    return icon
          }

          // Follows the same direct-then-legacy path as getIconByName but never falls back. A null
          // style only checks that the icon exists; otherwise the resolved icon must list that
          // style.
          fun iconExists(iconName: String, style: FAIconStyle? = null): Boolean {
                    val icon = icons[iconName]

                    return if (icon == null) {
                              val alias = legacyNames[iconName]
                              if (alias == null) {
                                        false
                              } else {
                                        val aliasIcon = icons[alias]
                                        if (aliasIcon == null) {
                                                  false
                                        } else {
                                                  if (style == null) {
                                                            true
                                                  } else aliasIcon.styles.contains(style)
                                        }
                              }
                    } else {
                              if (style == null) {
                                        true
                              } else icon.styles.contains(style)
                    }
          }

          fun getIcon(iconName: String): FAIcon {
                    try {
                              // Underscores become hyphens first, so fa_arrow_left and
                              // fa-arrow-left resolve alike.
                              val iconNameFormatted = iconName.replace("_", "-")

                              // Handle FontAwesome icons
                              val faRegexMatcher: MatchResult? =
                                        Regex("^(fa([bdlrst])?\\s)?(fa-[\\w-]+)")
                                                  .matchEntire(iconNameFormatted)

                              // A MatchResult always has groups, so this holds exactly when
                              // matchEntire matched the whole name. For example, fad fa-user
                              // matches with group 2 = d and group 3 = fa-user, while a plain
                              // fa-user matches with group 2 null.
                              if (faRegexMatcher?.groups != null) {
                                        var style: FAIconStyle? = null

                                        // If a style prefix is given, get exact style
                                        if (faRegexMatcher.groups[2]?.value != null) {
                                                  // The character class admits only these six letters,
                                                  // so the else branch is never taken; with no letter,
                                                  // style stays null.
                                                  when (faRegexMatcher.groups[2]?.value) {
                                                            "b" -> {
                                                                      style = FAIconStyle.BRANDS
                                                            }

                                                            "d" -> {
                                                                      style = FAIconStyle.DUOTONE
                                                            }

                                                            "l" -> {
                                                                      style = FAIconStyle.LIGHT
                                                            }

                                                            "r" -> {
                                                                      style = FAIconStyle.REGULAR
                                                            }

                                                            "s" -> {
                                                                      style = FAIconStyle.SOLID
                                                            }

                                                            "t" -> {
                                                                      style = FAIconStyle.THIN
                                                            }

                                                            else -> {}
                                                  }
                                        }

                                        if (faRegexMatcher.groups[3]?.value != null) {
                                                  val icon = getShimmedIcon(faRegexMatcher.groups[3]!!.value)
                                                  // The icon is the object held in icons or the shared
                                                  // fallbackIcon, so its style is set on every lookup.
                                                  icon.style = style ?: icon.styles.firstOrNull() ?: FAIconStyle.REGULAR

                                                  return icon
                                        }
                              }


                              // Handle ts- icons
                              val tsRegexMatcher: MatchResult? = Regex("^(ts-[\\w-]+)").matchEntire(iconNameFormatted)

                              // Reached only when the fa pattern did not return, for example with
                              // ts-home.
                              if (tsRegexMatcher != null && (tsRegexMatcher.groups[1] != null)) {
                                        val icon = getShimmedIcon(tsRegexMatcher.groups[1]!!.value)
                                        // FONT_TS is used only when the icon was found under the
                                        // exact ts- name. A shim, legacy alias or the fallback
                                        // gives a different name, such as fa-plus, and therefore
                                        // REGULAR.
                                        icon.style = if (tsRegexMatcher.groups[1]!!.value != icon.name) FAIconStyle.REGULAR else FAIconStyle.FONT_TS
                                        return icon
                              }
                    } catch (e: Exception) {
                              // Any exception in parsing or lookup is logged under TAG, and
                              // control falls through to the fallback, whose shared style is reset
                              // to its first listed style or REGULAR.
                              Log.e(TAG, "Failed getIcon: $iconName")
                              e.printStackTrace()
                    }


                    // Fallback icon
                    return fallbackIcon.apply { style = styles.firstOrNull() ?: FAIconStyle.REGULAR }
          }

          // Removes every fa- occurrence and turns hyphens into underscores, since Android
          // resource names cannot contain hyphens.
          private fun getDrawableIconName(iconName: String): String {
                    return iconName.replace("fa-", "").replace("-", "_")
          }

          // Order: the name as given (direct or legacy), then the shim table, then fallbackIcon.
          private fun getShimmedIcon(iconName: String): FAIcon {
                    // Icon exists?
                    if (this.iconExists(iconName)) {
                              return getIconByName(iconName)
                    }

                    // Shim?
                    for (shim in this.shim) {
                              // substring(3) drops the first three characters, which are fa- or
                              // ts- for names coming from getIcon. Shim rows store names without
                              // that prefix, so fa-foo and ts-foo match the same row.
                              if (shim[0] == iconName.substring(3)) {
                                        // Gson can place null in a row despite the String type;
                                        // such rows are skipped and the search continues with
                                        // later rows.
                                        if (shim[2] == null) {
                                                  continue
                                        }
                                        // The replacement goes through the direct and legacy
                                        // lookup only, not through the shim table again, so shims
                                        // do not chain.
                                        return getIconByName("fa-" + shim[2])
                              }
                    }

                    return fallbackIcon
          }

          // Reads the whole asset as UTF-8 text, sizing the buffer from available() and filling it
          // with a single read call. Returns null after printing the stack trace on IOException.
          private fun readAssetFile(context: Context, fileName: String?): String? {
                    try {
                              val inputStream = context.assets.open(fileName!!)
                              inputStream.use { inputStream ->
                                        val length = inputStream.available()
                                        val buffer = ByteArray(length)
                                        inputStream.read(buffer)
                                        return String(buffer, StandardCharsets.UTF_8)
                              }
                    } catch (e: IOException) {
                              e.printStackTrace()
                    }

                    return null
          }

          companion object {
                    /**
                     * Class name used as the log tag in getIcon.
                     */
                    private val TAG: String? = FAIconManager::class.java.name
                    /**
                     * Holds the single instance once getInstance has run.
                     */
                    private var instance: FAIconManager? = null
                    /**
                     * Shared result for every failed lookup: callers all receive this same object,
                     * and each lookup that returns it rewrites its style.
                     */
                    val fallbackIcon =
                              FAIcon(
                                        '+', arrayListOf(
                                        FAIconStyle.SOLID,
                                        FAIconStyle.LIGHT,
                                        FAIconStyle.THIN,
                                        FAIconStyle.REGULAR,
                                        FAIconStyle.DUOTONE,
                                        FAIconStyle.SHARP
                              )
                              ).apply { name = "fa-plus" }
                    /**
                     * Same patterns as the literals that getIcon compiles on each call.
                     */
                    const val faRegex = "^(fa([bdlrst])?\\s)?(fa-[\\w-]+)"
                    const val tsRegex = "^(ts-[\\w-]+)"

                    @JvmStatic
                    fun getInstance(context: Context): FAIconManager {
                              // The first caller's context loads the assets; later calls return
                              // the same instance and ignore their context.
                              var manager = instance
                              if (manager == null) {
                                        manager = FAIconManager(context)
                                        instance = manager
                              }
                              return manager
                    }
          }
}
