package com.Renrivo.android.slitte;

import com.google.protobuf.GeneratedMessageLite;

public  final class RpcError extends
        com.google.protobuf.GeneratedMessageLite<
            RpcError, RpcError.Builder> implements
        RpcErrorOrBuilder {
private RpcError() {
    errorCode_ = "";
    details_ = "";
    displayMessage_ = "";
    requestId_ = "";
}
public static final int ERROR_CODE_FIELD_NUMBER = 1;
private String errorCode_;
/**
 * <code>string error_code = 1;</code>
 * @return The errorCode.
 */
@Override
public String getErrorCode() {
    return errorCode_;
}
/**
 * <code>string error_code = 1;</code>
 * @return The bytes for errorCode.
 */
@Override
public com.google.protobuf.ByteString
        getErrorCodeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(errorCode_);
}
/**
 * <code>string error_code = 1;</code>
 * @param value The errorCode to set.
 */
private void setErrorCode(
        String value) {
    value.getClass();

    errorCode_ = value;
}
/**
 * <code>string error_code = 1;</code>
 */
private void clearErrorCode() {

    errorCode_ = getDefaultInstance().getErrorCode();
}
/**
 * <code>string error_code = 1;</code>
 * @param value The bytes for errorCode to set.
 */
private void setErrorCodeBytes(
        com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    errorCode_ = value.toStringUtf8();

}

public static final int DETAILS_FIELD_NUMBER = 2;
private String details_;
/**
 * <code>string details = 2;</code>
 * @return The details.
 */
@Override
public String getDetails() {
    return details_;
}
/**
 * <code>string details = 2;</code>
 * @return The bytes for details.
 */
@Override
public com.google.protobuf.ByteString
        getDetailsBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(details_);
}
/**
 * <code>string details = 2;</code>
 * @param value The details to set.
 */
private void setDetails(
        String value) {
    value.getClass();

    details_ = value;
}
/**
 * <code>string details = 2;</code>
 */
private void clearDetails() {

    details_ = getDefaultInstance().getDetails();
}
/**
 * <code>string details = 2;</code>
 * @param value The bytes for details to set.
 */
private void setDetailsBytes(
        com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    details_ = value.toStringUtf8();

}

public static final int DISPLAY_MESSAGE_FIELD_NUMBER = 3;
private String displayMessage_;
/**
 * <code>string display_message = 3;</code>
 * @return The displayMessage.
 */
@Override
public String getDisplayMessage() {
    return displayMessage_;
}
/**
 * <code>string display_message = 3;</code>
 * @return The bytes for displayMessage.
 */
@Override
public com.google.protobuf.ByteString
        getDisplayMessageBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(displayMessage_);
}
/**
 * <code>string display_message = 3;</code>
 * @param value The displayMessage to set.
 */
private void setDisplayMessage(
        String value) {
    value.getClass();

    displayMessage_ = value;
}
/**
 * <code>string display_message = 3;</code>
 */
private void clearDisplayMessage() {

    displayMessage_ = getDefaultInstance().getDisplayMessage();
}
/**
 * <code>string display_message = 3;</code>
 * @param value The bytes for displayMessage to set.
 */
private void setDisplayMessageBytes(
        com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    displayMessage_ = value.toStringUtf8();

}

public static final int REQUEST_ID_FIELD_NUMBER = 4;
private String requestId_;
/**
 * <code>string request_id = 4;</code>
 * @return The requestId.
 */
@Override
public String getRequestId() {
    return requestId_;
}
/**
 * <code>string request_id = 4;</code>
 * @return The bytes for requestId.
 */
@Override
public com.google.protobuf.ByteString
        getRequestIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(requestId_);
}
/**
 * <code>string request_id = 4;</code>
 * @param value The requestId to set.
 */
private void setRequestId(
        String value) {
    value.getClass();

    requestId_ = value;
}
/**
 * <code>string request_id = 4;</code>
 */
private void clearRequestId() {

    requestId_ = getDefaultInstance().getRequestId();
}
/**
 * <code>string request_id = 4;</code>
 * @param value The bytes for requestId to set.
 */
private void setRequestIdBytes(
        com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    requestId_ = value.toStringUtf8();

}

public static final int PARAMETERS_FIELD_NUMBER = 5;
private static final class ParametersDefaultEntryHolder {
  static final com.google.protobuf.MapEntryLite<
      String, String> defaultEntry =
          com.google.protobuf.MapEntryLite
          .<String, String>newDefaultInstance(
              com.google.protobuf.WireFormat.FieldType.STRING,
              "",
              com.google.protobuf.WireFormat.FieldType.STRING,
              "");
}
private com.google.protobuf.MapFieldLite<
    String, String> parameters_ =
        com.google.protobuf.MapFieldLite.emptyMapField();
private com.google.protobuf.MapFieldLite<String, String>
internalGetParameters() {
  return parameters_;
}
private com.google.protobuf.MapFieldLite<String, String>
internalGetMutableParameters() {
  if (!parameters_.isMutable()) {
    parameters_ = parameters_.mutableCopy();
  }
  return parameters_;
}
/**
 * <code>map&lt;string, string&gt; parameters = 5;</code>
 */

@Override

public int getParametersCount() {
  return internalGetParameters().size();
}
/**
 * <code>map&lt;string, string&gt; parameters = 5;</code>
 */

@Override

public boolean containsParameters(
    String key) {
  key.getClass();
  return internalGetParameters().containsKey(key);
}
/**
 * Use {@link #getParametersMap()} instead.
 */
@Override
@Deprecated
public java.util.Map<String, String> getParameters() {
  return getParametersMap();
}
/**
 * <code>map&lt;string, string&gt; parameters = 5;</code>
 */
@Override

public java.util.Map<String, String> getParametersMap() {
  return java.util.Collections.unmodifiableMap(
      internalGetParameters());
}
/**
 * <code>map&lt;string, string&gt; parameters = 5;</code>
 */
@Override

public String getParametersOrDefault(
    String key,
    String defaultValue) {
  key.getClass();
  java.util.Map<String, String> map =
      internalGetParameters();
  return map.containsKey(key) ? map.get(key) : defaultValue;
}
/**
 * <code>map&lt;string, string&gt; parameters = 5;</code>
 */
@Override

public String getParametersOrThrow(
    String key) {
  key.getClass();
  java.util.Map<String, String> map =
      internalGetParameters();
  if (!map.containsKey(key)) {
    throw new IllegalArgumentException();
  }
  return map.get(key);
}

private java.util.Map<String, String>
getMutableParametersMap() {
  return internalGetMutableParameters();
}

public static final int HTTP_STATUS_CODE_FIELD_NUMBER = 6;
private int httpStatusCode_;
/**
 * <code>int32 http_status_code = 6;</code>
 * @return The httpStatusCode.
 */
@Override
public int getHttpStatusCode() {
    return httpStatusCode_;
}
/**
 * <code>int32 http_status_code = 6;</code>
 * @param value The httpStatusCode to set.
 */
private void setHttpStatusCode(int value) {

    httpStatusCode_ = value;
}
/**
 * <code>int32 http_status_code = 6;</code>
 */
private void clearHttpStatusCode() {

    httpStatusCode_ = 0;
}


public static RpcError parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
}
public static RpcError parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
}
public static RpcError parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
}
public static RpcError parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
}
public static RpcError parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
}
public static RpcError parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
}
public static RpcError parseFrom(java.io.InputStream input)
        throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
}
public static RpcError parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
}
public static RpcError parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
}
public static RpcError parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
}
public static RpcError parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
}
public static RpcError parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
}

public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
}
public static Builder newBuilder(RpcError prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
}

public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
            RpcError, Builder> implements
        RpcErrorOrBuilder {
    // Construct using com.Renrivo.android.slitte.RpcError.newBuilder()
    private Builder() {
        super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string error_code = 1;</code>
     * @return The errorCode.
     */
    @Override
    public String getErrorCode() {
        return instance.getErrorCode();
    }
    /**
     * <code>string error_code = 1;</code>
     * @return The bytes for errorCode.
     */
    @Override
    public com.google.protobuf.ByteString
            getErrorCodeBytes() {
        return instance.getErrorCodeBytes();
    }
    /**
     * <code>string error_code = 1;</code>
     * @param value The errorCode to set.
     * @return This builder for chaining.
     */
    public Builder setErrorCode(
            String value) {
        copyOnWrite();
        instance.setErrorCode(value);
        return this;
    }
    /**
     * <code>string error_code = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearErrorCode() {
        copyOnWrite();
        instance.clearErrorCode();
        return this;
    }
    /**
     * <code>string error_code = 1;</code>
     * @param value The bytes for errorCode to set.
     * @return This builder for chaining.
     */
    public Builder setErrorCodeBytes(
            com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setErrorCodeBytes(value);
        return this;
    }

    /**
     * <code>string details = 2;</code>
     * @return The details.
     */
    @Override
    public String getDetails() {
        return instance.getDetails();
    }
    /**
     * <code>string details = 2;</code>
     * @return The bytes for details.
     */
    @Override
    public com.google.protobuf.ByteString
            getDetailsBytes() {
        return instance.getDetailsBytes();
    }
    /**
     * <code>string details = 2;</code>
     * @param value The details to set.
     * @return This builder for chaining.
     */
    public Builder setDetails(
            String value) {
        copyOnWrite();
        instance.setDetails(value);
        return this;
    }
    /**
     * <code>string details = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDetails() {
        copyOnWrite();
        instance.clearDetails();
        return this;
    }
    /**
     * <code>string details = 2;</code>
     * @param value The bytes for details to set.
     * @return This builder for chaining.
     */
    public Builder setDetailsBytes(
            com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setDetailsBytes(value);
        return this;
    }

    /**
     * <code>string display_message = 3;</code>
     * @return The displayMessage.
     */
    @Override
    public String getDisplayMessage() {
        return instance.getDisplayMessage();
    }
    /**
     * <code>string display_message = 3;</code>
     * @return The bytes for displayMessage.
     */
    @Override
    public com.google.protobuf.ByteString
            getDisplayMessageBytes() {
        return instance.getDisplayMessageBytes();
    }
    /**
     * <code>string display_message = 3;</code>
     * @param value The displayMessage to set.
     * @return This builder for chaining.
     */
    public Builder setDisplayMessage(
            String value) {
        copyOnWrite();
        instance.setDisplayMessage(value);
        return this;
    }
    /**
     * <code>string display_message = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearDisplayMessage() {
        copyOnWrite();
        instance.clearDisplayMessage();
        return this;
    }
    /**
     * <code>string display_message = 3;</code>
     * @param value The bytes for displayMessage to set.
     * @return This builder for chaining.
     */
    public Builder setDisplayMessageBytes(
            com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setDisplayMessageBytes(value);
        return this;
    }

    /**
     * <code>string request_id = 4;</code>
     * @return The requestId.
     */
    @Override
    public String getRequestId() {
        return instance.getRequestId();
    }
    /**
     * <code>string request_id = 4;</code>
     * @return The bytes for requestId.
     */
    @Override
    public com.google.protobuf.ByteString
            getRequestIdBytes() {
        return instance.getRequestIdBytes();
    }
    /**
     * <code>string request_id = 4;</code>
     * @param value The requestId to set.
     * @return This builder for chaining.
     */
    public Builder setRequestId(
            String value) {
        copyOnWrite();
        instance.setRequestId(value);
        return this;
    }
    /**
     * <code>string request_id = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearRequestId() {
        copyOnWrite();
        instance.clearRequestId();
        return this;
    }
    /**
     * <code>string request_id = 4;</code>
     * @param value The bytes for requestId to set.
     * @return This builder for chaining.
     */
    public Builder setRequestIdBytes(
            com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setRequestIdBytes(value);
        return this;
    }


    @Override
    public int getParametersCount() {
        return instance.getParametersMap().size();
    }
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */
    @Override

    public boolean containsParameters(
            String key) {
        key.getClass();
        return instance.getParametersMap().containsKey(key);
    }

    public Builder clearParameters() {
        copyOnWrite();
        instance.getMutableParametersMap().clear();
        return this;
    }
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */

    public Builder removeParameters(
            String key) {
        key.getClass();
        copyOnWrite();
        instance.getMutableParametersMap().remove(key);
        return this;
    }
    /**
     * Use {@link #getParametersMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<String, String> getParameters() {
        return getParametersMap();
    }
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */
    @Override
    public java.util.Map<String, String> getParametersMap() {
        return java.util.Collections.unmodifiableMap(
                instance.getParametersMap());
    }
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */
    @Override

    public String getParametersOrDefault(
            String key,
            String defaultValue) {
        key.getClass();
        java.util.Map<String, String> map =
                instance.getParametersMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */
    @Override

    public String getParametersOrThrow(
            String key) {
        key.getClass();
        java.util.Map<String, String> map =
                instance.getParametersMap();
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    public Builder putParameters(
            String key,
            String value) {
        key.getClass();
        value.getClass();
        copyOnWrite();
        instance.getMutableParametersMap()
                .put(key, value);
        return this;
    }
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */
    public Builder putAllParameters(
            java.util.Map<String, String> values) {
        copyOnWrite();
        instance.getMutableParametersMap().putAll(values);
        return this;
    }

    /**
     * <code>int32 http_status_code = 6;</code>
     * @return The httpStatusCode.
     */
    @Override
    public int getHttpStatusCode() {
        return instance.getHttpStatusCode();
    }
    /**
     * <code>int32 http_status_code = 6;</code>
     * @param value The httpStatusCode to set.
     * @return This builder for chaining.
     */
    public Builder setHttpStatusCode(int value) {
        copyOnWrite();
        instance.setHttpStatusCode(value);
        return this;
    }
    /**
     * <code>int32 http_status_code = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearHttpStatusCode() {
        copyOnWrite();
        instance.clearHttpStatusCode();
        return this;
    }

}
@Override
@SuppressWarnings({"unchecked", "fallthrough"})
protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
    switch (method) {
        case NEW_MUTABLE_INSTANCE: {
            return new RpcError();
        }
        case NEW_BUILDER: {
            return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
                "errorCode_",
                "details_",
                "displayMessage_",
                "requestId_",
                "parameters_",
                ParametersDefaultEntryHolder.defaultEntry,
                "httpStatusCode_",
            };
            String info =
                "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0001\u0000\u0000\u0001\u0208\u0002" +
                "\u0208\u0003\u0208\u0004\u0208\u00052\u0006\u0004";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
            com.google.protobuf.Parser<RpcError> parser = PARSER;
            if (parser == null) {
                synchronized (RpcError.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser =
                                new DefaultInstanceBasedParser<RpcError>(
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


private static final RpcError DEFAULT_INSTANCE;
static {
    DEFAULT_INSTANCE = new RpcError();
    GeneratedMessageLite.registerDefaultInstance(
            RpcError.class, DEFAULT_INSTANCE);
}

public static RpcError getDefaultInstance() {
    return DEFAULT_INSTANCE;
}

private static volatile com.google.protobuf.Parser<RpcError> PARSER;

public static com.google.protobuf.Parser<RpcError> parser() {
    return DEFAULT_INSTANCE.getParserForType();
}
}
