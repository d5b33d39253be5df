package com.Renrivo.android.slitte;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. getSettings returns the default instance when unset, so
 * check hasSettings first.
 */
public interface SiteSettingsWithMetaOrBuilder extends
        MessageLiteOrBuilder {

  /**
   * <code>SiteSettings settings = 1;</code>
   */
  boolean hasSettings();
  /**
   * <code>SiteSettings settings = 1;</code>
   */
  SiteSettings getSettings();

  /**
   * <code>string etag = 2;</code>
   */
  String getEtag();
  /**
   * <code>string etag = 2;</code>
   */
  ByteString
      getEtagBytes();

  /**
   * <code>int32 cacheExpiration = 3;</code>
   */
  int getCacheExpiration();
}
