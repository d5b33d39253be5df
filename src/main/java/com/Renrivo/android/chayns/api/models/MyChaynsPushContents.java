/*
 * One entry of the list that /mychayns/push/{siteId} returns, and of the array that
 * saveMyChaynsPush posts back. siteId, enabled, locationId and name have setters, so a changed
 * choice can be sent; iconUrl, color and colorMode have only getters and come from the answer.
 */
package com.Renrivo.android.chayns.api.models;

/**
 * Whether the user gets the pushes of one site.
 */
public class MyChaynsPushContents
{
    private String siteId;
    private boolean enabled;
    private int locationId;
    private String name;
    private String iconUrl;
    private String color;
    private int colorMode;

    public String getSiteId()
    {
        return siteId;
    }

    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Changing this flag and posting the entry is the way a site's pushes are switched on or off.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getLocationId()
    {
        return locationId;
    }

    public void setLocationId(int locationId)
    {
        this.locationId = locationId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getColor()
    {
        return color;
    }

    public int getColorMode()
    {
        return colorMode;
    }
}
