package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.google.gson.JsonObject;

/**
 * The settings of this device at the site (theme, imprint, location settings, push settings and
 * types, ...), read field by field by SettingsManager.
 */
public class DeviceSettingsResponse extends BaseResponse<JsonObject>
{
}
