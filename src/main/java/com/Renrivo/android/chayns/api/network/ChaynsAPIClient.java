/*
 * Wraps each call of the Retrofit-based ChaynsService in a method that catches any exception,
 * prints its stack trace and returns a value instead of throwing. Read calls pass the exception
 * and their expected response class to the base class's checkError and return its result. Save
 * calls, which return a raw Retrofit Response, return null on failure. User-bound calls check
 * hasToken first and skip the request entirely when it is false, and the three overrides near the
 * end give the base class the service class, app name and server address.
 */
package com.Renrivo.android.chayns.api.network;

import android.content.Context;

import com.Renrivo.android.api.base.BaseAPIClient;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.request.DeviceTokenRequest;
import com.Renrivo.android.chayns.api.models.response.AdResponse;
import com.Renrivo.android.chayns.api.models.response.BeaconResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsCaptionResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDContentByIDResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDResponse;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.chayns.api.models.response.PushSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;

import java.util.List;

import retrofit.client.Response;

public class ChaynsAPIClient extends BaseAPIClient<ChaynsService>
{
    /**
     * Returned to the base class by getAppName. The first constructor sets it to "chayns", and the
     * other two set it to the appName argument, which may be null if the caller passes null.
     */
    private String APP_NAME;
    /**
     * Stays 0 unless the eight-argument constructor is used.
     */
    private int APP_VERSION;

    /**
     * Default constructor: fixed app name "chayns" and version 0, using the six-argument base
     * constructor.
     */
    public ChaynsAPIClient(final Context context, final boolean android, final boolean qas, final String app_monitoring_id,
                           final String app_monitoring_id_qa, final String app_monitoring_id_tobit)
    {
        super(context, android, qas, app_monitoring_id, app_monitoring_id_qa, app_monitoring_id_tobit);
        APP_NAME = "chayns";
        APP_VERSION = 0;
    }

    /**
     * Same as the default constructor but with a caller-chosen app name; the version is still 0
     * and is not passed to the base class.
     */
    public ChaynsAPIClient(final Context context, final boolean android, final boolean qas, final String app_monitoring_id,
                           final String app_monitoring_id_qa, final String app_monitoring_id_tobit, String appName)
    {
        super(context, android, qas, app_monitoring_id, app_monitoring_id_qa, app_monitoring_id_tobit);
        APP_VERSION = 0;
        APP_NAME = appName;

    }

    /**
     * The only constructor that forwards a version, through the seven-argument base constructor,
     * and also stores it in APP_VERSION.
     */
    public ChaynsAPIClient(final Context context, final boolean android, final boolean qas, final String app_monitoring_id,
                           final String app_monitoring_id_qa, final String app_monitoring_id_tobit, String appName, int appVersion)
    {
        super(context, android, qas, app_monitoring_id, app_monitoring_id_qa, app_monitoring_id_tobit, appVersion);
        APP_NAME = appName;
        APP_VERSION = appVersion;

    }

    public DeviceSettingsResponse getDeviceSettings()
    {
        try
        {
            return getService().getDeviceSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, whether a network error or one thrown inside the service call, ends
            // here. The result is whatever checkError returns for DeviceSettingsResponse, and
            // every typed read call below follows this same pattern.
            return checkError(DeviceSettingsResponse.class, e);
        }
    }

    public Response saveDevicePushSettings(final List<PushSetting> body)
    {
        try
        {
            return getService().saveDevicePushSettings(body);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Null is the only failure signal for this call, so callers must check for it before
            // reading the Response.
            return null;
        }
    }

    public Response saveDeviceToken(final String token, final String platform)
    {
        try
        {
            // The two-argument DeviceTokenRequest constructor is used, so no test-app flag is
            // sent.
            return getService().saveDeviceToken(new DeviceTokenRequest(token, platform));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overload that also sends isTestApp in the DeviceTokenRequest; otherwise it behaves the same
     * as the two-argument version.
     */
    public Response saveDeviceToken(String token, String platform, boolean isTestApp)
    {
        try
        {
            return getService().saveDeviceToken(new DeviceTokenRequest(token, platform, isTestApp));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public LocationSettingsResponse getLocationSettings()
    {
        try
        {
            return getService().getLocationSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(LocationSettingsResponse.class, e);
        }
    }

    public TappsResponse getTapps(final int id)
    {
        try
        {
            return getService().getTapps(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(TappsResponse.class, e);
        }
    }

    /**
     * Returns the same TappsResponse type as getTapps but goes to the service's getTapp call with
     * the given id.
     */
    public TappsResponse getTapp(final int id)
    {
        try
        {
            return getService().getTapp(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(TappsResponse.class, e);
        }
    }

    public TappSuffixesResponse getTappSuffixes(final int id)
    {
        try
        {
            return getService().getTappSuffixes(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(TappSuffixesResponse.class, e);
        }
    }

    /**
     * Singular counterpart of getTappSuffixes that shares its response type and error handling.
     */
    public TappSuffixesResponse getTappSuffix(final int id)
    {
        try
        {
            return getService().getTappSuffix(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(TappSuffixesResponse.class, e);
        }
    }

    // user-bound calls are only made when a token is present
    public UserResponse getUser()
    {
        if (hasToken())
        {
            try
            {
                return getService().getUser();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return checkError(UserResponse.class, e);
            }
        }
        // Null here means there is no token, not that a request failed; a failed request goes
        // through checkError instead.
        return null;
    }

    public PushSettingsResponse getUserPushSettings()
    {
        if (hasToken())
        {
            try
            {
                return getService().getUserPushSettings();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return checkError(PushSettingsResponse.class, e);
            }
        }
        // As in getUser, a missing token yields null without any request being sent.
        return null;
    }

    public Response saveUserPushSettings(final List<PushSetting> body)
    {
        if (hasToken())
        {
            try
            {
                return getService().saveUserPushSettings(body);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        // Without a token this returns null, the same value as a failed request in the catch
        // block, so callers cannot tell the two cases apart from the result.
        return null;
    }

    public ChaynsIDResponse getChaynsIDArea(final int id)
    {
        try
        {
            // Unlike the user-bound methods above, this and the following id-based getters do not
            // check hasToken.
            return getService().getChaynsIDArea(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(ChaynsIDResponse.class, e);
        }
    }

    public ChaynsIDContentByIDResponse getChaynsIDContentByID(final int id)
    {
        try
        {
            // The service method is named getChaynsIDContentId, which differs from this wrapper's
            // name.
            return getService().getChaynsIDContentId(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(ChaynsIDContentByIDResponse.class, e);
        }
    }

    public ChaynsCaptionResponse getChaynsCaption(final int id)
    {
        try
        {
            // Forwards to the service's getUserChaynsCaption without a hasToken guard, unlike
            // getUser.
            return getService().getUserChaynsCaption(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(ChaynsCaptionResponse.class, e);
        }
    }

    public ResourcesResponse getResources(final int id)
    {
        try
        {
            return getService().getResources(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(ResourcesResponse.class, e);
        }
    }

    public AdResponse getAds(final int id)
    {
        try
        {
            return getService().getAds(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(AdResponse.class, e);
        }
    }

    public BeaconResponse getBeacons(final int id)
    {
        try
        {
            return getService().getBeacons(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(BeaconResponse.class, e);
        }
    }

    /**
     * Ties the generic base class to ChaynsService as its service type.
     */
    @Override
    protected Class<ChaynsService> getServiceClass()
    {
        return ChaynsService.class;
    }

    @Override
    protected String getAppName()
    {
        // Returns the name stored by whichever constructor ran.
        return APP_NAME;
    }

    /**
     * The APP_VERSION parameter shadows the field of the same name, so ServerURL.getAPIURL
     * receives the caller's argument, not the stored field.
     */
    @Override
    protected String getServerURL(final Context context, final String API_VERSION, int APP_VERSION, final boolean android)
    {
        return ServerURL.getAPIURL(context, API_VERSION, APP_VERSION, android);
    }

    /**
     * Takes a site ID and on failure uses checkError like the other typed reads.
     */
    public MyChaynsPushResponse getMyChaynsPush(int siteID)
    {
        try
        {
            return getService().getMyChaynsPush(siteID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return checkError(MyChaynsPushResponse.class, e);
        }
    }

    /**
     * The selections array is passed straight to the service. Success returns from inside the try;
     * on failure the catch falls through to the trailing return null.
     */
    public Response saveMyChaynsPush(MyChaynsPushContents[] pushSelections)
    {
        try
        {
            return getService().saveMyChaynsPush(pushSelections);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
