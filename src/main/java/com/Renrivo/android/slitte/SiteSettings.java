package com.Renrivo.android.slitte;

import com.google.protobuf.GeneratedMessageLite;

public final class SiteSettings extends
        com.google.protobuf.GeneratedMessageLite<
                SiteSettings, SiteSettings.Builder> implements
        // @@protoc_insertion_point(message_implements:com.Renrivo.android.slitte.SiteSettings)
        SiteSettingsOrBuilder {
    private SiteSettings() {
        domain_ = "";
        name_ = "";
        siteId_ = "";
        locationPersonId_ = "";
        category_ = "";
    }

    public static final int DOMAIN_FIELD_NUMBER = 1;
    private java.lang.String domain_;

    /**
     * <code>string domain = 1;</code>
     */
    public java.lang.String getDomain() {
        return domain_;
    }

    /**
     * <code>string domain = 1;</code>
     */
    public com.google.protobuf.ByteString
    getDomainBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(domain_);
    }

    /**
     * <code>string domain = 1;</code>
     */
    private void setDomain(
            java.lang.String value) {
        value.getClass();

        domain_ = value;
    }

    /**
     * <code>string domain = 1;</code>
     */
    private void clearDomain() {

        domain_ = getDefaultInstance().getDomain();
    }

    /**
     * <code>string domain = 1;</code>
     */
    private void setDomainBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        domain_ = value.toStringUtf8();

    }

    public static final int LOCATION_ID_FIELD_NUMBER = 2;
    private int locationId_;

    /**
     * <code>int32 location_id = 2;</code>
     */
    public int getLocationId() {
        return locationId_;
    }

    /**
     * <code>int32 location_id = 2;</code>
     */
    private void setLocationId(int value) {

        locationId_ = value;
    }

    /**
     * <code>int32 location_id = 2;</code>
     */
    private void clearLocationId() {

        locationId_ = 0;
    }

    public static final int DESIGN_FIELD_NUMBER = 4;
    private Design design_;

    /**
     * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
     */
    public boolean hasDesign() {
        return design_ != null;
    }

    /**
     * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
     */
    public Design getDesign() {
        return design_ == null ? Design.getDefaultInstance() : design_;
    }

    /**
     * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
     */
    private void setDesign(Design value) {
        value.getClass();
        design_ = value;

    }

    /**
     * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
     */
    private void mergeDesign(Design value) {
        value.getClass();
        if (design_ != null &&
                design_ != Design.getDefaultInstance()) {
            design_ =
                    Design.newBuilder(design_).mergeFrom(value).buildPartial();
        } else {
            design_ = value;
        }

    }

    /**
     * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
     */
    private void clearDesign() {
        design_ = null;
    }

    public static final int NAME_FIELD_NUMBER = 5;
    private java.lang.String name_;

    /**
     * <code>string name = 5;</code>
     */
    public java.lang.String getName() {
        return name_;
    }

    /**
     * <code>string name = 5;</code>
     */
    public com.google.protobuf.ByteString
    getNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }

    /**
     * <code>string name = 5;</code>
     */
    private void setName(
            java.lang.String value) {
        value.getClass();

        name_ = value;
    }

    /**
     * <code>string name = 5;</code>
     */
    private void clearName() {

        name_ = getDefaultInstance().getName();
    }

    /**
     * <code>string name = 5;</code>
     */
    private void setNameBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        name_ = value.toStringUtf8();

    }

    public static final int SITE_ID_FIELD_NUMBER = 6;
    private java.lang.String siteId_;

    /**
     * <code>string site_id = 6;</code>
     */
    public java.lang.String getSiteId() {
        return siteId_;
    }

    /**
     * <code>string site_id = 6;</code>
     */
    public com.google.protobuf.ByteString
    getSiteIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(siteId_);
    }

    /**
     * <code>string site_id = 6;</code>
     */
    private void setSiteId(
            java.lang.String value) {
        value.getClass();

        siteId_ = value;
    }

    /**
     * <code>string site_id = 6;</code>
     */
    private void clearSiteId() {

        siteId_ = getDefaultInstance().getSiteId();
    }

    /**
     * <code>string site_id = 6;</code>
     */
    private void setSiteIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        siteId_ = value.toStringUtf8();

    }

    public static final int LOCATION_PERSON_ID_FIELD_NUMBER = 7;
    private java.lang.String locationPersonId_;

    /**
     * <code>string location_person_id = 7;</code>
     */
    public java.lang.String getLocationPersonId() {
        return locationPersonId_;
    }

    /**
     * <code>string location_person_id = 7;</code>
     */
    public com.google.protobuf.ByteString
    getLocationPersonIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(locationPersonId_);
    }

    /**
     * <code>string location_person_id = 7;</code>
     */
    private void setLocationPersonId(
            java.lang.String value) {
        value.getClass();

        locationPersonId_ = value;
    }

    /**
     * <code>string location_person_id = 7;</code>
     */
    private void clearLocationPersonId() {

        locationPersonId_ = getDefaultInstance().getLocationPersonId();
    }

    /**
     * <code>string location_person_id = 7;</code>
     */
    private void setLocationPersonIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        locationPersonId_ = value.toStringUtf8();

    }

    public static final int CREATED_AT_FIELD_NUMBER = 8;
    private com.google.protobuf.Timestamp createdAt_;

    /**
     * <code>.google.protobuf.Timestamp created_at = 8;</code>
     */
    public boolean hasCreatedAt() {
        return createdAt_ != null;
    }

    /**
     * <code>.google.protobuf.Timestamp created_at = 8;</code>
     */
    public com.google.protobuf.Timestamp getCreatedAt() {
        return createdAt_ == null ? com.google.protobuf.Timestamp.getDefaultInstance() : createdAt_;
    }

    /**
     * <code>.google.protobuf.Timestamp created_at = 8;</code>
     */
    private void setCreatedAt(com.google.protobuf.Timestamp value) {
        value.getClass();
        createdAt_ = value;

    }

    /**
     * <code>.google.protobuf.Timestamp created_at = 8;</code>
     */
    private void mergeCreatedAt(com.google.protobuf.Timestamp value) {
        value.getClass();
        if (createdAt_ != null &&
                createdAt_ != com.google.protobuf.Timestamp.getDefaultInstance()) {
            createdAt_ =
                    com.google.protobuf.Timestamp.newBuilder(createdAt_).mergeFrom(value).buildPartial();
        } else {
            createdAt_ = value;
        }

    }

    /**
     * <code>.google.protobuf.Timestamp created_at = 8;</code>
     */
    private void clearCreatedAt() {
        createdAt_ = null;
    }

    public static final int MAIN_ADDRESS_FIELD_NUMBER = 9;
    private Address mainAddress_;

    /**
     * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
     */
    public boolean hasMainAddress() {
        return mainAddress_ != null;
    }

    /**
     * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
     */
    public Address getMainAddress() {
        return mainAddress_ == null ? Address.getDefaultInstance() : mainAddress_;
    }

    /**
     * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
     */
    private void setMainAddress(Address value) {
        value.getClass();
        mainAddress_ = value;

    }

    /**
     * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
     */
    private void mergeMainAddress(Address value) {
        value.getClass();
        if (mainAddress_ != null &&
                mainAddress_ != Address.getDefaultInstance()) {
            mainAddress_ =
                    Address.newBuilder(mainAddress_).mergeFrom(value).buildPartial();
        } else {
            mainAddress_ = value;
        }

    }

    /**
     * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
     */
    private void clearMainAddress() {
        mainAddress_ = null;
    }

    public static final int IMPRINT_FIELD_NUMBER = 16;
    private Imprint imprint_;

    /**
     * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
     */
    public boolean hasImprint() {
        return imprint_ != null;
    }

    /**
     * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
     */
    public Imprint getImprint() {
        return imprint_ == null ? Imprint.getDefaultInstance() : imprint_;
    }

    /**
     * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
     */
    private void setImprint(Imprint value) {
        value.getClass();
        imprint_ = value;

    }

    /**
     * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
     */
    private void mergeImprint(Imprint value) {
        value.getClass();
        if (imprint_ != null &&
                imprint_ != Imprint.getDefaultInstance()) {
            imprint_ =
                    Imprint.newBuilder(imprint_).mergeFrom(value).buildPartial();
        } else {
            imprint_ = value;
        }

    }

    /**
     * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
     */
    private void clearImprint() {
        imprint_ = null;
    }

    public static final int IS_TEST_SITE_FIELD_NUMBER = 17;
    private boolean isTestSite_;

    /**
     * <code>bool is_test_site = 17;</code>
     */
    public boolean getIsTestSite() {
        return isTestSite_;
    }

    /**
     * <code>bool is_test_site = 17;</code>
     */
    private void setIsTestSite(boolean value) {

        isTestSite_ = value;
    }

    /**
     * <code>bool is_test_site = 17;</code>
     */
    private void clearIsTestSite() {

        isTestSite_ = false;
    }

    public static final int IS_HIDDEN_FROM_SEARCH_FIELD_NUMBER = 18;
    private boolean isHiddenFromSearch_;

    /**
     * <code>bool is_hidden_from_search = 18;</code>
     */
    public boolean getIsHiddenFromSearch() {
        return isHiddenFromSearch_;
    }

    /**
     * <code>bool is_hidden_from_search = 18;</code>
     */
    private void setIsHiddenFromSearch(boolean value) {

        isHiddenFromSearch_ = value;
    }

    /**
     * <code>bool is_hidden_from_search = 18;</code>
     */
    private void clearIsHiddenFromSearch() {

        isHiddenFromSearch_ = false;
    }

    public static final int IS_SLEEPING_FIELD_NUMBER = 19;
    private boolean isSleeping_;

    /**
     * <code>bool is_sleeping = 19;</code>
     */
    public boolean getIsSleeping() {
        return isSleeping_;
    }

    /**
     * <code>bool is_sleeping = 19;</code>
     */
    private void setIsSleeping(boolean value) {

        isSleeping_ = value;
    }

    /**
     * <code>bool is_sleeping = 19;</code>
     */
    private void clearIsSleeping() {

        isSleeping_ = false;
    }

    public static final int GEO_POSITION_FIELD_NUMBER = 20;
    private GeoPosition geoPosition_;

    /**
     * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
     */
    public boolean hasGeoPosition() {
        return geoPosition_ != null;
    }

    /**
     * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
     */
    public GeoPosition getGeoPosition() {
        return geoPosition_ == null ? GeoPosition.getDefaultInstance() : geoPosition_;
    }

    /**
     * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
     */
    private void setGeoPosition(GeoPosition value) {
        value.getClass();
        geoPosition_ = value;

    }

    /**
     * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
     */
    private void mergeGeoPosition(GeoPosition value) {
        value.getClass();
        if (geoPosition_ != null &&
                geoPosition_ != GeoPosition.getDefaultInstance()) {
            geoPosition_ =
                    GeoPosition.newBuilder(geoPosition_).mergeFrom(value).buildPartial();
        } else {
            geoPosition_ = value;
        }

    }

    /**
     * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
     */
    private void clearGeoPosition() {
        geoPosition_ = null;
    }

    public static final int COMING_SOON_FIELD_NUMBER = 21;
    private ComingSoonSettings comingSoon_;

    /**
     * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
     */
    public boolean hasComingSoon() {
        return comingSoon_ != null;
    }

    /**
     * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
     */
    public ComingSoonSettings getComingSoon() {
        return comingSoon_ == null ? ComingSoonSettings.getDefaultInstance() : comingSoon_;
    }

    /**
     * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
     */
    private void setComingSoon(ComingSoonSettings value) {
        value.getClass();
        comingSoon_ = value;

    }

    /**
     * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
     */
    private void mergeComingSoon(ComingSoonSettings value) {
        value.getClass();
        if (comingSoon_ != null &&
                comingSoon_ != ComingSoonSettings.getDefaultInstance()) {
            comingSoon_ =
                    ComingSoonSettings.newBuilder(comingSoon_).mergeFrom(value).buildPartial();
        } else {
            comingSoon_ = value;
        }

    }

    /**
     * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
     */
    private void clearComingSoon() {
        comingSoon_ = null;
    }

    public static final int CATEGORY_FIELD_NUMBER = 22;
    private java.lang.String category_;

    /**
     * <code>string category = 22;</code>
     */
    public java.lang.String getCategory() {
        return category_;
    }

    /**
     * <code>string category = 22;</code>
     */
    public com.google.protobuf.ByteString
    getCategoryBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(category_);
    }

    /**
     * <code>string category = 22;</code>
     */
    private void setCategory(
            java.lang.String value) {
        value.getClass();

        category_ = value;
    }

    /**
     * <code>string category = 22;</code>
     */
    private void clearCategory() {

        category_ = getDefaultInstance().getCategory();
    }

    /**
     * <code>string category = 22;</code>
     */
    private void setCategoryBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        category_ = value.toStringUtf8();

    }

    public static SiteSettings parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static SiteSettings parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SiteSettings parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static SiteSettings parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SiteSettings parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static SiteSettings parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SiteSettings parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static SiteSettings parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SiteSettings parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static SiteSettings parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SiteSettings parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static SiteSettings parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(SiteSettings prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code com.Renrivo.android.slitte.SiteSettings}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    SiteSettings, Builder> implements
            // @@protoc_insertion_point(builder_implements:com.Renrivo.android.slitte.SiteSettings)
            SiteSettingsOrBuilder {
        // Construct using com.Renrivo.android.slitte.SiteSettings.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string domain = 1;</code>
         */
        public java.lang.String getDomain() {
            return instance.getDomain();
        }

        /**
         * <code>string domain = 1;</code>
         */
        public com.google.protobuf.ByteString
        getDomainBytes() {
            return instance.getDomainBytes();
        }

        /**
         * <code>string domain = 1;</code>
         */
        public Builder setDomain(
                java.lang.String value) {
            copyOnWrite();
            instance.setDomain(value);
            return this;
        }

        /**
         * <code>string domain = 1;</code>
         */
        public Builder clearDomain() {
            copyOnWrite();
            instance.clearDomain();
            return this;
        }

        /**
         * <code>string domain = 1;</code>
         */
        public Builder setDomainBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setDomainBytes(value);
            return this;
        }

        /**
         * <code>int32 location_id = 2;</code>
         */
        public int getLocationId() {
            return instance.getLocationId();
        }

        /**
         * <code>int32 location_id = 2;</code>
         */
        public Builder setLocationId(int value) {
            copyOnWrite();
            instance.setLocationId(value);
            return this;
        }

        /**
         * <code>int32 location_id = 2;</code>
         */
        public Builder clearLocationId() {
            copyOnWrite();
            instance.clearLocationId();
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
         */
        public boolean hasDesign() {
            return instance.hasDesign();
        }

        /**
         * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
         */
        public Design getDesign() {
            return instance.getDesign();
        }

        /**
         * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
         */
        public Builder setDesign(Design value) {
            copyOnWrite();
            instance.setDesign(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
         */
        public Builder setDesign(
                Design.Builder builderForValue) {
            copyOnWrite();
            instance.setDesign(builderForValue.build());
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
         */
        public Builder mergeDesign(Design value) {
            copyOnWrite();
            instance.mergeDesign(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Design design = 4;</code>
         */
        public Builder clearDesign() {
            copyOnWrite();
            instance.clearDesign();
            return this;
        }

        /**
         * <code>string name = 5;</code>
         */
        public java.lang.String getName() {
            return instance.getName();
        }

        /**
         * <code>string name = 5;</code>
         */
        public com.google.protobuf.ByteString
        getNameBytes() {
            return instance.getNameBytes();
        }

        /**
         * <code>string name = 5;</code>
         */
        public Builder setName(
                java.lang.String value) {
            copyOnWrite();
            instance.setName(value);
            return this;
        }

        /**
         * <code>string name = 5;</code>
         */
        public Builder clearName() {
            copyOnWrite();
            instance.clearName();
            return this;
        }

        /**
         * <code>string name = 5;</code>
         */
        public Builder setNameBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setNameBytes(value);
            return this;
        }

        /**
         * <code>string site_id = 6;</code>
         */
        public java.lang.String getSiteId() {
            return instance.getSiteId();
        }

        /**
         * <code>string site_id = 6;</code>
         */
        public com.google.protobuf.ByteString
        getSiteIdBytes() {
            return instance.getSiteIdBytes();
        }

        /**
         * <code>string site_id = 6;</code>
         */
        public Builder setSiteId(
                java.lang.String value) {
            copyOnWrite();
            instance.setSiteId(value);
            return this;
        }

        /**
         * <code>string site_id = 6;</code>
         */
        public Builder clearSiteId() {
            copyOnWrite();
            instance.clearSiteId();
            return this;
        }

        /**
         * <code>string site_id = 6;</code>
         */
        public Builder setSiteIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setSiteIdBytes(value);
            return this;
        }

        /**
         * <code>string location_person_id = 7;</code>
         */
        public java.lang.String getLocationPersonId() {
            return instance.getLocationPersonId();
        }

        /**
         * <code>string location_person_id = 7;</code>
         */
        public com.google.protobuf.ByteString
        getLocationPersonIdBytes() {
            return instance.getLocationPersonIdBytes();
        }

        /**
         * <code>string location_person_id = 7;</code>
         */
        public Builder setLocationPersonId(
                java.lang.String value) {
            copyOnWrite();
            instance.setLocationPersonId(value);
            return this;
        }

        /**
         * <code>string location_person_id = 7;</code>
         */
        public Builder clearLocationPersonId() {
            copyOnWrite();
            instance.clearLocationPersonId();
            return this;
        }

        /**
         * <code>string location_person_id = 7;</code>
         */
        public Builder setLocationPersonIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setLocationPersonIdBytes(value);
            return this;
        }

        /**
         * <code>.google.protobuf.Timestamp created_at = 8;</code>
         */
        public boolean hasCreatedAt() {
            return instance.hasCreatedAt();
        }

        /**
         * <code>.google.protobuf.Timestamp created_at = 8;</code>
         */
        public com.google.protobuf.Timestamp getCreatedAt() {
            return instance.getCreatedAt();
        }

        /**
         * <code>.google.protobuf.Timestamp created_at = 8;</code>
         */
        public Builder setCreatedAt(com.google.protobuf.Timestamp value) {
            copyOnWrite();
            instance.setCreatedAt(value);
            return this;
        }

        /**
         * <code>.google.protobuf.Timestamp created_at = 8;</code>
         */
        public Builder setCreatedAt(
                com.google.protobuf.Timestamp.Builder builderForValue) {
            copyOnWrite();
            instance.setCreatedAt(builderForValue.build());
            return this;
        }

        /**
         * <code>.google.protobuf.Timestamp created_at = 8;</code>
         */
        public Builder mergeCreatedAt(com.google.protobuf.Timestamp value) {
            copyOnWrite();
            instance.mergeCreatedAt(value);
            return this;
        }

        /**
         * <code>.google.protobuf.Timestamp created_at = 8;</code>
         */
        public Builder clearCreatedAt() {
            copyOnWrite();
            instance.clearCreatedAt();
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
         */
        public boolean hasMainAddress() {
            return instance.hasMainAddress();
        }

        /**
         * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
         */
        public Address getMainAddress() {
            return instance.getMainAddress();
        }

        /**
         * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
         */
        public Builder setMainAddress(Address value) {
            copyOnWrite();
            instance.setMainAddress(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
         */
        public Builder setMainAddress(
                Address.Builder builderForValue) {
            copyOnWrite();
            instance.setMainAddress(builderForValue.build());
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
         */
        public Builder mergeMainAddress(Address value) {
            copyOnWrite();
            instance.mergeMainAddress(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Address main_address = 9;</code>
         */
        public Builder clearMainAddress() {
            copyOnWrite();
            instance.clearMainAddress();
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
         */
        public boolean hasImprint() {
            return instance.hasImprint();
        }

        /**
         * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
         */
        public Imprint getImprint() {
            return instance.getImprint();
        }

        /**
         * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
         */
        public Builder setImprint(Imprint value) {
            copyOnWrite();
            instance.setImprint(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
         */
        public Builder setImprint(
                Imprint.Builder builderForValue) {
            copyOnWrite();
            instance.setImprint(builderForValue.build());
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
         */
        public Builder mergeImprint(Imprint value) {
            copyOnWrite();
            instance.mergeImprint(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.Imprint imprint = 16;</code>
         */
        public Builder clearImprint() {
            copyOnWrite();
            instance.clearImprint();
            return this;
        }

        /**
         * <code>bool is_test_site = 17;</code>
         */
        public boolean getIsTestSite() {
            return instance.getIsTestSite();
        }

        /**
         * <code>bool is_test_site = 17;</code>
         */
        public Builder setIsTestSite(boolean value) {
            copyOnWrite();
            instance.setIsTestSite(value);
            return this;
        }

        /**
         * <code>bool is_test_site = 17;</code>
         */
        public Builder clearIsTestSite() {
            copyOnWrite();
            instance.clearIsTestSite();
            return this;
        }

        /**
         * <code>bool is_hidden_from_search = 18;</code>
         */
        public boolean getIsHiddenFromSearch() {
            return instance.getIsHiddenFromSearch();
        }

        /**
         * <code>bool is_hidden_from_search = 18;</code>
         */
        public Builder setIsHiddenFromSearch(boolean value) {
            copyOnWrite();
            instance.setIsHiddenFromSearch(value);
            return this;
        }

        /**
         * <code>bool is_hidden_from_search = 18;</code>
         */
        public Builder clearIsHiddenFromSearch() {
            copyOnWrite();
            instance.clearIsHiddenFromSearch();
            return this;
        }

        /**
         * <code>bool is_sleeping = 19;</code>
         */
        public boolean getIsSleeping() {
            return instance.getIsSleeping();
        }

        /**
         * <code>bool is_sleeping = 19;</code>
         */
        public Builder setIsSleeping(boolean value) {
            copyOnWrite();
            instance.setIsSleeping(value);
            return this;
        }

        /**
         * <code>bool is_sleeping = 19;</code>
         */
        public Builder clearIsSleeping() {
            copyOnWrite();
            instance.clearIsSleeping();
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
         */
        public boolean hasGeoPosition() {
            return instance.hasGeoPosition();
        }

        /**
         * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
         */
        public GeoPosition getGeoPosition() {
            return instance.getGeoPosition();
        }

        /**
         * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
         */
        public Builder setGeoPosition(GeoPosition value) {
            copyOnWrite();
            instance.setGeoPosition(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
         */
        public Builder setGeoPosition(
                GeoPosition.Builder builderForValue) {
            copyOnWrite();
            instance.setGeoPosition(builderForValue.build());
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
         */
        public Builder mergeGeoPosition(GeoPosition value) {
            copyOnWrite();
            instance.mergeGeoPosition(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.GeoPosition geo_position = 20;</code>
         */
        public Builder clearGeoPosition() {
            copyOnWrite();
            instance.clearGeoPosition();
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
         */
        public boolean hasComingSoon() {
            return instance.hasComingSoon();
        }

        /**
         * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
         */
        public ComingSoonSettings getComingSoon() {
            return instance.getComingSoon();
        }

        /**
         * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
         */
        public Builder setComingSoon(ComingSoonSettings value) {
            copyOnWrite();
            instance.setComingSoon(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
         */
        public Builder setComingSoon(
                ComingSoonSettings.Builder builderForValue) {
            copyOnWrite();
            instance.setComingSoon(builderForValue.build());
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
         */
        public Builder mergeComingSoon(ComingSoonSettings value) {
            copyOnWrite();
            instance.mergeComingSoon(value);
            return this;
        }

        /**
         * <code>.com.Renrivo.android.slitte.ComingSoonSettings coming_soon = 21;</code>
         */
        public Builder clearComingSoon() {
            copyOnWrite();
            instance.clearComingSoon();
            return this;
        }

        /**
         * <code>string category = 22;</code>
         */
        public java.lang.String getCategory() {
            return instance.getCategory();
        }

        /**
         * <code>string category = 22;</code>
         */
        public com.google.protobuf.ByteString
        getCategoryBytes() {
            return instance.getCategoryBytes();
        }

        /**
         * <code>string category = 22;</code>
         */
        public Builder setCategory(
                java.lang.String value) {
            copyOnWrite();
            instance.setCategory(value);
            return this;
        }

        /**
         * <code>string category = 22;</code>
         */
        public Builder clearCategory() {
            copyOnWrite();
            instance.clearCategory();
            return this;
        }

        /**
         * <code>string category = 22;</code>
         */
        public Builder setCategoryBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setCategoryBytes(value);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:com.Renrivo.android.slitte.SiteSettings)
    }

    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new SiteSettings();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[]{
                        "domain_",
                        "locationId_",
                        "design_",
                        "name_",
                        "siteId_",
                        "locationPersonId_",
                        "createdAt_",
                        "mainAddress_",
                        "imprint_",
                        "isTestSite_",
                        "isHiddenFromSearch_",
                        "isSleeping_",
                        "geoPosition_",
                        "comingSoon_",
                        "category_",
                };
                java.lang.String info =
                        "\u0000\u000f\u0000\u0000\u0001\u0016\u000f\u0000\u0000\u0000\u0001\u0208\u0002" +
                                "\u0004\u0004\t\u0005\u0208\u0006\u0208\u0007\u0208\b\t\t\t\u0010\t\u0011\u0007\u0012\u0007\u0013\u0007" +
                                "\u0014\t\u0015\t\u0016\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<SiteSettings> parser = PARSER;
                if (parser == null) {
                    synchronized (SiteSettings.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<SiteSettings>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:com.Renrivo.android.slitte.SiteSettings)
    private static final SiteSettings DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SiteSettings();
        GeneratedMessageLite.registerDefaultInstance(
                SiteSettings.class, DEFAULT_INSTANCE);
    }

    public static SiteSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<SiteSettings> PARSER;

    public static com.google.protobuf.Parser<SiteSettings> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
