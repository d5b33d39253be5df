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
 * Definition of the imprint and privacy information.
 * </pre>
 */
public final class Imprint extends
    GeneratedMessageLite<
        Imprint, Imprint.Builder> implements
    ImprintOrBuilder {
  private Imprint() {
    imprintParam_ = "";
    privacyParam_ = "";
  }
  public static final int IMPRINT_PAGE_ID_FIELD_NUMBER = 1;
  private int imprintPageId_;
  /**
   * <pre>
   * Id of the imprint page of the site. 0 if no imprint is available.
   * </pre>
   *
   * <code>int32 imprint_page_id = 1;</code>
   */
  @Override
  public int getImprintPageId() {
    return imprintPageId_;
  }
  /**
   * <pre>
   * Id of the imprint page of the site. 0 if no imprint is available.
   * </pre>
   *
   * <code>int32 imprint_page_id = 1;</code>
   */
  private void setImprintPageId(int value) {

    imprintPageId_ = value;
  }
  /**
   * <pre>
   * Id of the imprint page of the site. 0 if no imprint is available.
   * </pre>
   *
   * <code>int32 imprint_page_id = 1;</code>
   */
  private void clearImprintPageId() {

    imprintPageId_ = 0;
  }

  public static final int IMPRINT_PARAM_FIELD_NUMBER = 2;
  private String imprintParam_;
  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  @Override
  public String getImprintParam() {
    return imprintParam_;
  }
  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  @Override
  public ByteString
      getImprintParamBytes() {
    return ByteString.copyFromUtf8(imprintParam_);
  }
  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  private void setImprintParam(
      String value) {
    value.getClass();

    imprintParam_ = value;
  }
  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  private void clearImprintParam() {

    imprintParam_ = getDefaultInstance().getImprintParam();
  }
  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  private void setImprintParamBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    imprintParam_ = value.toStringUtf8();

  }

  public static final int PRIVACY_PAGE_ID_FIELD_NUMBER = 3;
  private int privacyPageId_;
  /**
   * <pre>
   * Id of the privacy page of the company. 0 for no privacy info.
   * </pre>
   *
   * <code>int32 privacy_page_id = 3;</code>
   */
  @Override
  public int getPrivacyPageId() {
    return privacyPageId_;
  }
  /**
   * <pre>
   * Id of the privacy page of the company. 0 for no privacy info.
   * </pre>
   *
   * <code>int32 privacy_page_id = 3;</code>
   */
  private void setPrivacyPageId(int value) {

    privacyPageId_ = value;
  }
  /**
   * <pre>
   * Id of the privacy page of the company. 0 for no privacy info.
   * </pre>
   *
   * <code>int32 privacy_page_id = 3;</code>
   */
  private void clearPrivacyPageId() {

    privacyPageId_ = 0;
  }

  public static final int PRIVACY_PARAM_FIELD_NUMBER = 4;
  private String privacyParam_;
  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  @Override
  public String getPrivacyParam() {
    return privacyParam_;
  }
  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  @Override
  public ByteString
      getPrivacyParamBytes() {
    return ByteString.copyFromUtf8(privacyParam_);
  }
  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  private void setPrivacyParam(
      String value) {
    value.getClass();

    privacyParam_ = value;
  }
  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  private void clearPrivacyParam() {

    privacyParam_ = getDefaultInstance().getPrivacyParam();
  }
  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  private void setPrivacyParamBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    privacyParam_ = value.toStringUtf8();

  }


  public static Imprint parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Imprint parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Imprint parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Imprint parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Imprint parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Imprint parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Imprint parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Imprint parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Imprint parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Imprint parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Imprint parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Imprint parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Imprint prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * Definition of the imprint and privacy information.
   * </pre>
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Imprint, Builder> implements
      ImprintOrBuilder {
    // Construct using com.Renrivo.android.slitte.Imprint.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * Id of the imprint page of the site. 0 if no imprint is available.
     * </pre>
     *
     * <code>int32 imprint_page_id = 1;</code>
     */
    @Override
    public int getImprintPageId() {
      return instance.getImprintPageId();
    }
    /**
     * <pre>
     * Id of the imprint page of the site. 0 if no imprint is available.
     * </pre>
     *
     * <code>int32 imprint_page_id = 1;</code>
     */
    public Builder setImprintPageId(int value) {
      copyOnWrite();
      instance.setImprintPageId(value);
      return this;
    }
    /**
     * <pre>
     * Id of the imprint page of the site. 0 if no imprint is available.
     * </pre>
     *
     * <code>int32 imprint_page_id = 1;</code>
     */
    public Builder clearImprintPageId() {
      copyOnWrite();
      instance.clearImprintPageId();
      return this;
    }

    /**
     * <pre>
     * Additional params of the imprint page.
     * </pre>
     *
     * <code>string imprint_param = 2;</code>
     */
    @Override
    public String getImprintParam() {
      return instance.getImprintParam();
    }
    /**
     * <pre>
     * Additional params of the imprint page.
     * </pre>
     *
     * <code>string imprint_param = 2;</code>
     */
    @Override
    public ByteString
        getImprintParamBytes() {
      return instance.getImprintParamBytes();
    }
    /**
     * <pre>
     * Additional params of the imprint page.
     * </pre>
     *
     * <code>string imprint_param = 2;</code>
     */
    public Builder setImprintParam(
        String value) {
      copyOnWrite();
      instance.setImprintParam(value);
      return this;
    }
    /**
     * <pre>
     * Additional params of the imprint page.
     * </pre>
     *
     * <code>string imprint_param = 2;</code>
     */
    public Builder clearImprintParam() {
      copyOnWrite();
      instance.clearImprintParam();
      return this;
    }
    /**
     * <pre>
     * Additional params of the imprint page.
     * </pre>
     *
     * <code>string imprint_param = 2;</code>
     */
    public Builder setImprintParamBytes(
        ByteString value) {
      copyOnWrite();
      instance.setImprintParamBytes(value);
      return this;
    }

    /**
     * <pre>
     * Id of the privacy page of the company. 0 for no privacy info.
     * </pre>
     *
     * <code>int32 privacy_page_id = 3;</code>
     */
    @Override
    public int getPrivacyPageId() {
      return instance.getPrivacyPageId();
    }
    /**
     * <pre>
     * Id of the privacy page of the company. 0 for no privacy info.
     * </pre>
     *
     * <code>int32 privacy_page_id = 3;</code>
     */
    public Builder setPrivacyPageId(int value) {
      copyOnWrite();
      instance.setPrivacyPageId(value);
      return this;
    }
    /**
     * <pre>
     * Id of the privacy page of the company. 0 for no privacy info.
     * </pre>
     *
     * <code>int32 privacy_page_id = 3;</code>
     */
    public Builder clearPrivacyPageId() {
      copyOnWrite();
      instance.clearPrivacyPageId();
      return this;
    }

    /**
     * <pre>
     * Additional params of the privacy page.
     * </pre>
     *
     * <code>string privacy_param = 4;</code>
     */
    @Override
    public String getPrivacyParam() {
      return instance.getPrivacyParam();
    }
    /**
     * <pre>
     * Additional params of the privacy page.
     * </pre>
     *
     * <code>string privacy_param = 4;</code>
     */
    @Override
    public ByteString
        getPrivacyParamBytes() {
      return instance.getPrivacyParamBytes();
    }
    /**
     * <pre>
     * Additional params of the privacy page.
     * </pre>
     *
     * <code>string privacy_param = 4;</code>
     */
    public Builder setPrivacyParam(
        String value) {
      copyOnWrite();
      instance.setPrivacyParam(value);
      return this;
    }
    /**
     * <pre>
     * Additional params of the privacy page.
     * </pre>
     *
     * <code>string privacy_param = 4;</code>
     */
    public Builder clearPrivacyParam() {
      copyOnWrite();
      instance.clearPrivacyParam();
      return this;
    }
    /**
     * <pre>
     * Additional params of the privacy page.
     * </pre>
     *
     * <code>string privacy_param = 4;</code>
     */
    public Builder setPrivacyParamBytes(
        ByteString value) {
      copyOnWrite();
      instance.setPrivacyParamBytes(value);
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
        return new Imprint();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "imprintPageId_",
            "imprintParam_",
            "privacyPageId_",
            "privacyParam_",
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0004\u0002" +
              "\u0208\u0003\u0004\u0004\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Imprint> parser = PARSER;
        if (parser == null) {
          synchronized (Imprint.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Imprint>(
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


  private static final Imprint DEFAULT_INSTANCE;
  static {
    Imprint defaultInstance = new Imprint();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
        Imprint.class, defaultInstance);
  }

  public static Imprint getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Imprint> PARSER;

  public static com.google.protobuf.Parser<Imprint> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
