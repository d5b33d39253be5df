/*
 * Groups the app's texts as nested objects by screen or feature. Each member builds a key from one
 * of two prefixes plus a short name and asks TobitTextLib for it. The members are custom getters
 * or functions, so every access looks the text up again instead of keeping a copy, and a text
 * shows whatever the lib returns at that moment. Texts with placeholders take their value as a
 * placeholder-to-value pair that the helpers hand on unchanged. JvmName and JvmStatic on some
 * members give Java callers static getX methods.
 */
package com.Renrivo.android.slitte.util

import com.renrivo.android.tobittextlib.TobitTextLib

/**
 * The app's texts, read from the text libs in the app language (see [TobitTextLib]). Names of the
 * shared lib start with [SHARED], those of the Android lib with [ANDROID].
 */
object TextStrings {
    /**
     * For example shared("ok") asks for the key txt_chaynsapp_shared_ok.
     */
    private const val SHARED = "txt_chaynsapp_shared_"
    /**
     * For example appText("tap_twice_to_exit") asks for txt_chaynsapp_android_tap_twice_to_exit.
     */
    private const val ANDROID = "txt_chaynsapp_android_"

    /**
     * Both helpers only prepend their prefix; the replacement pairs are spread into the lib call
     * as they are, so with no pairs the plain text is requested.
     */
    private fun shared(name: String, vararg replacements: Pair<String, Any>) = TobitTextLib.getTextString(SHARED + name, *replacements)
    private fun appText(name: String, vararg replacements: Pair<String, Any>) = TobitTextLib.getTextString(ANDROID + name, *replacements)

    object General {
        // The getter of ok would compile to getOk and clash with the function below, so it is
        // renamed. Java then calls TextStrings.General.getOk() statically while Kotlin reads ok.
        @get:JvmName("okText")
        val ok get() = shared("ok")
        @JvmStatic fun getOk() = ok
        val cancel get() = shared("cancel")
        val yes get() = shared("yes")
        val no get() = shared("no")
        val save get() = shared("save")
        val reload get() = shared("reload")
        // Same renaming as for ok, which leaves room for the static getLogin() below.
        @get:JvmName("loginText")
        val login get() = shared("login")
        @JvmStatic fun getLogin() = login
        // Only a function, so logout has no Kotlin property; both languages call getLogout().
        @JvmStatic fun getLogout() = shared("logout")
        val takingLongerThanExpected get() = shared("taking_longer_than_expected")
        // Comes from the Android lib, unlike its neighbours in this group, which read the shared
        // one.
        val tapTwiceToExit get() = appText("tap_twice_to_exit")
        val removeIncognitoText get() = shared("remove_incognito")
    }

    object ArViewer {
        object Gallery {
            val deleteMenuItem get() = appText("gallery_delete")
            val shareMenuItem get() = appText("gallery_share")
        }
    }

    object ChaynsCalls {
        object Call9 {
            object NoBrowserDialog {
                val title get() = appText("no_browser_title")
                val message get() = appText("no_browser_message")
            }
        }

        object Call110 {
            val chooserTitle get() = appText("share_chooser_title")
        }
    }

    object ChaynsWebView {
        val noAppToHandle get() = appText("no_app_to_handle")
        val serverErrorGeneral get() = appText("server_error")
        val siteNotLoaded get() = appText("site_not_loaded")

        object VideoLoadingProgress {
            val loading get() = appText("video_loading")
        }
    }

    object DataPrivacyScreen {
        val title get() = appText("privacy_title")
        val text get() = appText("privacy_text")
        val privacyPolicyWord get() = appText("privacy_policy_word")
        val acceptBtn get() = appText("privacy_accept")
    }

    object DocumentScanner {
        val requireLogin get() = appText("document_scanner_require_login")
        val uploadError get() = appText("document_scanner_upload_error")
    }

    object FileViewHelper {
        val downloadError get() = appText("download_error")
        val openAttachment get() = appText("open_attachment")
    }

    object ForceLogin {
        val description get() = appText("force_login_description")
    }

    object ImageSlider {
        val imageNotLoaded get() = appText("image_not_loaded")
    }

    object LocationTrackingService {
        val defaultDialogText get() = appText("location_tracking_text")
        val defaultDialogOkBtn get() = appText("location_tracking_ok")
        val defaultDialogCancelBtn get() = appText("location_tracking_cancel")
    }

    object Main {
        object Header {
            val errorOffline get() = appText("header_offline")
        }
    }

    object NotificationChannels {
        object Beacons {
            val channelName get() = appText("channel_beacons")
        }
    }

    object Notifications {
        /**
         * With count 3 the lib receives the pair ##COUNT## to 3 for the notifications_summary
         * text; the count is passed as an Int, not a string.
         */
        fun getSummaryTitle(count: Int) = appText("notifications_summary", "##COUNT##" to count)

        object Beacons {
            val title get() = appText("beacons_title")
            val message get() = appText("beacons_message")
        }

        object Email {
            /**
             * Renamed like ok so that the static getNoSubject() below can exist for Java.
             */
            @get:JvmName("noSubjectText")
            val noSubject get() = appText("email_no_subject")
            @JvmStatic fun getNoSubject() = noSubject

            object Actions {
                fun getAgree() = appText("email_agree")
                /**
                 * The subject goes in through the ##SUBJECT## placeholder; the other failed texts
                 * in this group use the same one.
                 */
                fun getAgreeFailed(subject: String) = appText("email_agree_failed", "##SUBJECT##" to subject)
                fun getDelete() = appText("email_delete")
                fun getDeleteFailed(subject: String) = appText("email_delete_failed", "##SUBJECT##" to subject)
                fun getMarkAsRead() = appText("email_mark_as_read")
                fun getMarkAsReadFailed(subject: String) = appText("email_mark_as_read_failed", "##SUBJECT##" to subject)
            }
        }
    }

    object PermissionDisclosure {
        val acceptBtn get() = appText("disclosure_accept")
        val skipBtn get() = appText("disclosure_skip")
        val bluetoothRequestMessage get() = appText("disclosure_bluetooth")
        val locationRequestMessage get() = appText("disclosure_location")
        val locationRequestExactRequiredMessage get() = appText("disclosure_location_exact")

        object Beacons {
            object Location {
                val message get() = appText("disclosure_beacons_location")
                val confirmBtn get() = appText("disclosure_beacons_confirm")
            }
        }
    }

    object PushSettings {
        object PushTypes {
            val display get() = appText("push_display")
            val sound get() = appText("push_sound")
            val vibration get() = appText("push_vibration")
        }
    }

    object QRScanner {
        val codeFound get() = appText("qr_code_found")
        val modeNormal get() = appText("qr_mode_normal")
        val modeFlash get() = appText("qr_mode_flash")
        val modeZoom get() = appText("qr_mode_zoom")
        val permanentScanOn get() = appText("qr_permanent_scan_on")
        val resolveError get() = appText("qr_resolve_error")
        val resolveErrorNetworkExtra get() = appText("qr_resolve_error_network")

        object Scan {
            val noCodeFound get() = appText("qr_no_code_found")
        }
    }

    /**
     * Settings texts are mostly functions marked JvmStatic, so Java sees static methods with the
     * same getX names.
     */
    object Settings {
        object General {
            @JvmStatic fun getSectionTitle() = appText("settings_general")
            /**
             * JvmStatic on a property makes its getter, getNotificationsTitle, a static method of
             * the General object for Java.
             */
            @JvmStatic val notificationsTitle get() = appText("settings_notifications")
            @JvmStatic val notificationsSummary get() = appText("settings_notifications_summary")
            @JvmStatic fun getPlayStartSoundTitle() = appText("settings_start_sound")

            object ScanToLogin {
                object LoginValidities {
                    @JvmStatic fun getAskAgain() = appText("scan_login_ask_again")
                    @JvmStatic fun getOneHour() = appText("scan_login_one_hour")
                    @JvmStatic fun getThreeHours() = appText("scan_login_three_hours")
                    @JvmStatic fun getPermanent() = appText("scan_login_permanent")
                    @JvmStatic fun getSaveError() = appText("scan_login_save_error")
                }
            }
        }

        object IPRadio {
            @JvmStatic fun getSectionTitle() = appText("radio")
            @JvmStatic fun getAutoStartTitle() = appText("radio_autostart")
            @JvmStatic fun getAutoStartSummary() = appText("radio_autostart_summary")
            @JvmStatic fun getPlayInBackgroundTitle() = appText("radio_background")
            @JvmStatic fun getPlayInBackgroundSummary() = appText("radio_background_summary")
            @JvmStatic fun getOnlyViaWifiTitle() = appText("radio_wifi")
            @JvmStatic fun getOnlyViaWifiSummary() = appText("radio_wifi_summary")
        }

        object About {
            /**
             * The location name fills ##LOCATION##, the same placeholder the album title uses.
             */
            @JvmStatic fun getSectionTitle(locationName: String) = appText("about", "##LOCATION##" to locationName)
            @JvmStatic fun getCopyrightTitle() = appText("copyright")
            @JvmStatic fun getCopyrightSummary() = appText("copyright_summary")
            @JvmStatic fun getBuildVersionTitle() = appText("build_version")
            @JvmStatic fun getBuildVersionSummary() = appText("build_version_summary")
            @JvmStatic fun getOpenSourceLicensesTitle() = appText("licenses")
            @JvmStatic fun getOpenSourceLicensesSummary() = appText("licenses_summary")
        }

        object Additional {
            @JvmStatic fun getOpenImprint() = appText("open_imprint")
            @JvmStatic fun getOpenDataPrivacy() = appText("open_privacy")
            @JvmStatic fun getOpenDeveloperOptions() = appText("open_developer_options")
        }
    }

    object Shortcuts {
        /**
         * A null name becomes an empty string because the replacement pairs only take non-null
         * values.
         */
        fun getShortcutCreatedToast(name: String?) = appText("shortcut_created", "##NAME##" to (name ?: ""))
        val shortcutsNotSupportedToast get() = appText("shortcuts_not_supported")
    }

    object SplashScreen {
        val webViewNotFound get() = appText("webview_not_found")
    }

    object StartLogin {
        val noNetwork get() = appText("start_login_no_network")
    }

    object Tabs {
        object Albums {
            /**
             * Unlike the About title this has no JvmStatic, so Java reaches it through the Albums
             * INSTANCE.
             */
            fun getTitle(locationName: String) = appText("albums_title", "##LOCATION##" to locationName)
            val subtitle get() = appText("albums_subtitle")
        }
    }
}
