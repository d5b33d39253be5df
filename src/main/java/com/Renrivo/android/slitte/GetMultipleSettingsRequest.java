package com.Renrivo.android.slitte;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public  final class GetMultipleSettingsRequest extends
        com.google.protobuf.GeneratedMessageLite<
                GetMultipleSettingsRequest, GetMultipleSettingsRequest.Builder> implements
        GetMultipleSettingsRequestOrBuilder {
    private GetMultipleSettingsRequest() {
        siteIds_ = emptyProtobufList();
    }
    public static final int SITE_IDS_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<String> siteIds_;
    @java.lang.Override
    public List<String>
    getSiteIdsList() {
        return siteIds_;
    }
    @java.lang.Override
    public int getSiteIdsCount() {
        return siteIds_.size();
    }
    @java.lang.Override
    public String getSiteIds(int index) {
        return siteIds_.get(index);
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
    getSiteIdsBytes(int index) {
        return com.google.protobuf.ByteString.copyFromUtf8(
                siteIds_.get(index));
    }
    private void ensureSiteIdsIsMutable() {
        com.google.protobuf.Internal.ProtobufList<String> tmp = siteIds_;
        if (!tmp.isModifiable()) {
            siteIds_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }
    private void setSiteIds(
            int index, String value) {
        value.getClass();
        ensureSiteIdsIsMutable();
        siteIds_.set(index, value);
    }
    private void addSiteIds(
            String value) {
        value.getClass();
        ensureSiteIdsIsMutable();
        siteIds_.add(value);
    }
    private void addAllSiteIds(
            Iterable<String> values) {
        ensureSiteIdsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, siteIds_);
    }
    private void clearSiteIds() {
        siteIds_ = emptyProtobufList();
    }
    private void addSiteIdsBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        ensureSiteIdsIsMutable();
        siteIds_.add(value.toStringUtf8());
    }

    public static final int PLATFORM_FIELD_NUMBER = 3;
    private int platform_;
    @java.lang.Override
    public int getPlatformValue() {
        return platform_;
    }
    @java.lang.Override
    public Platform getPlatform() {
        Platform result = Platform.forNumber(platform_);
        return result == null ? Platform.UNRECOGNIZED : result;
    }
    private void setPlatformValue(int value) {
        platform_ = value;
    }
    private void setPlatform(Platform value) {
        platform_ = value.getNumber();

    }
    private void clearPlatform() {

        platform_ = 0;
    }

    public static GetMultipleSettingsRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static GetMultipleSettingsRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetMultipleSettingsRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static GetMultipleSettingsRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetMultipleSettingsRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static GetMultipleSettingsRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetMultipleSettingsRequest parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static GetMultipleSettingsRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetMultipleSettingsRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetMultipleSettingsRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetMultipleSettingsRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static GetMultipleSettingsRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetMultipleSettingsRequest prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    GetMultipleSettingsRequest, Builder> implements
            GetMultipleSettingsRequestOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @java.lang.Override
        public List<String>
        getSiteIdsList() {
            return java.util.Collections.unmodifiableList(
                    instance.getSiteIdsList());
        }
        @java.lang.Override
        public int getSiteIdsCount() {
            return instance.getSiteIdsCount();
        }
        @java.lang.Override
        public String getSiteIds(int index) {
            return instance.getSiteIds(index);
        }
        @java.lang.Override
        public ByteString
        getSiteIdsBytes(int index) {
            return instance.getSiteIdsBytes(index);
        }
        public Builder setSiteIds(
                int index, String value) {
            copyOnWrite();
            instance.setSiteIds(index, value);
            return this;
        }
        public Builder addSiteIds(
                String value) {
            copyOnWrite();
            instance.addSiteIds(value);
            return this;
        }
        public Builder addAllSiteIds(
                Iterable<String> values) {
            copyOnWrite();
            instance.addAllSiteIds(values);
            return this;
        }
        public Builder clearSiteIds() {
            copyOnWrite();
            instance.clearSiteIds();
            return this;
        }
        public Builder addSiteIdsBytes(
                ByteString value) {
            copyOnWrite();
            instance.addSiteIdsBytes(value);
            return this;
        }

        @java.lang.Override
        public int getPlatformValue() {
            return instance.getPlatformValue();
        }
        public Builder setPlatformValue(int value) {
            copyOnWrite();
            instance.setPlatformValue(value);
            return this;
        }
        @java.lang.Override
        public Platform getPlatform() {
            return instance.getPlatform();
        }
        public Builder setPlatform(Platform value) {
            copyOnWrite();
            instance.setPlatform(value);
            return this;
        }
        public Builder clearPlatform() {
            copyOnWrite();
            instance.clearPlatform();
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
                return new GetMultipleSettingsRequest();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "siteIds_",
                        "platform_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0003\u0002\u0000\u0001\u0000\u0001\u021a\u0003\f";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<GetMultipleSettingsRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (GetMultipleSettingsRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<GetMultipleSettingsRequest>(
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


    private static final GetMultipleSettingsRequest DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new GetMultipleSettingsRequest();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                GetMultipleSettingsRequest.class, DEFAULT_INSTANCE);
    }

    public static GetMultipleSettingsRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GetMultipleSettingsRequest> PARSER;

    public static com.google.protobuf.Parser<GetMultipleSettingsRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
