/*
 * Read-only model of one tapp: it has getters only, so values come from parsed data or the field
 * initializers, and TappsResponse delivers lists of them. type is a bit set tested against
 * TAPP_TYPE values, and sectionType is an ordinal of SECTION_TYPE. Nested objects carry the image,
 * layout, suffix and cover, while fallbackTapp and tapps refer to further Tapp objects, so the
 * structure can be walked recursively.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

/**
 * A tapp of a site as the REST service and the bundled raw/tapps file describe it. A group
 * (type GROUPBLOCK) holds its tapps in "tapps".
 */
public class Tapp
{
    /**
     * Bits of "type"; 0 is an unknown tapp.
     */
    public enum TAPP_TYPE
    {
        /**
         * Zero sets no bit, so test for it with type == 0, not with a mask.
         */
        UNKNOWN(0),
        GROUPBLOCK(1),
        /**
         * Flags combine by OR: type 6 is TAPP (2) plus HIGHLIGHT (4), so (6 & TAPP.getValue()) !=
         * 0 holds while GROUPBLOCK's bit 1 is clear.
         */
        TAPP(2),
        HIGHLIGHT(4),
        REPLACEWITHUSERNAME(8),
        SHOWADMINMODESWITCH(16);

        private final int value;

        TAPP_TYPE(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * "sectionType" is the ordinal.
     */
    public enum SECTION_TYPE
    {
        /**
         * Ordinal 0 and the only constant, so a sectionType of 0 maps to GENERAL.
         */
        GENERAL
    }

    private int id;
    private String internalName;
    private String showName;
    private String title;
    private String subTitle;
    private String url;
    private String customUrl;
    private String icon;
    /**
     * Boxed, so null tells an absent style apart from 0.
     */
    private Integer iconStyle;
    private int iconType;
    private String iconUrl;
    private String iconBase64;
    private int type;
    private int sectionType;
    private int sortId;
    private int rssDisplayType;
    /**
     * Keeps true unless the data sets it false; the same holds for sendAuthenticationHeader and
     * resourceCaching, while the other booleans start false.
     */
    private boolean showRssDate = true;
    private Image tappImage;
    private boolean showOnlyInAdminMode;
    private boolean postTobitAccessToken;
    private boolean sendAuthenticationHeader = true;
    private boolean requiresLogin;
    private boolean resourceCaching = true;
    private boolean initiallyOpened;
    private boolean hideFromMenu;
    private LayoutOptions layoutOptions;
    private Suffix suffix;
    private String suffixContentUrl;
    private Cover cover;
    /**
     * Another Tapp nested inside this one; null when the data has none.
     */
    private Tapp fallbackTapp;
    /**
     * Null unless the data lists child tapps; the getter returns this list itself, so changes made
     * to it show in this Tapp.
     */
    private ArrayList<Tapp> tapps;

    public int getId()
    {
        return id;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public String getShowName()
    {
        return showName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public String getUrl()
    {
        return url;
    }

    public String getCustomUrl()
    {
        return customUrl;
    }

    public String getIcon()
    {
        return icon;
    }

    public Integer getIconStyle()
    {
        return iconStyle;
    }

    public int getIconType()
    {
        return iconType;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getIconBase64()
    {
        return iconBase64;
    }

    public int getType()
    {
        return type;
    }

    public int getSectionType()
    {
        return sectionType;
    }

    public int getSortId()
    {
        return sortId;
    }

    public int getRssDisplayType()
    {
        return rssDisplayType;
    }

    public boolean isShowRssDate()
    {
        return showRssDate;
    }

    public Image getTappImage()
    {
        return tappImage;
    }

    public boolean isShowOnlyInAdminMode()
    {
        return showOnlyInAdminMode;
    }

    public boolean isPostTobitAccessToken()
    {
        return postTobitAccessToken;
    }

    public boolean isSendAuthenticationHeader()
    {
        return sendAuthenticationHeader;
    }

    public boolean isRequiresLogin()
    {
        return requiresLogin;
    }

    public boolean isResourceCaching()
    {
        return resourceCaching;
    }

    public boolean isInitiallyOpened()
    {
        return initiallyOpened;
    }

    public boolean isHideFromMenu()
    {
        return hideFromMenu;
    }

    public LayoutOptions getLayoutOptions()
    {
        return layoutOptions;
    }

    public Suffix getSuffix()
    {
        return suffix;
    }

    public String getSuffixContentUrl()
    {
        return suffixContentUrl;
    }

    public Cover getCover()
    {
        return cover;
    }

    public Tapp getFallbackTapp()
    {
        return fallbackTapp;
    }

    public ArrayList<Tapp> getTapps()
    {
        return tapps;
    }
}
