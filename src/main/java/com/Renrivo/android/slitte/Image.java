package com.Renrivo.android.slitte;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * Definition of a image including original url and etag.
 * </pre>
 */
public final class Image extends
    GeneratedMessageLite<
        Image, Image.Builder> implements
    ImageOrBuilder {
  private Image() {
    url_ = "";
    etag_ = "";
  }
  public static final int URL_FIELD_NUMBER = 1;
  private String url_;
  /**
   * <pre>
   * Url of the original image.
   * </pre>
   *
   * <code>string url = 1;</code>
   */
  @Override
  public String getUrl() {
    return url_;
  }
  /**
   * <pre>
   * Url of the original image.
   * </pre>
   *
   * <code>string url = 1;</code>
   */
  @Override
  public ByteString
      getUrlBytes() {
    return ByteString.copyFromUtf8(url_);
  }
  /**
   * <pre>
   * Url of the original image.
   * </pre>
   *
   * <code>string url = 1;</code>
   */
  private void setUrl(
      String value) {
    value.getClass();

    url_ = value;
  }
  /**
   * <pre>
   * Url of the original image.
   * </pre>
   *
   * <code>string url = 1;</code>
   */
  private void clearUrl() {

    url_ = getDefaultInstance().getUrl();
  }
  /**
   * <pre>
   * Url of the original image.
   * </pre>
   *
   * <code>string url = 1;</code>
   */
  private void setUrlBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    url_ = value.toStringUtf8();

  }

  public static final int ETAG_FIELD_NUMBER = 2;
  private String etag_;
  /**
   * <pre>
   * Etag of the original image file.
   * </pre>
   *
   * <code>string etag = 2;</code>
   */
  @Override
  public String getEtag() {
    return etag_;
  }
  /**
   * <pre>
   * Etag of the original image file.
   * </pre>
   *
   * <code>string etag = 2;</code>
   */
  @Override
  public ByteString
      getEtagBytes() {
    return ByteString.copyFromUtf8(etag_);
  }
  /**
   * <pre>
   * Etag of the original image file.
   * </pre>
   *
   * <code>string etag = 2;</code>
   */
  private void setEtag(
      String value) {
    value.getClass();

    etag_ = value;
  }
  /**
   * <pre>
   * Etag of the original image file.
   * </pre>
   *
   * <code>string etag = 2;</code>
   */
  private void clearEtag() {

    etag_ = getDefaultInstance().getEtag();
  }
  /**
   * <pre>
   * Etag of the original image file.
   * </pre>
   *
   * <code>string etag = 2;</code>
   */
  private void setEtagBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    etag_ = value.toStringUtf8();

  }

  public static final int WIDTH_FIELD_NUMBER = 3;
  private int width_;
  /**
   * <pre>
   * Width in pixel.
   * </pre>
   *
   * <code>int32 width = 3;</code>
   */
  @Override
  public int getWidth() {
    return width_;
  }
  /**
   * <pre>
   * Width in pixel.
   * </pre>
   *
   * <code>int32 width = 3;</code>
   */
  private void setWidth(int value) {

    width_ = value;
  }
  /**
   * <pre>
   * Width in pixel.
   * </pre>
   *
   * <code>int32 width = 3;</code>
   */
  private void clearWidth() {

    width_ = 0;
  }

  public static final int HEIGHT_FIELD_NUMBER = 4;
  private int height_;
  /**
   * <pre>
   * Height in pixel.
   * </pre>
   *
   * <code>int32 height = 4;</code>
   */
  @Override
  public int getHeight() {
    return height_;
  }
  /**
   * <pre>
   * Height in pixel.
   * </pre>
   *
   * <code>int32 height = 4;</code>
   */
  private void setHeight(int value) {

    height_ = value;
  }
  /**
   * <pre>
   * Height in pixel.
   * </pre>
   *
   * <code>int32 height = 4;</code>
   */
  private void clearHeight() {

    height_ = 0;
  }


  public static Image parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Image parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Image parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Image parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Image parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Image parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Image parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Image parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Image parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Image parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Image parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Image parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Image prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * Definition of a image including original url and etag.
   * </pre>
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Image, Builder> implements
      ImageOrBuilder {
    // Construct using com.Renrivo.android.slitte.Image.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * Url of the original image.
     * </pre>
     *
     * <code>string url = 1;</code>
     */
    @Override
    public String getUrl() {
      return instance.getUrl();
    }
    /**
     * <pre>
     * Url of the original image.
     * </pre>
     *
     * <code>string url = 1;</code>
     */
    @Override
    public ByteString
        getUrlBytes() {
      return instance.getUrlBytes();
    }
    /**
     * <pre>
     * Url of the original image.
     * </pre>
     *
     * <code>string url = 1;</code>
     */
    public Builder setUrl(
        String value) {
      copyOnWrite();
      instance.setUrl(value);
      return this;
    }
    /**
     * <pre>
     * Url of the original image.
     * </pre>
     *
     * <code>string url = 1;</code>
     */
    public Builder clearUrl() {
      copyOnWrite();
      instance.clearUrl();
      return this;
    }
    /**
     * <pre>
     * Url of the original image.
     * </pre>
     *
     * <code>string url = 1;</code>
     */
    public Builder setUrlBytes(
        ByteString value) {
      copyOnWrite();
      instance.setUrlBytes(value);
      return this;
    }

    /**
     * <pre>
     * Etag of the original image file.
     * </pre>
     *
     * <code>string etag = 2;</code>
     */
    @Override
    public String getEtag() {
      return instance.getEtag();
    }
    /**
     * <pre>
     * Etag of the original image file.
     * </pre>
     *
     * <code>string etag = 2;</code>
     */
    @Override
    public ByteString
        getEtagBytes() {
      return instance.getEtagBytes();
    }
    /**
     * <pre>
     * Etag of the original image file.
     * </pre>
     *
     * <code>string etag = 2;</code>
     */
    public Builder setEtag(
        String value) {
      copyOnWrite();
      instance.setEtag(value);
      return this;
    }
    /**
     * <pre>
     * Etag of the original image file.
     * </pre>
     *
     * <code>string etag = 2;</code>
     */
    public Builder clearEtag() {
      copyOnWrite();
      instance.clearEtag();
      return this;
    }
    /**
     * <pre>
     * Etag of the original image file.
     * </pre>
     *
     * <code>string etag = 2;</code>
     */
    public Builder setEtagBytes(
        ByteString value) {
      copyOnWrite();
      instance.setEtagBytes(value);
      return this;
    }

    /**
     * <pre>
     * Width in pixel.
     * </pre>
     *
     * <code>int32 width = 3;</code>
     */
    @Override
    public int getWidth() {
      return instance.getWidth();
    }
    /**
     * <pre>
     * Width in pixel.
     * </pre>
     *
     * <code>int32 width = 3;</code>
     */
    public Builder setWidth(int value) {
      copyOnWrite();
      instance.setWidth(value);
      return this;
    }
    /**
     * <pre>
     * Width in pixel.
     * </pre>
     *
     * <code>int32 width = 3;</code>
     */
    public Builder clearWidth() {
      copyOnWrite();
      instance.clearWidth();
      return this;
    }

    /**
     * <pre>
     * Height in pixel.
     * </pre>
     *
     * <code>int32 height = 4;</code>
     */
    @Override
    public int getHeight() {
      return instance.getHeight();
    }
    /**
     * <pre>
     * Height in pixel.
     * </pre>
     *
     * <code>int32 height = 4;</code>
     */
    public Builder setHeight(int value) {
      copyOnWrite();
      instance.setHeight(value);
      return this;
    }
    /**
     * <pre>
     * Height in pixel.
     * </pre>
     *
     * <code>int32 height = 4;</code>
     */
    public Builder clearHeight() {
      copyOnWrite();
      instance.clearHeight();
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
        return new Image();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "url_",
            "etag_",
            "width_",
            "height_",
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002" +
              "\u0208\u0003\u0004\u0004\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Image> parser = PARSER;
        if (parser == null) {
          synchronized (Image.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Image>(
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


  private static final Image DEFAULT_INSTANCE;
  static {
    Image defaultInstance = new Image();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
        Image.class, defaultInstance);
  }

  public static Image getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Image> PARSER;

  public static com.google.protobuf.Parser<Image> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
