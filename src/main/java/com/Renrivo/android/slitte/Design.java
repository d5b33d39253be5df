package com.Renrivo.android.slitte;

public final class Design extends com.google.protobuf.GeneratedMessageLite<
    Design, Design.Builder> implements
    DesignOrBuilder {
  private Design() {
    color_ = "";
    backgroundColor_ = "";
  }
  public static final int COLOR_FIELD_NUMBER = 1;
  private java.lang.String color_;
  public java.lang.String getColor() {
    return color_;
  }
  public com.google.protobuf.ByteString
      getColorBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(color_);
  }
  private void setColor(
      java.lang.String value) {
    value.getClass();
  
    color_ = value;
  }
  private void clearColor() {
    
    color_ = getDefaultInstance().getColor();
  }
  private void setColorBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    color_ = value.toStringUtf8();
    
  }

  public static final int COLOR_MODE_FIELD_NUMBER = 2;
  private int colorMode_;
  @java.lang.Override
  public int getColorModeValue() {
    return colorMode_;
  }
  @java.lang.Override
  public ColorMode getColorMode() {
    ColorMode result = ColorMode.forNumber(colorMode_);
    return result == null ? ColorMode.UNRECOGNIZED : result;
  }
  private void setColorModeValue(int value) {
      colorMode_ = value;
  }
  private void setColorMode(ColorMode value) {
    colorMode_ = value.getNumber();
    
  }
  private void clearColorMode() {
    
    colorMode_ = 0;
  }

  public static final int FONT_FIELD_NUMBER = 3;
  private Font font_;
  @java.lang.Override
  public boolean hasFont() {
    return font_ != null;
  }
  @java.lang.Override
  public Font getFont() {
    return font_ == null ? Font.getDefaultInstance() : font_;
  }
  private void setFont(Font value) {
    value.getClass();
  font_ = value;
    
  }
  private void mergeFont(Font value) {
    value.getClass();
  if (font_ != null &&
        font_ != Font.getDefaultInstance()) {
      font_ =
        Font.newBuilder(font_).mergeFrom(value).buildPartial();
    } else {
      font_ = value;
    }
    
  }
  private void clearFont() {  font_ = null;
    
  }

  public static final int BACKGROUND_COLOR_FIELD_NUMBER = 7;
  private java.lang.String backgroundColor_;
  public java.lang.String getBackgroundColor() {
    return backgroundColor_;
  }
  public com.google.protobuf.ByteString
      getBackgroundColorBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(backgroundColor_);
  }
  private void setBackgroundColor(
      java.lang.String value) {
    value.getClass();
  
    backgroundColor_ = value;
  }
  private void clearBackgroundColor() {
    
    backgroundColor_ = getDefaultInstance().getBackgroundColor();
  }
  private void setBackgroundColorBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    backgroundColor_ = value.toStringUtf8();
    
  }

  public static final int SPLASH_IMAGE_FIELD_NUMBER = 11;
  private Image splashImage_;
  @java.lang.Override
  public boolean hasSplashImage() {
    return splashImage_ != null;
  }
  @java.lang.Override
  public Image getSplashImage() {
    return splashImage_ == null ? Image.getDefaultInstance() : splashImage_;
  }
  private void setSplashImage(Image value) {
    value.getClass();
  splashImage_ = value;
    
  }
  private void mergeSplashImage(Image value) {
    value.getClass();
  if (splashImage_ != null &&
        splashImage_ != Image.getDefaultInstance()) {
      splashImage_ =
        Image.newBuilder(splashImage_).mergeFrom(value).buildPartial();
    } else {
      splashImage_ = value;
    }
    
  }
  private void clearSplashImage() {  splashImage_ = null;
    
  }

  public static final int LOGO_IMAGE_FIELD_NUMBER = 12;
  private Image logoImage_;
  @java.lang.Override
  public boolean hasLogoImage() {
    return logoImage_ != null;
  }
  @java.lang.Override
  public Image getLogoImage() {
    return logoImage_ == null ? Image.getDefaultInstance() : logoImage_;
  }
  private void setLogoImage(Image value) {
    value.getClass();
  logoImage_ = value;
    
  }
  private void mergeLogoImage(Image value) {
    value.getClass();
  if (logoImage_ != null &&
        logoImage_ != Image.getDefaultInstance()) {
      logoImage_ =
        Image.newBuilder(logoImage_).mergeFrom(value).buildPartial();
    } else {
      logoImage_ = value;
    }
    
  }
  private void clearLogoImage() {  logoImage_ = null;
    
  }

  public static final int HEADER_BACKGROUND_IMAGE_FIELD_NUMBER = 13;
  private Image headerBackgroundImage_;
  @java.lang.Override
  public boolean hasHeaderBackgroundImage() {
    return headerBackgroundImage_ != null;
  }
  @java.lang.Override
  public Image getHeaderBackgroundImage() {
    return headerBackgroundImage_ == null ? Image.getDefaultInstance() : headerBackgroundImage_;
  }
  private void setHeaderBackgroundImage(Image value) {
    value.getClass();
  headerBackgroundImage_ = value;
    
  }
  private void mergeHeaderBackgroundImage(Image value) {
    value.getClass();
  if (headerBackgroundImage_ != null &&
        headerBackgroundImage_ != Image.getDefaultInstance()) {
      headerBackgroundImage_ =
        Image.newBuilder(headerBackgroundImage_).mergeFrom(value).buildPartial();
    } else {
      headerBackgroundImage_ = value;
    }
    
  }
  private void clearHeaderBackgroundImage() {  headerBackgroundImage_ = null;
    
  }

  public static Design parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Design parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Design parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Design parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Design parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Design parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Design parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Design parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Design parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Design parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Design parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Design parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Design prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Design, Builder> implements
      DesignOrBuilder {
    // Construct using com.Renrivo.android.slitte.Design.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public java.lang.String getColor() {
      return instance.getColor();
    }
    public com.google.protobuf.ByteString
        getColorBytes() {
      return instance.getColorBytes();
    }
    public Builder setColor(
        java.lang.String value) {
      copyOnWrite();
      instance.setColor(value);
      return this;
    }
    public Builder clearColor() {
      copyOnWrite();
      instance.clearColor();
      return this;
    }
    public Builder setColorBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setColorBytes(value);
      return this;
    }

    @java.lang.Override
    public int getColorModeValue() {
      return instance.getColorModeValue();
    }
    public Builder setColorModeValue(int value) {
      copyOnWrite();
      instance.setColorModeValue(value);
      return this;
    }
    @java.lang.Override
    public ColorMode getColorMode() {
      return instance.getColorMode();
    }
    public Builder setColorMode(ColorMode value) {
      copyOnWrite();
      instance.setColorMode(value);
      return this;
    }
    public Builder clearColorMode() {
      copyOnWrite();
      instance.clearColorMode();
      return this;
    }

    @java.lang.Override
    public boolean hasFont() {
      return instance.hasFont();
    }
    @java.lang.Override
    public Font getFont() {
      return instance.getFont();
    }
    public Builder setFont(Font value) {
      copyOnWrite();
      instance.setFont(value);
      return this;
      }
    public Builder setFont(
        Font.Builder builderForValue) {
      copyOnWrite();
      instance.setFont(builderForValue.build());
      return this;
    }
    public Builder mergeFont(Font value) {
      copyOnWrite();
      instance.mergeFont(value);
      return this;
    }
    public Builder clearFont() {  copyOnWrite();
      instance.clearFont();
      return this;
    }

    public java.lang.String getBackgroundColor() {
      return instance.getBackgroundColor();
    }
    public com.google.protobuf.ByteString
        getBackgroundColorBytes() {
      return instance.getBackgroundColorBytes();
    }
    public Builder setBackgroundColor(
        java.lang.String value) {
      copyOnWrite();
      instance.setBackgroundColor(value);
      return this;
    }
    public Builder clearBackgroundColor() {
      copyOnWrite();
      instance.clearBackgroundColor();
      return this;
    }
    public Builder setBackgroundColorBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setBackgroundColorBytes(value);
      return this;
    }

    @java.lang.Override
    public boolean hasSplashImage() {
      return instance.hasSplashImage();
    }
    @java.lang.Override
    public Image getSplashImage() {
      return instance.getSplashImage();
    }
    public Builder setSplashImage(Image value) {
      copyOnWrite();
      instance.setSplashImage(value);
      return this;
      }
    public Builder setSplashImage(
        Image.Builder builderForValue) {
      copyOnWrite();
      instance.setSplashImage(builderForValue.build());
      return this;
    }
    public Builder mergeSplashImage(Image value) {
      copyOnWrite();
      instance.mergeSplashImage(value);
      return this;
    }
    public Builder clearSplashImage() {  copyOnWrite();
      instance.clearSplashImage();
      return this;
    }

    @java.lang.Override
    public boolean hasLogoImage() {
      return instance.hasLogoImage();
    }
    @java.lang.Override
    public Image getLogoImage() {
      return instance.getLogoImage();
    }
    public Builder setLogoImage(Image value) {
      copyOnWrite();
      instance.setLogoImage(value);
      return this;
      }
    public Builder setLogoImage(
        Image.Builder builderForValue) {
      copyOnWrite();
      instance.setLogoImage(builderForValue.build());
      return this;
    }
    public Builder mergeLogoImage(Image value) {
      copyOnWrite();
      instance.mergeLogoImage(value);
      return this;
    }
    public Builder clearLogoImage() {  copyOnWrite();
      instance.clearLogoImage();
      return this;
    }

    @java.lang.Override
    public boolean hasHeaderBackgroundImage() {
      return instance.hasHeaderBackgroundImage();
    }
    @java.lang.Override
    public Image getHeaderBackgroundImage() {
      return instance.getHeaderBackgroundImage();
    }
    public Builder setHeaderBackgroundImage(Image value) {
      copyOnWrite();
      instance.setHeaderBackgroundImage(value);
      return this;
      }
    public Builder setHeaderBackgroundImage(
        Image.Builder builderForValue) {
      copyOnWrite();
      instance.setHeaderBackgroundImage(builderForValue.build());
      return this;
    }
    public Builder mergeHeaderBackgroundImage(Image value) {
      copyOnWrite();
      instance.mergeHeaderBackgroundImage(value);
      return this;
    }
    public Builder clearHeaderBackgroundImage() {  copyOnWrite();
      instance.clearHeaderBackgroundImage();
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Design();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "color_",
            "colorMode_",
            "font_",
            "backgroundColor_",
            "splashImage_",
            "logoImage_",
            "headerBackgroundImage_",
          };
          java.lang.String info =
              "\u0000\u0007\u0000\u0000\u0001\r\u0007\u0000\u0000\u0000\u0001\u0208\u0002\f" +
              "\u0003\t\u0007\u0208\u000b\t\f\t\r\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Design> parser = PARSER;
        if (parser == null) {
          synchronized (Design.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Design>(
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


  private static final Design DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Design();
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      Design.class, DEFAULT_INSTANCE);
  }

  public static Design getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Design> PARSER;

  public static com.google.protobuf.Parser<Design> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
