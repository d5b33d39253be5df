package com.Renrivo.android.slitte;

/**
 * Read-only view shared by BasicRequest and its Builder, so site id, id and platform can be read
 * from either one.
 */
public interface BasicRequestOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>string site_id = 1;</code>
   * @return The siteId.
   */
  String getSiteId();
  /**
   * <code>string site_id = 1;</code>
   * @return The bytes for siteId.
   */
  com.google.protobuf.ByteString
      getSiteIdBytes();

  /**
   * <code>int32 id = 2;</code>
   * @return The id.
   */
  int getId();

  /**
   * <code>.com.renrivo.chaynsservice.rpc.chaynssite.Platform platform = 3;</code>
   * @return The enum numeric value on the wire for platform.
   */
  int getPlatformValue();
  /**
   * <code>.com.renrivo.chaynsservice.rpc.chaynssite.Platform platform = 3;</code>
   * @return The platform.
   */
  Platform getPlatform();
}
