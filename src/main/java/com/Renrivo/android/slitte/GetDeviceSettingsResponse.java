package com.Renrivo.android.slitte;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public  final class GetDeviceSettingsResponse extends
        com.google.protobuf.GeneratedMessageLite<
                GetDeviceSettingsResponse, GetDeviceSettingsResponse.Builder> implements
        GetDeviceSettingsResponseOrBuilder {
    private GetDeviceSettingsResponse() {
    }
    public static final int DATA_FIELD_NUMBER = 1;
    private DeviceSettings data_;
    @java.lang.Override
    public boolean hasData() {
        return data_ != null;
    }
    @java.lang.Override
    public DeviceSettings getData() {
        return data_ == null ? DeviceSettings.getDefaultInstance() : data_;
    }
    private void setData(DeviceSettings value) {
        value.getClass();
        data_ = value;
    }
    @SuppressWarnings({"ReferenceEquality", "unchecked"})
    private void mergeData(DeviceSettings value) {
        value.getClass();
        if (data_ != null &&
                data_ != DeviceSettings.getDefaultInstance()) {
            data_ =
                    DeviceSettings.newBuilder(data_).mergeFrom(value).buildPartial();
        } else {
            data_ = value;
        }
    }
    @SuppressWarnings("ReferenceEquality")
    private void clearData() {  data_ = null;
    }

    public static final int ERROR_FIELD_NUMBER = 2;
    private RpcError error_;
    @java.lang.Override
    public boolean hasError() {
        return error_ != null;
    }
    @java.lang.Override
    public RpcError getError() {
        return error_ == null ? RpcError.getDefaultInstance() : error_;
    }
    private void setError(RpcError value) {
        value.getClass();
        error_ = value;
    }
    @SuppressWarnings({"ReferenceEquality", "unchecked"})
    private void mergeError(RpcError value) {
        value.getClass();
        if (error_ != null &&
                error_ != RpcError.getDefaultInstance()) {
            error_ =
                    RpcError.newBuilder(error_).mergeFrom(value).buildPartial();
        } else {
            error_ = value;
        }
    }
    @SuppressWarnings("ReferenceEquality")
    private void clearError() {  error_ = null;
    }

    public static GetDeviceSettingsResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static GetDeviceSettingsResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetDeviceSettingsResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static GetDeviceSettingsResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetDeviceSettingsResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static GetDeviceSettingsResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetDeviceSettingsResponse parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static GetDeviceSettingsResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetDeviceSettingsResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetDeviceSettingsResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetDeviceSettingsResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static GetDeviceSettingsResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetDeviceSettingsResponse prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    GetDeviceSettingsResponse, Builder> implements
            GetDeviceSettingsResponseOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @java.lang.Override
        public boolean hasData() {
            return instance.hasData();
        }
        @java.lang.Override
        public DeviceSettings getData() {
            return instance.getData();
        }
        public Builder setData(DeviceSettings value) {
            copyOnWrite();
            instance.setData(value);
            return this;
        }
        public Builder setData(
                DeviceSettings.Builder builderForValue) {
            copyOnWrite();
            instance.setData(builderForValue.build());
            return this;
        }
        public Builder mergeData(DeviceSettings value) {
            copyOnWrite();
            instance.mergeData(value);
            return this;
        }
        public Builder clearData() {  copyOnWrite();
            instance.clearData();
            return this;
        }

        @java.lang.Override
        public boolean hasError() {
            return instance.hasError();
        }
        @java.lang.Override
        public RpcError getError() {
            return instance.getError();
        }
        public Builder setError(RpcError value) {
            copyOnWrite();
            instance.setError(value);
            return this;
        }
        public Builder setError(
                RpcError.Builder builderForValue) {
            copyOnWrite();
            instance.setError(builderForValue.build());
            return this;
        }
        public Builder mergeError(RpcError value) {
            copyOnWrite();
            instance.mergeError(value);
            return this;
        }
        public Builder clearError() {  copyOnWrite();
            instance.clearError();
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
                return new GetDeviceSettingsResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "data_",
                        "error_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<GetDeviceSettingsResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (GetDeviceSettingsResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<GetDeviceSettingsResponse>(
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


    private static final GetDeviceSettingsResponse DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new GetDeviceSettingsResponse();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                GetDeviceSettingsResponse.class, DEFAULT_INSTANCE);
    }

    public static GetDeviceSettingsResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GetDeviceSettingsResponse> PARSER;

    public static com.google.protobuf.Parser<GetDeviceSettingsResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
