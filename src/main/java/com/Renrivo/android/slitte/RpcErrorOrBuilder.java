package com.Renrivo.android.slitte;

import java.util.Map;

/**
 * Read side shared by RpcError and its Builder, so callers can inspect fields without building a
 * message. Unset strings read as the empty string, and an unset status code reads as 0. Parameter
 * lookups throw NullPointerException on a null key. When the key is absent, getParametersOrThrow
 * throws IllegalArgumentException, and getParametersOrDefault returns the given default, which may
 * be null.
 */
public  interface RpcErrorOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string error_code = 1;</code>
     * @return The errorCode.
     */
    String getErrorCode();
    /**
     * <code>string error_code = 1;</code>
     * @return The bytes for errorCode.
     */
    com.google.protobuf.ByteString
            getErrorCodeBytes();

    /**
     * <code>string details = 2;</code>
     * @return The details.
     */
    String getDetails();
    /**
     * <code>string details = 2;</code>
     * @return The bytes for details.
     */
    com.google.protobuf.ByteString
            getDetailsBytes();

    /**
     * <code>string display_message = 3;</code>
     * @return The displayMessage.
     */
    String getDisplayMessage();
    /**
     * <code>string display_message = 3;</code>
     * @return The bytes for displayMessage.
     */
    com.google.protobuf.ByteString
            getDisplayMessageBytes();

    /**
     * <code>string request_id = 4;</code>
     * @return The requestId.
     */
    String getRequestId();
    /**
     * <code>string request_id = 4;</code>
     * @return The bytes for requestId.
     */
    com.google.protobuf.ByteString
            getRequestIdBytes();

    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */

    int getParametersCount();
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */

    boolean containsParameters(
            String key);
    /**
     * Use {@link #getParametersMap()} instead.
     */
    @Deprecated
    Map<String, String>
    getParameters();
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */
    Map<String, String>
    getParametersMap();
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */

    /* nullable */
    String getParametersOrDefault(
            String key,
            /* nullable */
            String defaultValue);
    /**
     * <code>map&lt;string, string&gt; parameters = 5;</code>
     */

    String getParametersOrThrow(
            String key);

    /**
     * <code>int32 http_status_code = 6;</code>
     * @return The httpStatusCode.
     */
    int getHttpStatusCode();
}
