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
 * Protobuf type {@code SiteSettingsWithMeta}
 */
public final class SiteSettingsWithMeta extends
        GeneratedMessageLite<SiteSettingsWithMeta, SiteSettingsWithMeta.Builder> implements
        SiteSettingsWithMetaOrBuilder {
  private SiteSettingsWithMeta() {
    etag_ = "";
  }
  public static final int SETTINGS_FIELD_NUMBER = 1;
  private SiteSettings settings_;
  /**
   * <code>SiteSettings settings = 1;</code>
   */
  @Override
  public boolean hasSettings() {
    return settings_ != null;
  }
  /**
   * <code>SiteSettings settings = 1;</code>
   */
  @Override
  public SiteSettings getSettings() {
    return settings_ == null ? SiteSettings.getDefaultInstance() : settings_;
  }
  /**
   * <code>SiteSettings settings = 1;</code>
   */
  private void setSettings(SiteSettings value) {
    value.getClass();
    settings_ = value;
    
    }
  /**
   * <code>SiteSettings settings = 1;</code>
   */
  private void mergeSettings(SiteSettings value) {
    value.getClass();
    if (settings_ != null &&
        settings_ != SiteSettings.getDefaultInstance()) {
      settings_ =
        SiteSettings.newBuilder(settings_).mergeFrom(value).buildPartial();
    } else {
      settings_ = value;
    }
    
  }
  /**
   * <code>SiteSettings settings = 1;</code>
   */
  private void clearSettings() {  settings_ = null;
    
  }

  public static final int ETAG_FIELD_NUMBER = 2;
  private String etag_;
  /**
   * <code>string etag = 2;</code>
   */
  @Override
  public String getEtag() {
    return etag_;
  }
  /**
   * <code>string etag = 2;</code>
   */
  @Override
  public ByteString
      getEtagBytes() {
    return ByteString.copyFromUtf8(etag_);
  }
  /**
   * <code>string etag = 2;</code>
   */
  private void setEtag(
      String value) {
    value.getClass();
  
    etag_ = value;
  }
  /**
   * <code>string etag = 2;</code>
   */
  private void clearEtag() {
    
    etag_ = getDefaultInstance().getEtag();
  }
  /**
   * <code>string etag = 2;</code>
   */
  private void setEtagBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    etag_ = value.toStringUtf8();
    
  }

  public static final int CACHEEXPIRATION_FIELD_NUMBER = 3;
  private int cacheExpiration_;
  /**
   * <code>int32 cacheExpiration = 3;</code>
   */
  @Override
  public int getCacheExpiration() {
    return cacheExpiration_;
  }
  /**
   * <code>int32 cacheExpiration = 3;</code>
   */
  private void setCacheExpiration(int value) {
    
    cacheExpiration_ = value;
  }
  /**
   * <code>int32 cacheExpiration = 3;</code>
   */
  private void clearCacheExpiration() {
    
    cacheExpiration_ = 0;
  }

  public static SiteSettingsWithMeta parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static SiteSettingsWithMeta parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SiteSettingsWithMeta parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static SiteSettingsWithMeta parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SiteSettingsWithMeta parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static SiteSettingsWithMeta parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SiteSettingsWithMeta parseFrom(InputStream input)
          throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static SiteSettingsWithMeta parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static SiteSettingsWithMeta parseDelimitedFrom(InputStream input)
          throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static SiteSettingsWithMeta parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static SiteSettingsWithMeta parseFrom(
          CodedInputStream input)
          throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static SiteSettingsWithMeta parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(SiteSettingsWithMeta prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code SiteSettingsWithMeta}
   */
  public static final class Builder extends
          GeneratedMessageLite.Builder<
                  SiteSettingsWithMeta, Builder> implements
          SiteSettingsWithMetaOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>SiteSettings settings = 1;</code>
     */
    @Override
    public boolean hasSettings() {
      return instance.hasSettings();
    }
    /**
     * <code>SiteSettings settings = 1;</code>
     */
    @Override
    public SiteSettings getSettings() {
      return instance.getSettings();
    }
    /**
     * <code>SiteSettings settings = 1;</code>
     */
    public Builder setSettings(SiteSettings value) {
      copyOnWrite();
      instance.setSettings(value);
      return this;
      }
    /**
     * <code>SiteSettings settings = 1;</code>
     */
    public Builder setSettings(
        SiteSettings.Builder builderForValue) {
      copyOnWrite();
      instance.setSettings(builderForValue.build());
      return this;
    }
    /**
     * <code>SiteSettings settings = 1;</code>
     */
    public Builder mergeSettings(SiteSettings value) {
      copyOnWrite();
      instance.mergeSettings(value);
      return this;
    }
    /**
     * <code>SiteSettings settings = 1;</code>
     */
    public Builder clearSettings() {
      copyOnWrite();
      instance.clearSettings();
      return this;
    }

    /**
     * <code>string etag = 2;</code>
     */
    @Override
    public String getEtag() {
      return instance.getEtag();
    }
    /**
     * <code>string etag = 2;</code>
     */
    @Override
    public ByteString
        getEtagBytes() {
      return instance.getEtagBytes();
    }
    /**
     * <code>string etag = 2;</code>
     */
    public Builder setEtag(
        String value) {
      copyOnWrite();
      instance.setEtag(value);
      return this;
    }
    /**
     * <code>string etag = 2;</code>
     */
    public Builder clearEtag() {
      copyOnWrite();
      instance.clearEtag();
      return this;
    }
    /**
     * <code>string etag = 2;</code>
     */
    public Builder setEtagBytes(
        ByteString value) {
      copyOnWrite();
      instance.setEtagBytes(value);
      return this;
    }

    /**
     * <code>int32 cacheExpiration = 3;</code>
     */
    @Override
    public int getCacheExpiration() {
      return instance.getCacheExpiration();
    }
    /**
     * <code>int32 cacheExpiration = 3;</code>
     */
    public Builder setCacheExpiration(int value) {
      copyOnWrite();
      instance.setCacheExpiration(value);
      return this;
    }
    /**
     * <code>int32 cacheExpiration = 3;</code>
     */
    public Builder clearCacheExpiration() {
      copyOnWrite();
      instance.clearCacheExpiration();
      return this;
    }

  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new SiteSettingsWithMeta();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "settings_",
            "etag_",
            "cacheExpiration_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208" +
              "\u0003\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<SiteSettingsWithMeta> parser = PARSER;
        if (parser == null) {
          synchronized (SiteSettingsWithMeta.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


  private static final SiteSettingsWithMeta DEFAULT_INSTANCE;
  static {
    SiteSettingsWithMeta defaultInstance = new SiteSettingsWithMeta();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      SiteSettingsWithMeta.class, defaultInstance);
  }

  public static SiteSettingsWithMeta getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<SiteSettingsWithMeta> PARSER;

  public static Parser<SiteSettingsWithMeta> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
