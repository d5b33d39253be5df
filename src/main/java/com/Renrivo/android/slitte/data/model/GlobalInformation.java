/*
 * Describes the app, device and signed-in user in two parallel forms: a tree of subclasses of the
 * base GlobalInformation model, built by the public constructor, and a plain JSONObject, built by
 * the static getGlobalInformation. Both paths read the same sources: string and dimension
 * resources, SettingsManager, Preferences, ColorManager, TabManager and LoginManager. Values are
 * read at the moment of construction, so each call gives a snapshot and a fresh object must be
 * built to see later changes. The two forms do not carry the same keys: the JSON form filters
 * tapps by display state and leaves out language, domain, colour mode and sub-tapps.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.android.tobittextlib.TobitTextLib;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base model so the nested New* classes can fill its protected fields and setters; all
 * filling happens in constructors, so no method needs to be called after construction.
 */
public class GlobalInformation extends com.Renrivo.android.chayns.calls.data.GlobalInformation {
    /**
     * actualTab may be null, in which case no selected tapp is recorded; the three sections are
     * built one after another and each reads the shared singletons on its own.
     */
    public GlobalInformation(Tab actualTab) {
        // appInfo is assigned as an inherited field, while device and user go through setters.
        appInfo = new NewAppInfo(actualTab);
        setDevice(new NewDeviceInfo());
        setAppUser(new NewAppUser());
    }

    /**
     * Non-static inner class, so it can only be created through a GlobalInformation instance; its
     * own nested NewTab, NewSchemeColor and NewPlaybackInfo depend on it in the same way.
     */
    private class NewAppInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo {
        public NewAppInfo(Tab actualTab) {
            setColorScheme(SlitteApp.Companion.getColorSchemeID(SlitteApp.Companion.getDefaultColorSchemeColor()));

            setFacebookAppID(SlitteApp.Companion.getAppContext().getResources().getString(R.string.facebook_app_id));

            // A null page ID from settings is replaced by an empty string, so the field is never
            // null; settings are looked up twice, once for the check and once for the value.
            setFacebookPageID(SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() != null ? SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() : "");

            // SiteID is written straight to the field and joins two string resources with a
            // hyphen, so parts "a" and "b" become "a-b".
            SiteID = SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id1)
                    + "-"
                    + SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id2);

            setTitle(SlitteApp.Companion.getAppContext().getResources().getText(R.string.location_name).toString());

            // The version is a fixed literal turned into text, not read from the package info, so
            // it must be changed here by hand.
            String VERSION_NAME = String.valueOf(7214);

            setVersion(VERSION_NAME);

            setSchemeColors(new NewSchemeColor());

            // The list is created first because the loop below adds to getTapps() and
            // requireNonNull would throw on a null list.
            setTapps(new ArrayList<>());

            setLocationID(SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid));

            setLocationPersonID(SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getLocationPersonID());

            setAppFlavor(SlitteApp.Companion.getAppContext().getResources().getString(R.string.app_flavor));

            setLanguage(SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getLocationLanguage());

            setAdEnabled(false);

            setArEnabled(false);

            //fill tapps list
            ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();

            // Every tapp from TabManager is copied, whether displayed or not; the JSON path below
            // keeps only displayed ones. A null list from TabManager would throw here and end the
            // constructor.
            if(tapps.size() > 0)
                for (Tab t:tapps) {
                    Objects.requireNonNull(getTapps()).add(new NewTab(t));
                }

            setPlaybackInfo(new NewPlaybackInfo());

            // The boolean licence flag is sent as a number, 1 for true and 0 for false.
            setChaynsProLicence(SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).isChaynsProLicence() ? 1 : 0);

            if (actualTab != null) {
                setTappSelected(new NewTab(actualTab));
            }

            //fill subTapps list
            ArrayList<SubTapp> subTabs = SubTappManager.getINSTANCE().getSubTapps();

            // Sub-tapps are only set when the manager returns a non-empty list; when it is null or
            // empty the field is left as the base class has it.
            if (subTabs != null && subTabs.size() > 0) {
                setSubTapps(new ArrayList<>());

                for (SubTapp s :
                        subTabs) {
                    Objects.requireNonNull(getSubTapps()).add(new NewTab(s));
                }
            }

            setDomain(SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getDomain());

            // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six upper-case hex
            // digits, so an ARGB value of 0xFF3366CC becomes "#3366CC" and 0xFF0000FF becomes
            // "#0000FF".
            setColor(String.format("#%06X", (0xFFFFFF & SlitteApp.Companion.getDefaultColorSchemeColor())));

            // The theme mode from settings is the default; if the test preference exists at all,
            // its boolean wins, true giving DARK and false giving LIGHT.
            ColorManager.MODE mode = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getThemeMode();
            if (Preferences.exists(SlitteApp.Companion.getAppContext(), "PREF_DARK_MODE_TEST")) {
                mode = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
            }

            setStorePackageName(SlitteApp.Companion.getStorePackageName());

            // The colour mode is sent as the enum ordinal, so reordering ColorManager.MODE would
            // change the number sent.
            setColorMode(mode.ordinal());
        }

        /**
         * Two constructors map a Tab or a SubTapp onto the same eight fields with the same
         * getters; both call getLayoutOptions() without a null check.
         */
        private class NewTab extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewTab {
            public NewTab(Tab tab) {
                setInternalName(tab.getName());

                setShowName(tab.getText());

                setSortID(tab.getSortId());

                setTappID(tab.getTappID());

                // Exclusive view is true only when the layout view mode equals EXCLUSIVE; any
                // other mode gives false.
                setExclusiveView(tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE);

                setSubTapp(tab.isSubTapp());

                setCustomUrl(tab.getCustomUrl());

                setHiddenFromMenu(tab.isHideFromMenu());
            }

            public NewTab(SubTapp tab) {
                setInternalName(tab.getName());

                setShowName(tab.getText());

                setSortID(tab.getSortId());

                setTappID(tab.getTappID());

                setExclusiveView(tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE);

                setSubTapp(tab.isSubTapp());

                setCustomUrl(tab.getCustomUrl());

                setHiddenFromMenu(tab.isHideFromMenu());
            }
        }

        /**
         * Fills the colour fields from ColorManager, each turned into a "#RRGGBB" string with the
         * alpha byte removed as for the main colour above.
         */
        private class NewSchemeColor extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewSchemeColor {
            public NewSchemeColor() {
                // getColor takes a fraction, and the fields C100 to C10 use 1.0, 0.8, 0.3, 0.2 and
                // 0.1 in that order.
                setBackground(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getTappBackground())));

                setC100(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(1.0f))));

                setC80(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.8f))));

                setC30(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.3f))));

                setC20(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.2f))));

                setC10(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f))));

                setItem(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground())));

                // Menu uses the same 0.1 fraction as C10, so both fields carry the same colour.
                setMenu(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f))));

                setText(String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getBodyText())));
            }
        }

        /**
         * Flags are sent as 1 or 0; the stream URL comes from a preference first and from settings
         * second.
         */
        private class NewPlaybackInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewPlaybackInfo {
            public NewPlaybackInfo() {
                setIsAppControlVisible(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0);

                setPlayBackStatus(SlitteApp.Companion.isPlayStream() ? 1 : 0);

                String streamURI = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);

                // Settings are consulted only when the preference is absent; if both are null the
                // stream URL stays null.
                if(streamURI == null && SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL() != null)
                    streamURI = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL();

                setStreamURL(streamURI);
            }
        }
    }

    /**
     * System name is the fixed text "Android"; version and model come from android.os.Build, and
     * the UID comes from DeviceIdentifier for the app context.
     */
    private class NewDeviceInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo {
        public NewDeviceInfo() {
            setSystemName("Android");

            setSystemVersion(android.os.Build.VERSION.RELEASE);

            setUID(DeviceIdentifier.getDeviceIdentifier(SlitteApp.Companion.getAppContext()));

            setLanguageID(SlitteApp.Companion.getAppContext().getString(R.string.language_id));

            setModel(Build.MODEL);

            setMetrics(new NewDeviceMetrics());
        }

        private class NewDeviceMetrics extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics {
            /**
             * Each text style gets a size, line height and margin from dimension resource IDs; a
             * literal 0 in a margin slot means that side has no resource and is sent as 0.
             */
            public NewDeviceMetrics() {

                //////////////////////
                // BodyText
                //////////////////////

                setBodyText(new NewFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default));

                //////////////////////
                // ContentTileMargin
                //////////////////////

                setContentTileMargin(new NewMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right));

                // The font face is a fixed family name, not read from resources or the theme.
                setFontFace("sans-serif-light");

                //////////////////////
                // H1
                //////////////////////

                setH1(new NewFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1));

                //////////////////////
                // H2
                //////////////////////

                setH2(new NewFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2));

                //////////////////////
                // Subtitle
                //////////////////////

                setSubtitle(new NewFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline));

                //////////////////////
                // TappIntroMargin
                //////////////////////

                setTappIntroMargin(new NewMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin));

                //////////////////////
                // Title
                //////////////////////

                setTitle(new NewFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title));
            }

            private class NewFont extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewFont {
                /**
                 * Arguments are dimension resource IDs, not pixel values; the margin is passed on
                 * as bottom, left, top, right, the order NewMargin expects, which differs from
                 * this constructor's own order.
                 */
                public NewFont(int size, int marginBottom, int marginLeft, int marginTop, int marginRight, int lineHeight) {
                    setLineHeight(StaticMethods.dpToPx(lineHeight));

                    setMargin(new NewMargin(marginBottom, marginLeft, marginTop, marginRight));

                    // Size is converted with spToPx while line height and margins use dpToPx, so
                    // only the font size follows the scaled text unit.
                    setSize(StaticMethods.spToPx(size));
                }
            }

            /**
             * Arguments are dimension resource IDs in the order bottom, left, top, right; 0 is
             * never a valid resource ID, so it is used to mean zero pixels.
             */
            public class NewMargin extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewMargin {
                public NewMargin(int bottom, int left, int top, int right) {
                    // A zero is written as 0 without calling dpToPx, so unset sides do not go
                    // through a resource lookup.
                    setBottom(bottom == 0 ? 0 : StaticMethods.dpToPx(bottom));

                    setLeft(left == 0 ? 0 : StaticMethods.dpToPx(left));

                    setRight(right == 0 ? 0 : StaticMethods.dpToPx(right));

                    setTop(top == 0 ? 0 : StaticMethods.dpToPx(top));
                }
            }
        }
    }

    /**
     * Copies the current login state from LoginManager at construction time, so a login or logout
     * afterwards is not reflected in an object already built.
     */
    private class NewAppUser extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser {

        public NewAppUser() {
            setFacebookID(LoginManager.Companion.getInstance().getFBID());

            setFacebookAccessToken(LoginManager.Companion.getInstance().getFBAccessToken());

            // The user name and the full name below both come from getCurrentName, so the two
            // fields always hold the same text.
            setFacebookUserName(LoginManager.Companion.getInstance().getCurrentName());

            setPersonID(LoginManager.Companion.getInstance().getCurrentPersonId());

            setTobitUserID(LoginManager.Companion.getInstance().getCurrentTobitUserId());

            setTobitAccessToken(LoginManager.Companion.getInstance().getCurrentToken());

            setFirstName(LoginManager.Companion.getInstance().getCurrentFirstName());

            setLastName(LoginManager.Companion.getInstance().getCurrentLastName());

            setFullName(LoginManager.Companion.getInstance().getCurrentName());

            // Language comes from the text library's app language, while the app info language
            // above comes from settings.
            setLanguage(TobitTextLib.INSTANCE.getAppLang());

        }
    }

    //JSON-creator
    public static JSONObject getGlobalInformation(Tab tab) {
        // Builds the JSON form of the same data; each of the three sections is added in its own
        // try block, so a failure in one still lets the others be added.
        JSONObject result = new JSONObject();

        try {
            // getAppInfo catches its own errors and returns a possibly partial object, so this
            // catch only covers the put itself.
            result.put("AppInfo", GlobalInformation.AppInfo.getAppInfo(tab));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            result.put("Device", Device.getDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            result.put("AppUser", AppUser.getAppUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The JSON user section carries the same nine login fields as NewAppUser but no language; any
     * exception ends the block, so the keys after the failing one are left out.
     */
    private static class AppUser {
        private static JSONObject getAppUser()
        {
            JSONObject appUser = new JSONObject();
            try {
                appUser.put("FacebookID", LoginManager.Companion.getInstance().getFBID());
                appUser.put("FacebookAccessToken", LoginManager.Companion.getInstance().getFBAccessToken());
                appUser.put("FacebookUserName", LoginManager.Companion.getInstance().getCurrentName());
                appUser.put("PersonID", LoginManager.Companion.getInstance().getCurrentPersonId());
                appUser.put("TobitUserID", LoginManager.Companion.getInstance().getCurrentTobitUserId());
                appUser.put("TobitAccessToken", LoginManager.Companion.getInstance().getCurrentToken());
                appUser.put("FirstName", LoginManager.Companion.getInstance().getCurrentFirstName());
                appUser.put("LastName", LoginManager.Companion.getInstance().getCurrentLastName());
                appUser.put("FullName", LoginManager.Companion.getInstance().getCurrentName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appUser;
        }
    }

    /**
     * Mirrors NewDeviceInfo key for key; Metrics is added last, so an earlier failure leaves it
     * out.
     */
    private static class Device {
        private static JSONObject getDevice()
        {
            JSONObject device = new JSONObject();
            try {
                device.put("SystemName", "Android");
                device.put("SystemVersion", android.os.Build.VERSION.RELEASE);
                device.put("UID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.Companion.getAppContext()));
                device.put("LanguageID", SlitteApp.Companion.getAppContext().getString(R.string.language_id));
                device.put("Model", Build.MODEL);
                device.put("Metrics", DeviceMetrics.getDeviceMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return device;
        }

        /**
         * Builds the same text styles as NewDeviceMetrics with the same resource IDs, as nested
         * JSON objects with LineHeight, Margin and Size.
         */
        private static class DeviceMetrics {
            private static JSONObject getDeviceMetrics()
            {
                JSONObject deviceMetrics = new JSONObject();
                try {
                    deviceMetrics.put("BodyText", Font.getFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default));
                    // Argument order here is bottom, left, top, right, so the tile margin has
                    // equal left and right padding, no top and its own bottom.
                    deviceMetrics.put("ContentTileMargin", Margin.getMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right));
                    deviceMetrics.put("FontFace", "sans-serif-light");
                    deviceMetrics.put("H1", Font.getFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1));
                    deviceMetrics.put("H2", Font.getFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2));
                    deviceMetrics.put("Subtitle", Font.getFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline));
                    deviceMetrics.put("TappIntroMargin", Margin.getMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin));
                    deviceMetrics.put("Title", Font.getFont(R.dimen.title, R.dimen.default_margin, 0, 0,  0, R.dimen.text_line_height_title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return deviceMetrics;
            }

            private static class Font {
                /**
                 * Takes the same argument order as NewFont; a failing conversion leaves the later
                 * keys out of this font object.
                 */
                private static JSONObject getFont(int size, int marginBottom, int marginLeft, int marginTop, int marginRight, int lineHeight)
                {
                    JSONObject font = new JSONObject();
                    try {
                        // Line height goes through dpToPx while Size below goes through spToPx.
                        font.put("LineHeight", StaticMethods.dpToPx(lineHeight));
                        font.put("Margin", Margin.getMargin(marginBottom, marginLeft, marginTop, marginRight));
                        font.put("Size", StaticMethods.spToPx(size));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return font;
                }
            }

            private static class Margin {
                /**
                 * Zero arguments become 0 directly, as in NewMargin; keys are written Bottom,
                 * Left, Right, Top whatever the argument order.
                 */
                private static JSONObject getMargin(int marginBottom, int marginLeft, int marginTop, int marginRight)
                {
                    JSONObject margin = new JSONObject();
                    try {
                        margin.put("Bottom", marginBottom == 0 ? 0 : StaticMethods.dpToPx(marginBottom));
                        margin.put("Left", marginLeft == 0 ? 0 : StaticMethods.dpToPx(marginLeft));
                        margin.put("Right", marginRight == 0 ? 0 : StaticMethods.dpToPx(marginRight));
                        margin.put("Top", marginTop == 0 ? 0 : StaticMethods.dpToPx(marginTop));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return margin;
                }
            }
        }
    }

    /**
     * Builds a smaller app info than NewAppInfo: no language, domain, colour mode, flavor,
     * location person ID or sub-tapps; Store is added under its own key.
     */
    private static class AppInfo {
        private static JSONObject getAppInfo(Tab actualTab)
        {
            JSONObject appInfo = new JSONObject();
            try {
                appInfo.put("ColorScheme", SlitteApp.Companion.getColorSchemeID(SlitteApp.Companion.getDefaultColorSchemeColor()));
                appInfo.put("FacebookAppID", SlitteApp.Companion.getAppContext().getResources().getString(R.string.facebook_app_id));
                // A null page ID is replaced by an empty string so the key is always present.
                appInfo.put("FacebookPageID", SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() != null ? SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() : "");
                appInfo.put("SiteID", SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id1)
                        + "-"
                        + SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id2));
                // Title is put as the CharSequence returned by getText, while the object model
                // converts it to String first.
                appInfo.put("Title", SlitteApp.Companion.getAppContext().getResources().getText(R.string.location_name));
                // The version is the same fixed literal as in NewAppInfo; both must be kept equal
                // by hand.
                appInfo.put("Version", String.valueOf(7214));
                appInfo.put("SchemeColors", ColorScheme.getColorScheme());
                // getTappInfo returns null when there are no tapps, and putting null removes the
                // key in org.json, so Tapps is then missing rather than an empty array.
                appInfo.put("Tapps", TappInfo.getTappInfo());
                appInfo.put("PlaybackInfo", PlaybackInfo.getPlaybackInfo());
                appInfo.put("ChaynsProLicence", SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).isChaynsProLicence() ? 1 : 0);
                appInfo.put("LocationID", SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid));
                appInfo.put("Store", SlitteApp.Companion.getStorePackageName());

                // The selected tapp carries only name, show name, sort ID and tapp ID, unlike
                // NewTab; its own try block keeps a failure here from discarding the keys already
                // added.
                if (actualTab != null) {
                    try {
                        appInfo.put("TappSelected", new JSONObject()
                                .put("InternalName", actualTab.getName())
                                .put("ShowName", actualTab.getText())
                                .put("SortID", actualTab.getSortId())
                                .put("TappID", actualTab.getTappID()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appInfo;
        }

        /**
         * Produces the same "#RRGGBB" colours as NewSchemeColor, with the alpha byte masked off.
         */
        private static class ColorScheme {
            private static JSONObject getColorScheme()
            {
                JSONObject colorScheme = new JSONObject();

                try {
                    colorScheme.put("Background", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getTappBackground())));
                    colorScheme.put("C100", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(1.0f))));
                    colorScheme.put("C80", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.8f))));
                    colorScheme.put("C30", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.3f))));
                    colorScheme.put("C20", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.2f))));
                    colorScheme.put("C10", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f))));
                    colorScheme.put("Item", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground())));
                    // Menu repeats the 0.1 fraction used for C10.
                    colorScheme.put("Menu", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f))));
                    colorScheme.put("Text", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getBodyText())));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return colorScheme;
            }
        }

        private static class TappInfo {
            private static JSONArray getTappInfo()
            {
                // A null list from TabManager would throw on size(); getAppInfo would catch it and
                // skip every key after Tapps.
                ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();

                // Stays null when the list is empty, so the caller drops the Tapps key; with tapps
                // present but none displayed, an empty array is returned instead.
                JSONArray tappsArray = null;

                if(tapps.size() > 0) {
                    tappsArray = new JSONArray();
                    for (Tab t : tapps) {
                        // Only displayed tapps are kept, unlike the object model, which copies all
                        // of them.
                        if (t.isDisplayed()) {
                            try {
                                // A failed put for one tapp only skips that tapp; the loop carries
                                // on with the next.
                                tappsArray.put(new JSONObject()
                                        .put("InternalName", t.getName())
                                        .put("ShowName", t.getText())
                                        .put("SortID", t.getSortId())
                                        .put("TappID", t.getTappID()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                return tappsArray;
            }
        }

        /**
         * Same rule as NewPlaybackInfo: flags as 1 or 0, stream URL from the preference first,
         * then from settings.
         */
        private static class PlaybackInfo {
            private static JSONObject getPlaybackInfo()
            {
                JSONObject playbackInfo = new JSONObject();

                try {
                    playbackInfo.put("IsAppControlVisible", Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0);

                    playbackInfo.put("PlayBackStatus", SlitteApp.Companion.isPlayStream() ? 1 : 0);

                    String streamURI = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);

                    if(streamURI == null && SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL() != null)
                        streamURI = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL();

                    // A null URL removes the key in org.json, so StreamURL is missing when neither
                    // source has a value.
                    playbackInfo.put("StreamURL", streamURI);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return playbackInfo;
            }
        }
    }
}
