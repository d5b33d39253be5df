package com.Renrivo.android.chayns.calls.commands

import com.Renrivo.android.chayns.calls.action.general.*
import java.lang.reflect.Type

/**
 * The general calls: action number and the call class its JSON is parsed into. The numbers are the
 * ones the factories map (initFactory) or the code names; each call class sits at the number whose
 * factory method takes what its call() passes to execute.
 */
enum class General(override val value: Int, override val type: Type) : IChaynsCallAction {
    EXTERNAL_LINK(9, typeToken<ExternalLinkCall>()),
    REQUEST_GEO_LOCATION(14, typeToken<RequestGeoLocationCall>()),
    SHOW_DIALOG(16, typeToken<ShowDialogCall>()),
    GLOBAL_DATA(18, typeToken<GlobalDataCall>()),
    PLAYBACK_URL(22, typeToken<PlaybackURLCall>()),
    PLAYBACK_CONTROL(24, typeToken<PlaybackControlCall>()),
    SAVE_EVENT(29, typeToken<SaveEventCall>()),
    DATE_TIME_PICKER(30, typeToken<DateTimePickerCall>()),
    GET_SLITTE_DATA(32, typeToken<GetSlitteDataCall>()),
    QR_SCAN(34, typeToken<QRScanCall>()),
    SET_PERSON_DATA_CALLBACK(37, typeToken<SetPersonDataCallbackCall>()),
    SET_RFID_NFC_CALLBACK(38, typeToken<SetRFIDNFCCallbackCall>()),
    ENABLE_BLUETOOTH(44, typeToken<EnableBluetoothCall>()),
    BLUETOOTH_ENABLED(45, typeToken<BluetoothEnabledCall>()),
    TOBIT_LOGIN(54, typeToken<TobitLoginCall>()),
    LOGOUT(56, typeToken<LogoutCall>()),
    OPEN_USER_PAGE(58, typeToken<OpenUserPageCall>()),
    ON_TAPP_VISIBILITY_CHANGED(60, typeToken<OnTappVisibilityChanged>()),
    ACCESS_TOKEN_CHANGE(66, typeToken<AccessTokenChangeCall>()),
    ADD_ERROR_LISTENER(68, typeToken<AddErrorListenerCall>()),
    SET_OBJECT_APP_CACHE(73, typeToken<SetObjectAppCacheCall>()),
    GET_OBJECT_APP_CACHE(74, typeToken<GetObjectAppCacheCall>()),
    REGISTER_NETWORK_LISTENER(76, typeToken<RegisterNetworkListenerCall>()),
    GET_SHARING_APPS(79, typeToken<GetSharingApps>()),
    SHARE_CONTENT(80, typeToken<ShareContentCall>()),
    SPEECH_TO_TEXT(82, typeToken<SpeechToTextCall>()),
    NFC_SCAN_CARD_RECOGNITION(93, typeToken<NFCScanCardRecognitionCall>()),
    PLAY_SOUND(98, typeToken<PlaySoundCall>()),
    SET_WEB_VIEW_OPTIONS(99, typeToken<SetWebViewOptionsCall>()),
    GET_WEB_VIEW_OPTIONS(100, typeToken<GetWebViewOptionsCall>()),
    SET_APP_ICON_BADGE(105, typeToken<SetAppIconBadgeCall>()),
    SHOW_SNACKBAR(109, typeToken<ShowSnackbarCall>()),
    FILE_UPLOAD(110, typeToken<FileUploadCall>()),
    CLOSE_DIALOG(113, typeToken<CloseDialogCall>()),
    IS_NFC_ENABLED(118, typeToken<IsNFCEnabledCall>()),
    GET_LAST_PUSH_NOTIFICATIONS(119, typeToken<GetLastPushNotificationsCall>()),
    REFRESH_DATA(126, typeToken<RefreshDataCall>()),
    BATTERY_STATUS(138, typeToken<BatteryStatusCall>()),
    ADVANCED_EXTERNAL_LINK(142, typeToken<AdvancedExternalLinkCall>()),
    // bleScanDevices answers with Int states, the branch of BleWifiScanCall that the wifi scan (149) never takes
    BLE_SCAN_DEVICES(148, typeToken<BleWifiScanCall>()),
    BLE_WIFI_SCAN(149, typeToken<BleWifiScanCall>()),
    BLE_WIFI_CONNECT(150, typeToken<BleWifiConnectCall>()),
    BLE_SERVER(156, typeToken<BleServerCall>()),
    GET_ACCESS_STATE(157, typeToken<GetAccessStateCall>()),
    AUTH_PROVIDERS_LOGIN(160, typeToken<AuthProvidersLoginCall>()),
    FIND_BLE_AIRDENTIFY(179, typeToken<FindBleAirdentifyCall>()),
    AIRDENTIFY_ADVERTISED(180, typeToken<AirdentifyAdvertisedCall>()),
    OPEN_DIALOG_WEBVIEW(184, typeToken<OpenDialogWebviewCall>()),
    CLOSE_DIALOG_WEBVIEW(185, typeToken<CloseDialogWebviewCall>()),
    GET_BLE_DEVICES(204, typeToken<GetBleDevicesCall>()),
    SET_TAPP_ACTION_CALLBACK(216, typeToken<SetTappActionCallbackCall>()),
    PUSH_DATA(224, typeToken<PushDataCall>()),
    SET_ACTION_CALLBACK(226, typeToken<SetActionCallbackCall>()),
    PAGE_CHANGE_LISTENER(240, typeToken<PageChangeListenerCall>()),
    SET_LOCATION_SETTINGS(246, typeToken<SetLocationSettingsCall>()),
    DOWNLOAD_FILE(247, typeToken<DownloadFileCall>()),
    SET_DIALOG_HIDDEN(248, typeToken<SetDialogHiddenCall>()),
    SET_LAST_USED_DAVID_SERVER(250, typeToken<SetLastUsedDavidServerCall>()),
    DESIGN_SETTINGS_CHANGED(254, typeToken<DesignSettingsChanged>()),
    OPEN_SLIDING_QR_SCANNER(255, typeToken<OpenSlidingQRScannerCall>()),
    NOTIFY_AUTO_LOGIN_RESULT(256, typeToken<NotifyAutoLoginResult>()),
    TRANSPARENCY_BARCODE_SCAN(265, typeToken<TransparencyBarcodeScanCall>()),
    DAVID_SERVER_LISTENER(270, typeToken<DavidServerListenerCall>()),
    OPEN_PDF(273, typeToken<OpenPDFCall>()),
    REQUEST_RATING_DIALOG(274, typeToken<RequestRatingDialogCall>()),
    SET_LAN_CONFIG_ON_BLE_PERIPHERAL(275, typeToken<SetLanConfigOnBlePeripheralCall>()),
    GET_COMPASS_DATA(278, typeToken<GetCompassDataCall>()),
    SHARE_ATTACHMENTS(279, typeToken<ShareAttachmentsCall>()),
    GET_GUARDED_ACCOUNTS(285, typeToken<GetGuardedAccountsCall>()),
    PROVIDE_LOCATION_TRACKING(287, typeToken<ProvideLocationTrackingCall>()),
    GET_PUSH_NOTIFICATIONS(288, typeToken<GetPushNotificationsCall>()),
    SET_USER_LANGUAGE(291, typeToken<SetUserLanguageCall>()),
    ;

    companion object {
        fun getCallData(value: Int): General? = values().firstOrNull { it.value == value }
    }
}
