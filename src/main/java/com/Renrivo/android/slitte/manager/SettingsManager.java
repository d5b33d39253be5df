/*
 * Keeps the last device settings as a JsonObject and the push settings as a JsonArray. Both are
 * loaded from Preferences when the singleton is created and written back whenever they change.
 * Getters read single fields from the raw JSON through small helpers that turn missing, null or
 * mistyped fields into null, false, 0 or an empty array. A new device settings response replaces
 * the whole object, and the push array too when the response carries pushSettings. User changes
 * pass through savePushSetting and reach the server only when sendPushSettings starts
 * SlitteDataService; PREF_PUSH_SAVED is cleared before each send.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The device settings of the app as the server sent them last (DeviceSettingsResponse.data), and
 * the push settings the user chose. Both are kept as JSON in the preferences, so they outlast a
 * restart of the app.
 *
 * Fields read from the settings: themeColor, themeMode (ColorManager.MODE ordinal), font,
 * actionBarColor, facebookID, domain, locationPersonID, locationLanguage, forceLogin,
 * loginDialogUrl, streamURL, chaynsProLicence, resourceCaching, chaynsIDEnabled, imprint,
 * locationSettings, pushSettings (each with an "id"), pushTypes (id, name, summary) and
 * pushCategories (each with a "key").
 */
public class SettingsManager {

	/**
	 * Preference keys: the settings object as JSON text, the push array as JSON text, and the
	 * saved flag cleared by sendPushSettings.
	 */
	private static final String PREF_DEVICE_SETTINGS = "PREF_DEVICE_SETTINGS";
	private static final String PREF_PUSH_SETTINGS = "PREF_PUSH_SETTINGS";
	private static final String PREF_PUSH_SAVED = "PREF_PUSH_SAVED";

	/**
	 * Created lazily in getINSTANCE under the class lock.
	 */
	private static SettingsManager INSTANCE = null;

	private final Context m_context;
	private final Gson m_gson = new Gson();
	private JsonObject m_settings;
	private JsonArray m_pushSettings;

	/**
	 * Only the first caller's context is kept, as its application context; later callers' contexts
	 * are ignored.
	 */
	public static synchronized SettingsManager getINSTANCE(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SettingsManager(context);
		}
		return INSTANCE;
	}

	private SettingsManager(Context context) {
		m_context = context.getApplicationContext();
		// With nothing stored, or with text that does not parse, parse returns an empty object, so
		// every getter falls back to its default.
		m_settings = parse(Preferences.getPreference(m_context, PREF_DEVICE_SETTINGS, null)).getAsJsonObject();
		JsonElement pushSettings = parse(Preferences.getPreference(m_context, PREF_PUSH_SETTINGS, null));
		// m_settings must already be set here, because array() reads it; with no separately stored
		// push array, the pushSettings inside the device settings, or an empty array, are used.
		m_pushSettings = pushSettings.isJsonArray() ? pushSettings.getAsJsonArray() : array("pushSettings");
	}

	private static JsonElement parse(String json) {
		try {
			// JsonParser accepts any JSON value, so callers check the type before using it.
			return json == null ? new JsonObject() : JsonParser.parseString(json);
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	private synchronized JsonElement get(String name) {
		JsonElement value = m_settings.get(name);
		// A JSON null is treated like a missing field, so the typed helpers only ever see null or
		// a real value.
		return value == null || value.isJsonNull() ? null : value;
	}

	private String string(String name) {
		JsonElement value = get(name);
		// Any primitive is returned in string form, so the number 5 reads as "5"; objects and
		// arrays give null.
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}

	private boolean bool(String name) {
		JsonElement value = get(name);
		// Gson parses a string primitive, so "true" counts as true, while the number 1 gives
		// false.
		return value != null && value.isJsonPrimitive() && value.getAsBoolean();
	}

	private JsonArray array(String name) {
		JsonElement value = get(name);
		// A missing or non-array field gives a new empty array, which is not stored, so callers
		// can iterate without null checks.
		return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
	}

	private <T> T object(String name, Class<T> type) {
		JsonElement value = get(name);
		return value != null && value.isJsonObject() ? m_gson.fromJson(value, type) : null;
	}

	/**
	 * Keeps the data of a device settings response; the push settings follow the ones in it.
	 */
	public synchronized void saveDeviceSettingsResponse(DeviceSettingsResponse response) {
		// The typed response data is turned back into a JSON tree so fields can be read by name;
		// null data gives JsonNull, and nothing is changed.
		JsonElement data = m_gson.toJsonTree(response.getData());
		if (data == null || !data.isJsonObject()) return;
		m_settings = data.getAsJsonObject();
		Preferences.setPreference(m_context, PREF_DEVICE_SETTINGS, m_settings.toString());
		// The push array is replaced only when the key is present; otherwise the user's stored
		// push settings stay.
		if (m_settings.has("pushSettings")) {
			storePushSettings(array("pushSettings"));
		}
	}

	/**
	 * Keeps the push settings stored for the logged-in user.
	 */
	public synchronized void saveUserPushSettings(List<PushSetting> settings) {
		// A null list is ignored; an empty list is stored, and getPushSettings then returns null.
		if (settings != null) storePushSettings(m_gson.toJsonTree(settings).getAsJsonArray());
	}

	/**
	 * Callers hold the instance lock, so the field and the stored copy change together.
	 */
	private void storePushSettings(JsonArray settings) {
		m_pushSettings = settings;
		Preferences.setPreference(m_context, PREF_PUSH_SETTINGS, settings.toString());
	}

	public String getThemeColor() {
		return string("themeColor");
	}

	public ColorManager.MODE getThemeMode() {
		JsonElement value = get("themeMode");
		// A missing field reads as ordinal 0, the first MODE; only out-of-range values such as -1,
		// or 7 with three modes, fall back to LIGHT.
		int mode = value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
		return mode >= 0 && mode < ColorManager.MODE.values().length ? ColorManager.MODE.values()[mode] : ColorManager.MODE.LIGHT;
	}

	public int getFont() {
		JsonElement value = get("font");
		// A missing or non-primitive font reads as 0.
		return value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
	}

	public String getActionBarColor() {
		return string("actionBarColor");
	}

	public String getFacebookID() {
		return string("facebookID");
	}

	public String getDomain() {
		return string("domain");
	}

	public String getLocationPersonID() {
		return string("locationPersonID");
	}

	public String getLocationLanguage() {
		return string("locationLanguage");
	}

	public boolean isForceLogin() {
		return bool("forceLogin");
	}

	public String getLoginDialogUrl() {
		return string("loginDialogUrl");
	}

	public String getStreamURL() {
		return string("streamURL");
	}

	public boolean isChaynsProLicence() {
		return bool("chaynsProLicence");
	}

	public boolean isResourceCaching() {
		return bool("resourceCaching");
	}

	public boolean isChaynsIDEnabled() {
		return bool("chaynsIDEnabled");
	}

	public Imprint getImprint() {
		return object("imprint", Imprint.class);
	}

	public LocationSettings getLocationSettings() {
		return object("locationSettings", LocationSettings.class);
	}

	public List<PushType> getPushTypes() {
		// A missing pushTypes gives an empty list, not null.
		return m_gson.fromJson(array("pushTypes"), new TypeToken<List<PushType>>() {}.getType());
	}

	public synchronized List<PushSetting> getPushSettings() {
		// An empty array gives null, not an empty list.
		return m_pushSettings.size() == 0 ? null : m_gson.fromJson(m_pushSettings, new TypeToken<List<PushSetting>>() {}.getType());
	}

	public synchronized PushSetting getPushSetting(int id) {
		for (JsonElement setting : m_pushSettings) {
			// Ids are compared in string form, so a stored "id" of 5 or "5" both match 5.
			if (hasValue(setting, "id", String.valueOf(id))) return m_gson.fromJson(setting, PushSetting.class);
		}
		return null;
	}

	/**
	 * Replaces the stored push setting with the same id; it reaches the server with
	 * sendPushSettings.
	 */
	public synchronized void savePushSetting(PushSetting setting) {
		if (setting == null) return;
		JsonObject json = m_gson.toJsonTree(setting).getAsJsonObject();
		JsonArray settings = new JsonArray();
		boolean replaced = false;
		for (JsonElement stored : m_pushSettings) {
			// Only the first entry with the same id is replaced, in its position; a setting with
			// no id, or with an unknown id, is appended. For example, stored ids [1, 2] and saving
			// id 2 give [1, new], while saving id 3 gives [1, 2, 3].
			if (!replaced && json.has("id") && hasValue(stored, "id", json.get("id").getAsString())) {
				settings.add(json);
				replaced = true;
			} else {
				settings.add(stored);
			}
		}
		if (!replaced) settings.add(json);
		storePushSettings(settings);
	}

	public void sendPushSettings() {
		// The flag is cleared before the service starts, so isPushSaved stays false until
		// something sets it back.
		setPushSaved(false);
		Intent intent = new Intent(m_context, SlitteDataService.class);
		intent.putExtra(SlitteDataService.SLITTE_SETTING, true);
		m_context.startService(intent);
	}

	public boolean isPushSaved() {
		return Preferences.getPreference(m_context, PREF_PUSH_SAVED, false);
	}

	public void setPushSaved(boolean saved) {
		Preferences.setPreference(m_context, PREF_PUSH_SAVED, saved);
	}

	public PushCategory getPushCategory(String key) {
		JsonElement category = findPushCategory(key);
		return category == null ? null : m_gson.fromJson(category, PushCategory.class);
	}

	public JsonPushCategory getJsonPushCategory(String key) {
		JsonElement category = findPushCategory(key);
		return category == null ? null : m_gson.fromJson(category, JsonPushCategory.class);
	}

	private JsonElement findPushCategory(String key) {
		// A null key never matches and gives null.
		if (key == null) return null;
		for (JsonElement category : array("pushCategories")) {
			if (hasValue(category, "key", key)) return category;
		}
		return null;
	}

	private static boolean hasValue(JsonElement element, String name, String value) {
		// Entries that are not objects never match; primitive fields are compared in string form.
		if (!element.isJsonObject()) return false;
		JsonElement field = element.getAsJsonObject().get(name);
		return field != null && field.isJsonPrimitive() && field.getAsString().equals(value);
	}

	/**
	 * A kind of push the user can switch on and off.
	 */
	public static class PushType {
		/**
		 * Filled only by Gson from the pushTypes entries; there are no setters.
		 */
		private int id;
		private String name;
		private String summary;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getSummary() {
			return summary;
		}
	}
}
