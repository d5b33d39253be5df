/*
 * Builds the app's settings screen in code as a preference hierarchy and rebuilds it on every
 * resume, then restores the list's scroll position. The general section links to the push settings
 * activity and adds a start-sound toggle only when a matching raw resource exists. The radio
 * section appears only when a stream URL is configured. The about section holds a build-version
 * entry that shows and copies a diagnostic text after three quick taps, plus entries that open
 * licenses, imprint, privacy and developer options. On creation a background request reads the
 * login-lifetime user setting and stores it as a numeric code that the remaining helpers translate
 * to labels or post back.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.NativeDialog;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.util.TextStrings;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialogWrapper;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SlittePreferenceFragment extends PreferenceFragment {

    /**
     * Tag passed to every log call in this class.
     */
    private static final String TAG = SlittePreferenceFragment.class.getName();
    /**
     * Taps on the build-version entry; set back to 0 after the third tap or by ResetClickCount
     * three seconds after the latest tap.
     */
    private int m_iBuildVersionClickCount = 0;
    /**
     * The one pending reset runnable, kept so each new tap can cancel it and restart the
     * three-second window.
     */
    private ResetClickCount m_resetTask = null;
    /**
     * Main-looper handler created in onCreate; the build-version listener posts the reset timer on
     * it, so it must exist before that entry can be tapped.
     */
    private Handler m_handler = null;
    /**
     * Created in onCreate and fed every result that reaches onActivityResult.
     */
    private CallbackManager m_callbackManager = null;
    /**
     * Set in onActivityCreated and null before then, which is why onResume checks it before
     * restoring the scroll position.
     */
    private ListView list;
    /**
     * Assigned in onCreateView before the hierarchy is built, because the hierarchy, the
     * diagnostic dialog, the clipboard and openDeviceSettings read it.
     */
    private Activity m_activity = null;
    private String m_userSettingUrl = "https://auth.chayns.net/v2/usersettings";
    /**
     * Preference key under which getQRCodeOption stores the codes 1 to 4 that getQRCodeText maps
     * to labels.
     */
    private String PREFERENCES_QR_CODE_SETTING = "PREFERENCES_QR_CODE_SETTING";
    /**
     * Target of updateQRCodeText, which leaves the label unchanged while this field is null.
     */
    CustomCheckBoxPreference prefQRCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_callbackManager = CallbackManager.Factory.create();

        // The handler needs the attached activity's looper, so it is created here rather than in a
        // field initializer.
        m_handler = new Handler(getActivity().getMainLooper());

        // Starts the asynchronous fetch of the login-lifetime setting; onCreate returns without
        // waiting for the result.
        getQRCodeOption();
    }

    /**
     * Returns the same instance created in onCreate, the one onActivityResult forwards to.
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
               /*
         * Inflate custom layout containing a ListView.
         */
        View layout = inflater.inflate(R.layout.activity_preference_pg, container, false);

        // The layout's own progress bar, tinted below; the preference list itself is found later
        // under the platform list id.
        ProgressBar pf = (ProgressBar) layout.findViewById(R.id.pbSlitteActivity);

        // Tints the spinner with the color manager's wait-cursor color, SRC_ATOP keeping only the
        // drawable's shape.
        pf.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Must be set before createPreferenceHierarchy, which passes m_activity to SettingsManager
        // and captures it in the build-version listener.
        m_activity = getActivity();

        // Set the preference hierarchy.
        setPreferenceScreen(createPreferenceHierarchy());

        /*
         * Return the inflated layout for preference fragment that contains the
		 * ListView.
		 */
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the inflated layout normally exists; the null check returns
        // early if there is no view.
        super.onActivityCreated(savedInstanceState);
        View parent = getView();
        if (parent == null) {
            return;
        }
        // The layout must contain a ListView with android.R.id.list for this cast and lookup to
        // work; removing the divider affects every row.
        list = (ListView) parent.findViewById(android.R.id.list);
        list.setDivider(null);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Any exception from unregistering is caught and printed, so pausing always reaches its
        // end.
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Paired with the unregister calls in onPause, so this fragment receives events on both
        // buses only while it is resumed.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);



        // Rebuilding here re-evaluates each conditional section and text, for example whether the
        // radio section or the imprint and privacy entries appear.
        setPreferenceScreen(createPreferenceHierarchy());

        //restore current position

        if (list != null){
            // Reads the first visible row and its pixel offset inside the padding; a child top of
            // 40 with 16 padding gives 24.
            final int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            final int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();

            list.clearFocus();
            // Posting defers the restore until the list has processed the new hierarchy, so the
            // position is applied to the rebuilt rows.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelectionFromTop(index, top);
                }
            });
        }


    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Closes an open web dialog held by the wrapper's shared instance, if one exists, before
        // the fragment is torn down.
        if(WebDialogWrapper.Companion.getInstance() != null) {
            WebDialogWrapper.Companion.getInstance().dismissIfWebDialogShown(null, false);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult", new LogData().add("requestCode", requestCode).add("resultCode", resultCode));
        // Every result goes to the callback manager; this fragment handles none itself.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the {@link PreferenceScreen} programmatically.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        // Called from both onCreateView and onResume, each time producing a fresh root that
        // replaces the previous screen.
        Log.v(TAG, "createPreferenceHierarchy");
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        // General Settings
        CustomPreferenceCategory catGeneral = new CustomPreferenceCategory(getActivity(), true, true, false);
        catGeneral.setTitle(TextStrings.Settings.General.getSectionTitle());
        root.addPreference(catGeneral);

        // Acts as a link rather than a toggle: the click opens NewPushPreferenceActivity with a
        // slide animation, and returning true marks the click as handled.
        CustomCheckBoxPreference notifications = new CustomCheckBoxPreference(getActivity(), true);

        notifications.setTitle(TextStrings.Settings.General.getNotificationsTitle());
        notifications.setSummary(TextStrings.Settings.General.getNotificationsSummary());
        notifications.setOnPreferenceClickListener(preference -> {

            Intent myIntent = new Intent(getActivity(), NewPushPreferenceActivity.class);
            startActivity(myIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return true;
        });

        catGeneral.addPreference(notifications);

        LoginManager loginManager = LoginManager.Companion.getInstance();
        // Relies on m_activity already being set, which onCreateView does before its first call
        // here.
        SettingsManager settingsManager = SettingsManager.getINSTANCE(m_activity);
        Context ctx = SlitteApp.Companion.getAppContext();

        // getIdentifier returns 0 when no raw resource named appstart is packaged, so the
        // start-sound toggle appears only in builds that ship that sound; it persists a boolean
        // that defaults to true.
        if (ctx.getResources().getIdentifier("appstart", "raw", ctx.getPackageName()) != 0) {
            CustomCheckBoxPreference soundPref = new CustomCheckBoxPreference(getActivity());
            soundPref.setTitle(TextStrings.Settings.General.getPlayStartSoundTitle());
            soundPref.setKey("PREF_APP_START_SOUND_ENABLED");
            soundPref.setDefaultValue(true);
            catGeneral.addPreference(soundPref);
        }

        // Radio
        if (!TextUtils.isEmpty(settingsManager.getStreamURL())) {
            CustomPreferenceCategory catRadio = new CustomPreferenceCategory(getActivity());
            catRadio.setTitle(TextStrings.Settings.IPRadio.getSectionTitle());
            root.addPreference(catRadio);

            CustomCheckBoxPreference autoplay = new CustomCheckBoxPreference(getActivity());

            autoplay.setTitle(TextStrings.Settings.IPRadio.getAutoStartTitle());
            autoplay.setSummary(TextStrings.Settings.IPRadio.getAutoStartSummary());
            autoplay.setKey("PREF_AUDIO_PLAY_ON_START");

            catRadio.addPreference(autoplay);

            CustomCheckBoxPreference playInBackground = new CustomCheckBoxPreference(getActivity());

            playInBackground.setTitle(TextStrings.Settings.IPRadio.getPlayInBackgroundTitle());
            playInBackground.setSummary(TextStrings.Settings.IPRadio.getPlayInBackgroundSummary());
            playInBackground.setKey("PREF_AUDIO_PLAY_IN_BACKGROUND");

            catRadio.addPreference(playInBackground);

            CustomCheckBoxPreference onlyWifiRadio = new CustomCheckBoxPreference(getActivity());

            onlyWifiRadio.setTitle(TextStrings.Settings.IPRadio.getOnlyViaWifiTitle());
            onlyWifiRadio.setSummary(TextStrings.Settings.IPRadio.getOnlyViaWifiSummary());
            onlyWifiRadio.setKey("PREF_AUDIO_ONLY_ON_WIFI");

            catRadio.addPreference(onlyWifiRadio);
        }

        // About
        CustomPreferenceCategory catAbout = new CustomPreferenceCategory(getActivity(), false, true);
        catAbout.setTitle(TextStrings.Settings.About.getSectionTitle(getResources().getString(R.string.location_name)));
        root.addPreference(catAbout);
        CustomCheckBoxPreference copyright = new CustomCheckBoxPreference(getActivity(), true, false, false);
        copyright.setTitle(TextStrings.Settings.About.getCopyrightTitle());
        copyright.setSummary(TextStrings.Settings.About.getCopyrightSummary());
        catAbout.addPreference(copyright);

        CustomCheckBoxPreference version = new CustomCheckBoxPreference(getActivity(), true, false);
        version.setTitle(TextStrings.Settings.About.getBuildVersionTitle());
        version.setSummary(TextStrings.Settings.About.getBuildVersionSummary());
        // Every tap increments the counter. On the third tap within the window it builds a text of
        // device identifier, push token, fixed DB and build numbers, site id, user ids, OS release
        // and installer source joined by <br>, shows it and copies it. Taps at 0 s, 1 s and 2 s
        // trigger it; taps at 0 s and 4 s do not, because the reset runs at 3 s.
        version.setOnPreferenceClickListener(preference -> {

            m_iBuildVersionClickCount++;
            if (m_iBuildVersionClickCount >= 3) {
                // DeviceIdentifier ID
                StringBuilder clipboardString = new StringBuilder("Android ID: " + DeviceIdentifier.getDeviceIdentifier(ctx));

                // Push Registration ID
                String tokenString = ChaynsFirebaseMessagingService.getTokenString(ctx);
                // The push line is left out entirely when no token string is available.
                if (tokenString != null) {
                    clipboardString.append("<br>Push Registration ID: ").append(tokenString);
                }

                clipboardString.append("<br>DB Version: ")
                        .append(52);

                // SiteID
                clipboardString.append("<br>SiteID: ")
                        .append(SlitteApp.Companion.getSiteID());

                clipboardString.append("<br>TobitUserID: ")
                        .append(loginManager.getTobitUserID());

                clipboardString.append("<br>PersonID: ")
                        .append(loginManager.getPersonID());

                // Android OS Version
                clipboardString.append("<br>Systemversion: ")
                        .append(android.os.Build.VERSION.RELEASE);

                // App Versionsnummer
                clipboardString.append("<br>Build Version: ")
                        .append(7214);

                // Both an exception and a null installer name end in the fallback text, so the
                // line is always present.
                String installerSource;
                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    installerSource = packageManager.getInstallerPackageName(ctx.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                    installerSource = null;
                }
                if (installerSource == null) {
                    installerSource = "nicht gesetzt";
                }
                clipboardString.append("<br>Installer Source: ").append(installerSource);

                // The dialog has a single OK button that only dismisses it.
                NativeDialog nativeDialog = new NativeDialog.Builder(m_activity)
                        .setMessage(clipboardString.toString())
                        .addButton(TextStrings.General.getOk(), nativeDialog1 -> {
                            nativeDialog1.dismiss();
                            return null;
                        })
                        .build();
                nativeDialog.show();
                ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries the same text as the dialog, including the literal <br>
                // separators, with no label.
                ClipData clip = ClipData.newPlainText(null, clipboardString.toString());
                clipboard.setPrimaryClip(clip);

                // Reset click count
                m_iBuildVersionClickCount = 0;
            }
            // Cancels the earlier reset so the three-second window is counted from the latest tap;
            // this also runs after the third tap, once the counter is already 0.
            if (m_resetTask != null) {
                m_handler.removeCallbacks(m_resetTask);
                m_resetTask = null;
            }
            m_resetTask = new ResetClickCount();
            m_handler.postDelayed(m_resetTask, 3000);

            return true;
        });
        catAbout.addPreference(version);

        CustomCheckBoxPreference openSourceLicenses = new CustomCheckBoxPreference(getActivity(), true, false);
        openSourceLicenses.setTitle(TextStrings.Settings.About.getOpenSourceLicensesTitle());
        openSourceLicenses.setSummary(TextStrings.Settings.About.getOpenSourceLicensesSummary());
        openSourceLicenses.setOnPreferenceClickListener(preference -> {

            // Uses the support fragment manager and replaces the activity content; the back-stack
            // entry lets Back return to this screen.
            AppCompatActivity activity = (AppCompatActivity) getActivity();

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, OpenSourceInfoFragment.newInstance(), null)
                    .addToBackStack(null)
                    .commit();

            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            return true;
        });
        catAbout.addPreference(openSourceLicenses);

        // Additional
        Imprint imprint = settingsManager.getImprint();

        // Shown only when an imprint exists and its tapp id is positive.
        if (imprint != null && imprint.getImprintTappId() > 0) {

            CustomCheckBoxPreference openimprint = new CustomCheckBoxPreference(getActivity(), true);

            openimprint.setTitle(TextStrings.Settings.Additional.getOpenImprint());
            openimprint.setSummary("");
            openimprint.setOnPreferenceClickListener(preference -> {

                // When no tab matches the id the click does nothing but still counts as handled;
                // when the main activity instance is missing, this screen stays open.
                Tab imprintTab = TabManager.getINSTANCE().getTapp(imprint.getImprintTappId());

                if (imprintTab != null) {
                    SlitteURLHelper.Companion.checkAndCorrectUrl(imprintTab.getUrl(), imprint.getImprintParam(), null, false);

                    if (SlitteActivity.getInstance() != null) {
                        getActivity().finish();
                        SlitteActivity.getInstance().selectTappJavascript(imprint.getImprintTappId(), imprint.getImprintParam());
                    }
                }

                return true;
            });

            catAbout.addPreference(openimprint);
        }

        // Same condition as the imprint entry, but based on the privacy tapp id.
        if (imprint != null && imprint.getPrivacyTappId() > 0) {
            CustomCheckBoxPreference openPrivacy = new CustomCheckBoxPreference(getActivity(), true);

            openPrivacy.setTitle(TextStrings.Settings.Additional.getOpenDataPrivacy());

            openPrivacy.setOnPreferenceClickListener(preference -> {

                Tab privacyTab = TabManager.getINSTANCE().getTapp(imprint.getPrivacyTappId());

                // A missing tab is logged and the click is reported as unhandled by returning
                // false.
                if (privacyTab == null) {
                    Log.e(TAG, "Missing tab for imprint");
                    return false;
                }
                String param = imprint.getPrivacyParam();

                // The URL parameter is registered for the tab before the tapp is selected, and
                // only then is this activity finished; nothing happens without a main activity
                // instance.
                if (SlitteActivity.getInstance() != null) {
                    // Add URL Param
                    SlitteApp.Companion.addTappURLParam(privacyTab.getTappID(), param);

                    // Open TAPP
                    SlitteActivity.getInstance().selectTappJavascript(imprint.getPrivacyTappId(), param);

                    getActivity().finish();
                }

                return true;
            });

            catAbout.addPreference(openPrivacy);
        }

        CustomCheckBoxPreference printSettings = new CustomCheckBoxPreference(getActivity(), true, true);
        printSettings.setTitle(TextStrings.Settings.Additional.getOpenDeveloperOptions());
        printSettings.setOnPreferenceClickListener(preference -> {

            // Unlike the licenses entry, this goes through the platform fragment manager, tagged
            // so it can be found by name and added to the back stack.
            SlitteAdvancedPreferenceFragment f = new SlitteAdvancedPreferenceFragment();
            getActivity().getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, f, "findThisFragment")
                    .addToBackStack(null)
                    .commit();

            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            return true;
        });
        catAbout.addPreference(printSettings);

        return root;
    }

    /**
     * Spawns a thread that enqueues an HTTP call with the bearer web token. Failures are ignored.
     * On a 200 response the JSON field remoteLoginLifetime is mapped to a code: JSON null gives 4,
     * "01:00:00" gives 1, "03:00:00" gives 2, and "00:00:00" gives 3. A missing field or any other
     * string leaves the stored code as it was.
     */
    private void getQRCodeOption() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                        .url(m_userSettingUrl)
                        .head()
                        .get()
                        .build();

                Call call = client.newCall(request);
                // The callback runs on OkHttp's thread, not the UI thread, so it only writes
                // preferences and touches no views.
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Non-200 statuses and empty bodies are dropped without storing
                            // anything.
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    String strResponse = response.body().string();
                                    Gson gson = new Gson();
                                    JsonObject jsonResponse = gson.fromJson(strResponse, JsonObject.class);
                                    if (jsonResponse.has("remoteLoginLifetime")) {
                                        if (jsonResponse.get("remoteLoginLifetime").isJsonNull()) {
                                            Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 4);
                                        } else if (jsonResponse.get("remoteLoginLifetime").getAsString().equals("01:00:00")) {
                                            Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 1);
                                        } else if (jsonResponse.get("remoteLoginLifetime").getAsString().equals("03:00:00")) {
                                            Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 2);
                                        } else if (jsonResponse.get("remoteLoginLifetime").getAsString().equals("00:00:00")) {
                                            Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 3);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Parsing errors, such as a non-object body or a non-string value, are
                            // printed and the stored code keeps its previous value.
                            ex.printStackTrace();
                        } finally {
                            // Closing in finally releases the response whether parsing succeeded
                            // or failed.
                            response.close();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Sends the chosen lifetime as JSON and reports the outcome through callback, which is called
     * on OkHttp's thread rather than the UI thread. Any error is also shown to the user as a
     * toast.
     */
    private void updateQROption(String newOption, com.Renrivo.android.chayns.calls.data.Callback<Boolean> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();

                // The option is inserted verbatim between quotes: "03:00:00" gives
                // {"remoteLoginLifetime":"03:00:00"}; null is replaced below with a JSON null.
                String payload = "{\"remoteLoginLifetime\":\"" + newOption + "\"}";
                if (newOption == null) {
                    payload = "{\"remoteLoginLifetime\":null}";
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);

                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                        .url(m_userSettingUrl)
                        .head()
                        .post(body)
                        .build();

                Call call = client.newCall(request);

                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Toasts must be shown on the UI thread, so the error is posted there
                        // before callback(false) runs on the network thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // zeige Fehlermeldung an
                                Toast toast = Toast.makeText(SlitteApp.Companion.getAppContext(), TextStrings.Settings.General.ScanToLogin.LoginValidities.getSaveError(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });

                        callback.callback(false);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only the status code and whether a body exists are examined below, never
                        // the body's content.
                        response.close();

                        // Any status of 300 or above, or a missing body, counts as failure; every
                        // other response reports true.
                        if (response.code() >= 300 || response.body() == null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // zeige Fehlermeldung an
                                    Toast toast = Toast.makeText(SlitteApp.Companion.getAppContext(), TextStrings.Settings.General.ScanToLogin.LoginValidities.getSaveError(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });

                            callback.callback(false);
                        } else {
                            callback.callback(true);
                        }
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Posts to the main looper so that it can be called from a background thread, such as an
     * OkHttp callback, and still update the view safely.
     */
    private void updateQRCodeText(int option) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = () -> {
            if (prefQRCode != null) {
                String str = getQRCodeText(option);
                prefQRCode.setText(str);
            }
        };
        mainHandler.post(uiRunnable);
    }

    /**
     * Reverses the codes stored by getQRCodeOption: 1 is one hour, 2 three hours, 3 permanent, 4
     * ask again; so "00:00:00" ends as the permanent label. Any other value gives an empty string.
     */
    private String getQRCodeText(int option) {
        switch (option) {
            case 1:
                return TextStrings.Settings.General.ScanToLogin.LoginValidities.getOneHour();
            case 2:
                return TextStrings.Settings.General.ScanToLogin.LoginValidities.getThreeHours();
            case 3:
                return TextStrings.Settings.General.ScanToLogin.LoginValidities.getPermanent();
            case 4:
                return TextStrings.Settings.General.ScanToLogin.LoginValidities.getAskAgain();

        }
        return "";
    }

    /**
     * Opens the system's app-details screen for this package; does nothing before onCreateView has
     * set m_activity.
     */
    private void openDeviceSettings() {
        if (m_activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", m_activity.getPackageName(), null);
        intent.setData(uri);
        m_activity.startActivity(intent);
    }

    /**
     * Posted on m_handler three seconds after the latest build-version tap; zeroing the counter
     * keeps widely spaced taps from adding up to three.
     */
    private class ResetClickCount implements Runnable {

        @Override
        public void run() {
            Log.v(TAG, "ResetClickCount");
            m_iBuildVersionClickCount = 0;
        }
    }

}
