/*
 * Read access, shared by message and builder, to repeated site-id strings and a platform.
 */
package com.Renrivo.android.slitte;

public interface GetMultipleSettingsRequestOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<String>
    getSiteIdsList();
    int getSiteIdsCount();
    String getSiteIds(int index);
    com.google.protobuf.ByteString
    getSiteIdsBytes(int index);

    /**
     * Raw stored number, kept even when getPlatform returns UNRECOGNIZED.
     */
    int getPlatformValue();
    Platform getPlatform();
}
