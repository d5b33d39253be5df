package com.Renrivo.android.slitte;

import com.google.protobuf.GeneratedMessageLite;

public final class DavidWebAccess extends
        GeneratedMessageLite<DavidWebAccess,
        DavidWebAccess.Builder> implements
        DavidWebAccessOrBuilder {
    private DavidWebAccess() {
        endpoint_ = "";
        davidSiteId_ = "";
        serverName_ = "";
        apiVersion_ = "";
        internalServerName_ = "";
    }

    public enum Status
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * STATUS_NONE = 0;
         */
        STATUS_NONE(0),
        /**
         * STATUS_OK = 1;
         */
        STATUS_OK(1),
        /**
         * STATUS_UNREACHABLE = 2;
         */
        STATUS_UNREACHABLE(2),
        /**
         * STATUS_SSL_ERROR = 3;
         */
        STATUS_SSL_ERROR(3),
        /**
         * STATUS_INVALID_SECRET = 4;
         */
        STATUS_INVALID_SECRET(4),
        /**
         * STATUS_UNHEALTHY = 5;
         */
        STATUS_UNHEALTHY(5),
        /**
         * STATUS_DNS_FAILURE = 6;
         */
        STATUS_DNS_FAILURE(6),
        /**
         * STATUS_WRONG_SERVICE = 7;
         */
        STATUS_WRONG_SERVICE(7),
        /**
         * STATUS_OTHER = 10;
         */
        STATUS_OTHER(10),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>STATUS_NONE = 0;</code>
         */
        public static final int STATUS_NONE_VALUE = 0;
        /**
         * <code>STATUS_OK = 1;</code>
         */
        public static final int STATUS_OK_VALUE = 1;
        /**
         * <code>STATUS_UNREACHABLE = 2;</code>
         */
        public static final int STATUS_UNREACHABLE_VALUE = 2;
        /**
         * <code>STATUS_SSL_ERROR = 3;</code>
         */
        public static final int STATUS_SSL_ERROR_VALUE = 3;
        /**
         * <code>STATUS_INVALID_SECRET = 4;</code>
         */
        public static final int STATUS_INVALID_SECRET_VALUE = 4;
        /**
         * STATUS_UNHEALTHY = 5;
         */
        public static final int STATUS_UNHEALTHY_VALUE = 5;
        /**
         * STATUS_DNS_FAILURE = 6;
         */
        public static final int STATUS_DNS_FAILURE_VALUE = 6;
        /**
         * STATUS_WRONG_SERVICE = 7;
         */
        public static final int STATUS_WRONG_SERVICE_VALUE = 7;
        /**
         * STATUS_OTHER = 10;
         */
        public static final int STATUS_OTHER_VALUE = 10;


        @java.lang.Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @java.lang.Deprecated
        public static Status valueOf(int value) {
            return forNumber(value);
        }

        public static Status forNumber(int value) {
            switch (value) {
                case 0: return STATUS_NONE;
                case 1: return STATUS_OK;
                case 2: return STATUS_UNREACHABLE;
                case 3: return STATUS_SSL_ERROR;
                case 4: return STATUS_INVALID_SECRET;
                case 5: return STATUS_UNHEALTHY;
                case 6: return STATUS_DNS_FAILURE;
                case 7: return STATUS_WRONG_SERVICE;
                case 10: return STATUS_OTHER;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Status>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Status> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<Status>() {
                    public Status findValueByNumber(int number) {
                        return Status.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return StatusVerifier.INSTANCE;
        }

        private static final class StatusVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new StatusVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
                return Status.forNumber(number) != null;
            }
        };

        private final int value;

        private Status(int value) {
            this.value = value;
        }
    }

    public static final int ENDPOINT_FIELD_NUMBER = 1;
    private java.lang.String endpoint_;
    /**
     * <code>string endpoint = 1;</code>
     * @return The endpoint.
     */
    @java.lang.Override
    public java.lang.String getEndpoint() {
        return endpoint_;
    }
    /**
     * <code>string endpoint = 1;</code>
     * @return The bytes for endpoint.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getEndpointBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(endpoint_);
    }
    /**
     * <code>string endpoint = 1;</code>
     * @param value The endpoint to set.
     */
    private void setEndpoint(
            java.lang.String value) {
        value.getClass();

        endpoint_ = value;
    }
    /**
     * <code>string endpoint = 1;</code>
     */
    private void clearEndpoint() {

        endpoint_ = getDefaultInstance().getEndpoint();
    }
    /**
     * <code>string endpoint = 1;</code>
     * @param value The bytes for endpoint to set.
     */
    private void setEndpointBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        endpoint_ = value.toStringUtf8();

    }

    public static final int DAVID_SITE_ID_FIELD_NUMBER = 2;
    private java.lang.String davidSiteId_;
    /**
     * <code>string david_site_id = 2;</code>
     * @return The davidSiteId.
     */
    @java.lang.Override
    public java.lang.String getDavidSiteId() {
        return davidSiteId_;
    }
    /**
     * <code>string david_site_id = 2;</code>
     * @return The bytes for davidSiteId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getDavidSiteIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(davidSiteId_);
    }
    /**
     * <code>string david_site_id = 2;</code>
     * @param value The davidSiteId to set.
     */
    private void setDavidSiteId(
            java.lang.String value) {
        value.getClass();

        davidSiteId_ = value;
    }
    /**
     * <code>string david_site_id = 2;</code>
     */
    private void clearDavidSiteId() {

        davidSiteId_ = getDefaultInstance().getDavidSiteId();
    }
    /**
     * <code>string david_site_id = 2;</code>
     * @param value The bytes for davidSiteId to set.
     */
    private void setDavidSiteIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        davidSiteId_ = value.toStringUtf8();

    }

    public static final int SERVER_NAME_FIELD_NUMBER = 3;
    private java.lang.String serverName_;
    /**
     * <code>string server_name = 3;</code>
     * @return The serverName.
     */
    @java.lang.Override
    public java.lang.String getServerName() {
        return serverName_;
    }
    /**
     * <code>string server_name = 3;</code>
     * @return The bytes for serverName.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getServerNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(serverName_);
    }
    /**
     * <code>string server_name = 3;</code>
     * @param value The serverName to set.
     */
    private void setServerName(
            java.lang.String value) {
        value.getClass();

        serverName_ = value;
    }
    /**
     * <code>string server_name = 3;</code>
     */
    private void clearServerName() {

        serverName_ = getDefaultInstance().getServerName();
    }
    /**
     * <code>string server_name = 3;</code>
     * @param value The bytes for serverName to set.
     */
    private void setServerNameBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        serverName_ = value.toStringUtf8();

    }

    public static final int SERVER_STATUS_FIELD_NUMBER = 4;
    private int serverStatus_;
    /**
     * <code>int32 server_status = 4;</code>
     * @return The serverStatus.
     */
    @java.lang.Override public int getServerStatus() {
        return serverStatus_;
    }
    /**
     * <code>int32 server_status = 4;</code>
     * @param value The serverStatus to set.
     */
    private void setServerStatus(int value) {
        serverStatus_ = value;
    }
    /**
     * <code>int32 server_status = 4;</code>
     */
    private void clearServerStatus() {

        serverStatus_ = 0;
    }

    public static final int API_VERSION_FIELD_NUMBER = 5;
    private java.lang.String apiVersion_;
    /**
     * <code>string api_version = 5;</code>
     * @return The apiVersion.
     */
    @java.lang.Override
    public java.lang.String getApiVersion() {
        return apiVersion_;
    }
    /**
     * <code>string api_version = 5;</code>
     * @return The bytes for apiVersion.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getApiVersionBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(apiVersion_);
    }
    /**
     * <code>string api_version = 5;</code>
     * @param value The apiVersion to set.
     */
    private void setApiVersion(
            java.lang.String value) {
        value.getClass();

        apiVersion_ = value;
    }
    /**
     * <code>string api_version = 5;</code>
     */
    private void clearApiVersion() {

        apiVersion_ = getDefaultInstance().getApiVersion();
    }
    /**
     * <code>string api_version = 5;</code>
     * @param value The bytes for apiVersion to set.
     */
    private void setApiVersionBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        apiVersion_ = value.toStringUtf8();

    }

    public static final int INTERNAL_SERVER_NAME_FIELD_NUMBER = 6;
    private java.lang.String internalServerName_;
    /**
     * <code>string internal_server_name = 6;</code>
     * @return The internalServerName.
     */
    @java.lang.Override
    public java.lang.String getInternalServerName() {
        return internalServerName_;
    }
    /**
     * <code>string internal_server_name = 6;</code>
     * @return The bytes for internalServerName.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getInternalServerNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(internalServerName_);
    }
    /**
     * <code>string internal_server_name = 6;</code>
     * @param value The internalServerName to set.
     */
    private void setInternalServerName(
            java.lang.String value) {
        value.getClass();

        internalServerName_ = value;
    }
    /**
     * <code>string internal_server_name = 6;</code>
     */
    private void clearInternalServerName() {

        internalServerName_ = getDefaultInstance().getInternalServerName();
    }
    /**
     * <code>string internal_server_name = 6;</code>
     * @param value The bytes for internalServerName to set.
     */
    private void setInternalServerNameBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        internalServerName_ = value.toStringUtf8();

    }

    public static DavidWebAccess parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static DavidWebAccess parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DavidWebAccess parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static DavidWebAccess parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DavidWebAccess parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static DavidWebAccess parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DavidWebAccess parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static DavidWebAccess parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DavidWebAccess parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static DavidWebAccess parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DavidWebAccess parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static DavidWebAccess parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(DavidWebAccess prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    DavidWebAccess, Builder> implements
            DavidWebAccessOrBuilder {
        // Construct using com.Renrivo.android.slitte.DavidWebAccess.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string endpoint = 1;</code>
         * @return The endpoint.
         */
        @java.lang.Override
        public java.lang.String getEndpoint() {
            return instance.getEndpoint();
        }
        /**
         * <code>string endpoint = 1;</code>
         * @return The bytes for endpoint.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getEndpointBytes() {
            return instance.getEndpointBytes();
        }
        /**
         * <code>string endpoint = 1;</code>
         * @param value The endpoint to set.
         * @return This builder for chaining.
         */
        public Builder setEndpoint(
                java.lang.String value) {
            copyOnWrite();
            instance.setEndpoint(value);
            return this;
        }
        /**
         * <code>string endpoint = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearEndpoint() {
            copyOnWrite();
            instance.clearEndpoint();
            return this;
        }
        /**
         * <code>string endpoint = 1;</code>
         * @param value The bytes for endpoint to set.
         * @return This builder for chaining.
         */
        public Builder setEndpointBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setEndpointBytes(value);
            return this;
        }

        /**
         * <code>string david_site_id = 2;</code>
         * @return The davidSiteId.
         */
        @java.lang.Override
        public java.lang.String getDavidSiteId() {
            return instance.getDavidSiteId();
        }
        /**
         * <code>string david_site_id = 2;</code>
         * @return The bytes for davidSiteId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getDavidSiteIdBytes() {
            return instance.getDavidSiteIdBytes();
        }
        /**
         * <code>string david_site_id = 2;</code>
         * @param value The davidSiteId to set.
         * @return This builder for chaining.
         */
        public Builder setDavidSiteId(
                java.lang.String value) {
            copyOnWrite();
            instance.setDavidSiteId(value);
            return this;
        }
        /**
         * <code>string david_site_id = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearDavidSiteId() {
            copyOnWrite();
            instance.clearDavidSiteId();
            return this;
        }
        /**
         * <code>string david_site_id = 2;</code>
         * @param value The bytes for davidSiteId to set.
         * @return This builder for chaining.
         */
        public Builder setDavidSiteIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setDavidSiteIdBytes(value);
            return this;
        }

        /**
         * <code>string server_name = 3;</code>
         * @return The serverName.
         */
        @java.lang.Override
        public java.lang.String getServerName() {
            return instance.getServerName();
        }
        /**
         * <code>string server_name = 3;</code>
         * @return The bytes for serverName.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getServerNameBytes() {
            return instance.getServerNameBytes();
        }
        /**
         * <code>string server_name = 3;</code>
         * @param value The serverName to set.
         * @return This builder for chaining.
         */
        public Builder setServerName(
                java.lang.String value) {
            copyOnWrite();
            instance.setServerName(value);
            return this;
        }
        /**
         * <code>string server_name = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearServerName() {
            copyOnWrite();
            instance.clearServerName();
            return this;
        }
        /**
         * <code>string server_name = 3;</code>
         * @param value The bytes for serverName to set.
         * @return This builder for chaining.
         */
        public Builder setServerNameBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setServerNameBytes(value);
            return this;
        }

        /**
         * <code>int32 server_status = 4;</code>
         * @return The serverStatus.
         */
        @java.lang.Override
        public int getServerStatus() {
            return instance.getServerStatus();
        }
        /**
         * <code>int32 server_status = 4;</code>
         * @param value The serverStatus to set.
         * @return This builder for chaining.
         */
        public Builder setServerStatus(int value) {
            copyOnWrite();
            instance.setServerStatus(value);
            return this;
        }
        /**
         * <code>int32 server_status = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearServerStatus() {
            copyOnWrite();
            instance.clearServerStatus();
            return this;
        }

        /**
         * <code>string api_version = 5;</code>
         * @return The apiVersion.
         */
        @java.lang.Override
        public java.lang.String getApiVersion() {
            return instance.getApiVersion();
        }
        /**
         * <code>string api_version = 5;</code>
         * @return The bytes for apiVersion.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getApiVersionBytes() {
            return instance.getApiVersionBytes();
        }
        /**
         * <code>string api_version = 5;</code>
         * @param value The apiVersion to set.
         * @return This builder for chaining.
         */
        public Builder setApiVersion(
                java.lang.String value) {
            copyOnWrite();
            instance.setApiVersion(value);
            return this;
        }
        /**
         * <code>string api_version = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearApiVersion() {
            copyOnWrite();
            instance.clearApiVersion();
            return this;
        }
        /**
         * <code>string api_version = 5;</code>
         * @param value The bytes for apiVersion to set.
         * @return This builder for chaining.
         */
        public Builder setApiVersionBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setApiVersionBytes(value);
            return this;
        }

        /**
         * <code>string internal_server_name = 6;</code>
         * @return The internalServerName.
         */
        @java.lang.Override
        public java.lang.String getInternalServerName() {
            return instance.getInternalServerName();
        }
        /**
         * <code>string internal_server_name = 6;</code>
         * @return The bytes for internalServerName.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getInternalServerNameBytes() {
            return instance.getInternalServerNameBytes();
        }
        /**
         * <code>string internal_server_name = 6;</code>
         * @param value The internalServerName to set.
         * @return This builder for chaining.
         */
        public Builder setInternalServerName(
                java.lang.String value) {
            copyOnWrite();
            instance.setInternalServerName(value);
            return this;
        }
        /**
         * <code>string internal_server_name = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearInternalServerName() {
            copyOnWrite();
            instance.clearInternalServerName();
            return this;
        }
        /**
         * <code>string internal_server_name = 6;</code>
         * @param value The bytes for internalServerName to set.
         * @return This builder for chaining.
         */
        public Builder setInternalServerNameBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setInternalServerNameBytes(value);
            return this;
        }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new DavidWebAccess();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "endpoint_",
                        "davidSiteId_",
                        "serverName_",
                        "serverStatus_",
                        "apiVersion_",
                        "internalServerName_",
                };
                String info =
                        "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003" +
                                "\u0208\u0004\u0004\u0005\u0208\u0006\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<DavidWebAccess> parser = PARSER;
                if (parser == null) {
                    synchronized (DavidWebAccess.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<DavidWebAccess>(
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


    private static final DavidWebAccess DEFAULT_INSTANCE;
    static {
        DavidWebAccess defaultInstance = new DavidWebAccess();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                DavidWebAccess.class, defaultInstance);
    }

    public static DavidWebAccess getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<DavidWebAccess> PARSER;

    public static com.google.protobuf.Parser<DavidWebAccess> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
