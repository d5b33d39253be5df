/*
 * Body that saveDeviceToken posts to /DeviceSettings/; its fields are final and set once, and the
 * two-argument constructor leaves isTestApp null.
 */
package com.Renrivo.android.chayns.api.models.request;

/**
 * Registers the push token of this device.
 */
public class DeviceTokenRequest
{
    private final String token;
    private final String platform;
    /**
     * Boxed so it can stay null.
     */
    private final Boolean isTestApp;

    public DeviceTokenRequest(String token, String platform)
    {
        this(token, platform, null);
    }

    public DeviceTokenRequest(String token, String platform, Boolean isTestApp)
    {
        this.token = token;
        this.platform = platform;
        this.isTestApp = isTestApp;
    }
}
