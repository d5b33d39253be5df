package com.Renrivo.android.slitte;

import com.google.protobuf.Timestamp;

/**
 * Read side of the site settings message. The message-valued fields geoPosition, mainAddress,
 * createdAt, design, imprint and comingSoon each have a has method. Check it first, since the get
 * method alone cannot tell an unset field from one set to its defaults. The booleans, locationId
 * and the strings have no has method, so false, 0 or an empty string looks the same as never set.
 */
public  interface SiteSettingsOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * @return The siteId.
     */
    String getSiteId();
    /**
     * @return The bytes for siteId.
     */
    com.google.protobuf.ByteString
            getSiteIdBytes();

    /**
     * @return The domain.
     */
    String getDomain();
    /**
     * @return The bytes for domain.
     */
    com.google.protobuf.ByteString
            getDomainBytes();

    /**
     * @return The name.
     */
    String getName();
    /**
     * @return The bytes for name.
     */
    com.google.protobuf.ByteString
            getNameBytes();

    /**
     * @return The locationId.
     */
    int getLocationId();

    /**
     * @return The locationPersonId.
     */
    String getLocationPersonId();
    /**
     * @return The bytes for locationPersonId.
     */
    com.google.protobuf.ByteString
            getLocationPersonIdBytes();

    /**
     * @return The imprint.
     */
    Imprint getImprint();

    /**
     * @return The comingSoon.
     */
    ComingSoonSettings getComingSoon();

    /**
     * @return The isTestSite.
     */
    boolean getIsTestSite();

    /**
     * @return The isSleeping.
     */
    boolean getIsSleeping();

    /**
     * @return Whether the geoPosition field is set.
     */
    boolean hasGeoPosition();
    /**
     * @return The geoPosition.
     */
    GeoPosition getGeoPosition();

    /**
     * @return Whether the mainAddress field is set.
     */
    boolean hasMainAddress();
    /**
     * @return The mainAddress.
     */
    Address getMainAddress();

    /**
     * @return The category.
     */
    String getCategory();
    /**
     * @return The bytes for category.
     */
    com.google.protobuf.ByteString
            getCategoryBytes();

    /**
     * @return The isHiddenFromSearch.
     */
    boolean getIsHiddenFromSearch();

    /**
     * @return Whether the createdAt field is set.
     */
    boolean hasCreatedAt();
    /**
     * @return The createdAt.
     */
    Timestamp getCreatedAt();

    /**
     * @return Whether the design field is set.
     */
    boolean hasDesign();
    /**
     * @return The design.
     */
    Design getDesign();

    /**
     * @return Whether the imprint field is set.
     */
    boolean hasImprint();

    /**
     * @return Whether the comingSoon field is set.
     */
    boolean hasComingSoon();
}
