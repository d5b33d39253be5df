package com.Renrivo.android.slitte;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * <pre>
 * A text with formatting information.
 * </pre>
 */
public final class FormattedText extends
        GeneratedMessageLite<FormattedText, FormattedText.Builder> implements
        FormattedTextOrBuilder {
    private FormattedText() {
        value_ = "";
        color_ = "";
        backgroundColor_ = "";
    }

    public static final int VALUE_FIELD_NUMBER = 1;
    private String value_;
    /**
     * <pre>
     * The actual text string.
     * </pre>
     *
     * <code>string value = 1;</code>
     */
    @java.lang.Override
    public String getValue() {
        return value_;
    }
    /**
     * <pre>
     * The actual text string.
     * </pre>
     *
     * <code>string value = 1;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getValueBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(value_);
    }
    /**
     * <pre>
     * The actual text string.
     * </pre>
     *
     * <code>string value = 1;</code>
     */
    private void setValue(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        value_ = value;
    }
    /**
     * <pre>
     * The actual text string.
     * </pre>
     *
     * <code>string value = 1;</code>
     */
    private void clearValue() {

        value_ = getDefaultInstance().getValue();
    }
    /**
     * <pre>
     * The actual text string.
     * </pre>
     *
     * <code>string value = 1;</code>
     */
    private void setValueBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        value_ = value.toStringUtf8();

    }

    public static final int COLOR_FIELD_NUMBER = 2;
    private String color_;
    /**
     * <pre>
     * Color of the text.
     * </pre>
     *
     * <code>string color = 2;</code>
     */
    @java.lang.Override
    public String getColor() {
        return color_;
    }
    /**
     * <pre>
     * Color of the text.
     * </pre>
     *
     * <code>string color = 2;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getColorBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(color_);
    }
    /**
     * <pre>
     * Color of the text.
     * </pre>
     *
     * <code>string color = 2;</code>
     */
    private void setColor(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        color_ = value;
    }
    /**
     * <pre>
     * Color of the text.
     * </pre>
     *
     * <code>string color = 2;</code>
     */
    private void clearColor() {

        color_ = getDefaultInstance().getColor();
    }
    /**
     * <pre>
     * Color of the text.
     * </pre>
     *
     * <code>string color = 2;</code>
     */
    private void setColorBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        color_ = value.toStringUtf8();

    }

    public static final int BACKGROUND_COLOR_FIELD_NUMBER = 3;
    private String backgroundColor_;
    /**
     * <pre>
     * Background color of the text.
     * </pre>
     *
     * <code>string background_color = 3;</code>
     */
    @java.lang.Override
    public String getBackgroundColor() {
        return backgroundColor_;
    }
    /**
     * <pre>
     * Background color of the text.
     * </pre>
     *
     * <code>string background_color = 3;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getBackgroundColorBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(backgroundColor_);
    }
    /**
     * <pre>
     * Background color of the text.
     * </pre>
     *
     * <code>string background_color = 3;</code>
     */
    private void setBackgroundColor(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        backgroundColor_ = value;
    }
    /**
     * <pre>
     * Background color of the text.
     * </pre>
     *
     * <code>string background_color = 3;</code>
     */
    private void clearBackgroundColor() {

        backgroundColor_ = getDefaultInstance().getBackgroundColor();
    }
    /**
     * <pre>
     * Background color of the text.
     * </pre>
     *
     * <code>string background_color = 3;</code>
     */
    private void setBackgroundColorBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        backgroundColor_ = value.toStringUtf8();

    }

    public static FormattedText parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static FormattedText parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FormattedText parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static FormattedText parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FormattedText parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static FormattedText parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FormattedText parseFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static FormattedText parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FormattedText parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static FormattedText parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FormattedText parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static FormattedText parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(FormattedText prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * A text with formatting information.
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    FormattedText, Builder> implements
            FormattedTextOrBuilder {
        // Construct using FormattedText.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         * The actual text string.
         * </pre>
         *
         * <code>string value = 1;</code>
         */
        @java.lang.Override
        public String getValue() {
            return instance.getValue();
        }
        /**
         * <pre>
         * The actual text string.
         * </pre>
         *
         * <code>string value = 1;</code>
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getValueBytes() {
            return instance.getValueBytes();
        }
        /**
         * <pre>
         * The actual text string.
         * </pre>
         *
         * <code>string value = 1;</code>
         */
        public Builder setValue(
                String value) {
            copyOnWrite();
            instance.setValue(value);
            return this;
        }
        /**
         * <pre>
         * The actual text string.
         * </pre>
         *
         * <code>string value = 1;</code>
         */
        public Builder clearValue() {
            copyOnWrite();
            instance.clearValue();
            return this;
        }
        /**
         * <pre>
         * The actual text string.
         * </pre>
         *
         * <code>string value = 1;</code>
         */
        public Builder setValueBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setValueBytes(value);
            return this;
        }

        /**
         * <pre>
         * Color of the text.
         * </pre>
         *
         * <code>string color = 2;</code>
         */
        @java.lang.Override
        public String getColor() {
            return instance.getColor();
        }
        /**
         * <pre>
         * Color of the text.
         * </pre>
         *
         * <code>string color = 2;</code>
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getColorBytes() {
            return instance.getColorBytes();
        }
        /**
         * <pre>
         * Color of the text.
         * </pre>
         *
         * <code>string color = 2;</code>
         */
        public Builder setColor(
                String value) {
            copyOnWrite();
            instance.setColor(value);
            return this;
        }
        /**
         * <pre>
         * Color of the text.
         * </pre>
         *
         * <code>string color = 2;</code>
         */
        public Builder clearColor() {
            copyOnWrite();
            instance.clearColor();
            return this;
        }
        /**
         * <pre>
         * Color of the text.
         * </pre>
         *
         * <code>string color = 2;</code>
         */
        public Builder setColorBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setColorBytes(value);
            return this;
        }

        /**
         * <pre>
         * Background color of the text.
         * </pre>
         *
         * <code>string background_color = 3;</code>
         */
        @java.lang.Override
        public String getBackgroundColor() {
            return instance.getBackgroundColor();
        }
        /**
         * <pre>
         * Background color of the text.
         * </pre>
         *
         * <code>string background_color = 3;</code>
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getBackgroundColorBytes() {
            return instance.getBackgroundColorBytes();
        }
        /**
         * <pre>
         * Background color of the text.
         * </pre>
         *
         * <code>string background_color = 3;</code>
         */
        public Builder setBackgroundColor(
                String value) {
            copyOnWrite();
            instance.setBackgroundColor(value);
            return this;
        }
        /**
         * <pre>
         * Background color of the text.
         * </pre>
         *
         * <code>string background_color = 3;</code>
         */
        public Builder clearBackgroundColor() {
            copyOnWrite();
            instance.clearBackgroundColor();
            return this;
        }
        /**
         * <pre>
         * Background color of the text.
         * </pre>
         *
         * <code>string background_color = 3;</code>
         */
        public Builder setBackgroundColorBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setBackgroundColorBytes(value);
            return this;
        }
    }
    @java.lang.Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new FormattedText();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "value_",
                        "color_",
                        "backgroundColor_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208" +
                                "\u0002\u0208\u0003\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<FormattedText> parser = PARSER;
                if (parser == null) {
                    synchronized (FormattedText.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<FormattedText>(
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


    private static final FormattedText DEFAULT_INSTANCE;
    static {
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = new FormattedText();
        GeneratedMessageLite.registerDefaultInstance(
                FormattedText.class, DEFAULT_INSTANCE);
    }

    public static FormattedText getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<FormattedText> PARSER;

    public static com.google.protobuf.Parser<FormattedText> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
