package com.Renrivo.android.slitte;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code Address}
 */
public final class Address extends
        GeneratedMessageLite<Address, Address.Builder> implements
        // @@protoc_insertion_point(message_implements:Address)
        AddressOrBuilder {
    private Address() {
        street_ = "";
        zipCode_ = "";
        city_ = "";
    }

    public static final int STREET_FIELD_NUMBER = 1;
    private String street_;
    /**
     * <code>string street = 1;</code>
     *
     * @return The street.
     */
    @Override
    public String getStreet() {
        return street_;
    }

    /**
     * <code>string street = 1;</code>
     *
     * @return The bytes for street.
     */
    @Override
    public ByteString
    getStreetBytes() {
        return ByteString.copyFromUtf8(street_);
    }

    /**
     * <code>string street = 1;</code>
     *
     * @param value The street to set.
     */
    private void setStreet(
            String value) {
        value.getClass();

        street_ = value;
    }

    /**
     * <code>string street = 1;</code>
     */
    private void clearStreet() {

        street_ = getDefaultInstance().getStreet();
    }

    /**
     * <code>string street = 1;</code>
     *
     * @param value The bytes for street to set.
     */
    private void setStreetBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        street_ = value.toStringUtf8();

    }

    public static final int ZIP_CODE_FIELD_NUMBER = 2;
    private String zipCode_;
    /**
     * <code>string zip_code = 2;</code>
     *
     * @return The zipCode.
     */
    @Override
    public String getZipCode() {
        return zipCode_;
    }

    /**
     * <code>string zip_code = 2;</code>
     *
     * @return The bytes for zipCode.
     */
    @Override
    public ByteString
    getZipCodeBytes() {
        return ByteString.copyFromUtf8(zipCode_);
    }

    /**
     * <code>string zip_code = 2;</code>
     *
     * @param value The zipCode to set.
     */
    private void setZipCode(
            String value) {
        value.getClass();

        zipCode_ = value;
    }

    /**
     * <code>string zip_code = 2;</code>
     */
    private void clearZipCode() {

        zipCode_ = getDefaultInstance().getZipCode();
    }

    /**
     * <code>string zip_code = 2;</code>
     *
     * @param value The bytes for zipCode to set.
     */
    private void setZipCodeBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        zipCode_ = value.toStringUtf8();

    }

    public static final int CITY_FIELD_NUMBER = 3;
    private String city_;
    /**
     * <code>string city = 3;</code>
     *
     * @return The city.
     */
    @Override
    public String getCity() {
        return city_;
    }

    /**
     * <code>string city = 3;</code>
     *
     * @return The bytes for city.
     */
    @Override
    public ByteString
    getCityBytes() {
        return ByteString.copyFromUtf8(city_);
    }

    /**
     * <code>string city = 3;</code>
     *
     * @param value The city to set.
     */
    private void setCity(
            String value) {
        value.getClass();

        city_ = value;
    }

    /**
     * <code>string city = 3;</code>
     */
    private void clearCity() {

        city_ = getDefaultInstance().getCity();
    }

    /**
     * <code>string city = 3;</code>
     *
     * @param value The bytes for city to set.
     */
    private void setCityBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        city_ = value.toStringUtf8();

    }

    public static final int COUNTRY_FIELD_NUMBER = 4;
    private Country country_;
    /**
     * <code>.Country country = 4;</code>
     */
    @Override
    public boolean hasCountry() {
        return country_ != null;
    }

    /**
     * <code>.Country country = 4;</code>
     *
     * @return The country.
     */
    @Override
    public Country getCountry() {
        return country_ == null ? Country.getDefaultInstance() : country_;
    }

    /**
     * <code>.Country country = 4;</code>
     */
    private void setCountry(Country value) {
        value.getClass();
        country_ = value;

    }

    /**
     * <code>.Country country = 4;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeCountry(Country value) {
        value.getClass();
        if (country_ != null &&
                country_ != Country.getDefaultInstance()) {
            country_ =
                    Country.newBuilder(country_).mergeFrom(value).buildPartial();
        } else {
            country_ = value;
        }

    }

    /**
     * <code>.Country country = 4;</code>
     */
    private void clearCountry() {
        country_ = null;

    }

    public static Address parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Address parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Address parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Address parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Address parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Address parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Address parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static Address parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Address parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Address parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Address parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static Address parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(Address prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Address}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Address, Builder> implements
            // @@protoc_insertion_point(builder_implements:Address)
            AddressOrBuilder {
        // Construct using Address.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string street = 1;</code>
         *
         * @return The street.
         */
        @Override
        public String getStreet() {
            return instance.getStreet();
        }

        /**
         * <code>string street = 1;</code>
         *
         * @return The bytes for street.
         */
        @Override
        public ByteString
        getStreetBytes() {
            return instance.getStreetBytes();
        }

        /**
         * <code>string street = 1;</code>
         *
         * @param value The street to set.
         * @return This builder for chaining.
         */
        public Builder setStreet(
                String value) {
            copyOnWrite();
            instance.setStreet(value);
            return this;
        }

        /**
         * <code>string street = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearStreet() {
            copyOnWrite();
            instance.clearStreet();
            return this;
        }

        /**
         * <code>string street = 1;</code>
         *
         * @param value The bytes for street to set.
         * @return This builder for chaining.
         */
        public Builder setStreetBytes(
                ByteString value) {
            copyOnWrite();
            instance.setStreetBytes(value);
            return this;
        }

        /**
         * <code>string zip_code = 2;</code>
         *
         * @return The zipCode.
         */
        @Override
        public String getZipCode() {
            return instance.getZipCode();
        }

        /**
         * <code>string zip_code = 2;</code>
         *
         * @return The bytes for zipCode.
         */
        @Override
        public ByteString
        getZipCodeBytes() {
            return instance.getZipCodeBytes();
        }

        /**
         * <code>string zip_code = 2;</code>
         *
         * @param value The zipCode to set.
         * @return This builder for chaining.
         */
        public Builder setZipCode(
                String value) {
            copyOnWrite();
            instance.setZipCode(value);
            return this;
        }

        /**
         * <code>string zip_code = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearZipCode() {
            copyOnWrite();
            instance.clearZipCode();
            return this;
        }

        /**
         * <code>string zip_code = 2;</code>
         *
         * @param value The bytes for zipCode to set.
         * @return This builder for chaining.
         */
        public Builder setZipCodeBytes(
                ByteString value) {
            copyOnWrite();
            instance.setZipCodeBytes(value);
            return this;
        }

        /**
         * <code>string city = 3;</code>
         *
         * @return The city.
         */
        @Override
        public String getCity() {
            return instance.getCity();
        }

        /**
         * <code>string city = 3;</code>
         *
         * @return The bytes for city.
         */
        @Override
        public ByteString
        getCityBytes() {
            return instance.getCityBytes();
        }

        /**
         * <code>string city = 3;</code>
         *
         * @param value The city to set.
         * @return This builder for chaining.
         */
        public Builder setCity(
                String value) {
            copyOnWrite();
            instance.setCity(value);
            return this;
        }

        /**
         * <code>string city = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearCity() {
            copyOnWrite();
            instance.clearCity();
            return this;
        }

        /**
         * <code>string city = 3;</code>
         *
         * @param value The bytes for city to set.
         * @return This builder for chaining.
         */
        public Builder setCityBytes(
                ByteString value) {
            copyOnWrite();
            instance.setCityBytes(value);
            return this;
        }

        /**
         * <code>.Country country = 4;</code>
         */
        @Override
        public boolean hasCountry() {
            return instance.hasCountry();
        }

        /**
         * <code>.Country country = 4;</code>
         *
         * @return The country.
         */
        @Override
        public Country getCountry() {
            return instance.getCountry();
        }

        /**
         * <code>.Country country = 4;</code>
         */
        public Builder setCountry(Country value) {
            copyOnWrite();
            instance.setCountry(value);
            return this;
        }

        /**
         * <code>.Country country = 4;</code>
         */
        public Builder setCountry(
                Country.Builder builderForValue) {
            copyOnWrite();
            instance.setCountry(builderForValue.build());
            return this;
        }

        /**
         * <code>.Country country = 4;</code>
         */
        public Builder mergeCountry(Country value) {
            copyOnWrite();
            instance.mergeCountry(value);
            return this;
        }

        /**
         * <code>.Country country = 4;</code>
         */
        public Builder clearCountry() {
            copyOnWrite();
            instance.clearCountry();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:Address)
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Address();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "street_",
                        "zipCode_",
                        "city_",
                        "country_",
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208" +
                                "\u0002\u0208\u0003\u0208\u0004\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Address> parser = PARSER;
                if (parser == null) {
                    synchronized (Address.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Address>(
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


    // @@protoc_insertion_point(class_scope:Address)
    private static final Address DEFAULT_INSTANCE;
    static {
        Address defaultInstance = new Address();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Address.class, defaultInstance);
    }

    public static Address getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Address> PARSER;

    public static Parser<Address> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
