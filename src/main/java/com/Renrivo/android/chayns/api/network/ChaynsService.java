/*
 * Retrofit 1 interface of the kind BaseAPIClient.getService builds. Each method is one request
 * relative to the site base URL, and each request carries the interceptor's User-Agent header and,
 * once a token is set, its Bearer header. Methods return their result directly, so they block the
 * calling thread and throw RetrofitError on failure, and checkError can read that error's body.
 * GET calls parse into BaseResponse subclasses; POST calls serialize their @Body and return the
 * raw Response.
 */
package com.Renrivo.android.chayns.api.network;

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
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The REST calls under ServerURL.getAPIURL (the site's base, https://svc.example/v0.5/<locationId>).
 */
public interface ChaynsService
{
    /**
     * The data stays a JsonObject for the caller to pick apart.
     */
    @GET("/DeviceSettings/")
    DeviceSettingsResponse getDeviceSettings();

    @POST("/DeviceSettings/PushSettings/")
    Response saveDevicePushSettings(@Body List<PushSetting> body);

    @POST("/DeviceSettings/")
    Response saveDeviceToken(@Body DeviceTokenRequest body);

    @GET("/LocationSettings/")
    LocationSettingsResponse getLocationSettings();

    /**
     * The int fills {id}, so getTapps(12) requests <base>/Tapps/12.
     */
    @GET("/Tapps/{id}")
    TappsResponse getTapps(@Path("id") int id);

    /**
     * Uses the same list-shaped response as getTapps, so a single tapp also arrives inside a list.
     */
    @GET("/Tapp/{id}")
    TappsResponse getTapp(@Path("id") int id);

    @GET("/Tapps/Suffixes/{id}")
    TappSuffixesResponse getTappSuffixes(@Path("id") int id);

    /**
     * Likewise returns the list-shaped TappSuffixesResponse, even for one suffix.
     */
    @GET("/Tapp/Suffix/{id}")
    TappSuffixesResponse getTappSuffix(@Path("id") int id);

    @GET("/User/")
    UserResponse getUser();

    @GET("/User/PushSettings/")
    PushSettingsResponse getUserPushSettings();

    /**
     * Same path as getUserPushSettings; only the HTTP method differs, so this one path serves both
     * reading and writing.
     */
    @POST("/User/PushSettings/")
    Response saveUserPushSettings(@Body List<PushSetting> body);

    @GET("/ChaynsID/{id}")
    ChaynsIDResponse getChaynsIDArea(@Path("id") int id);

    @GET("/ChaynsID/Content/{id}")
    ChaynsIDContentByIDResponse getChaynsIDContentId(@Path("id") int id);

    @GET("/User/ChaynsCaption/{id}")
    ChaynsCaptionResponse getUserChaynsCaption(@Path("id") int id);

    @GET("/Resources/{id}")
    ResourcesResponse getResources(@Path("id") int id);

    @GET("/Ads/{id}")
    AdResponse getAds(@Path("id") int id);

    @GET("/Beacons/{id}")
    BeaconResponse getBeacons(@Path("id") int id);

    /**
     * The Path value siteId, not the parameter name siteID, binds the placeholder.
     */
    @GET("/mychayns/push/{siteId}")
    MyChaynsPushResponse getMyChaynsPush(@Path("siteId") int siteID);

    /**
     * The whole array is sent as the body, and the answer comes back unparsed.
     */
    @POST("/mychayns/push/")
    Response saveMyChaynsPush(@Body MyChaynsPushContents[] pushSelections);
}
