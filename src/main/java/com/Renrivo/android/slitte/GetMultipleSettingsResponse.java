package com.Renrivo.android.slitte;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public  final class GetMultipleSettingsResponse extends
        GeneratedMessageLite<
                GetMultipleSettingsResponse, GetMultipleSettingsResponse.Builder> implements
        GetMultipleSettingsResponseOrBuilder {
  private GetMultipleSettingsResponse() {
    data_ = emptyProtobufList();
  }
  public static final int DATA_FIELD_NUMBER = 1;
  private Internal.ProtobufList<SiteSettingsWithMeta> data_;
  @Override
  public List<SiteSettingsWithMeta> getDataList() {
    return data_;
  }
  public List<? extends SiteSettingsWithMetaOrBuilder>
      getDataOrBuilderList() {
    return data_;
  }
  @Override
  public int getDataCount() {
    return data_.size();
  }
  @Override
  public SiteSettingsWithMeta getData(int index) {
    return data_.get(index);
  }
  public SiteSettingsWithMetaOrBuilder getDataOrBuilder(
      int index) {
    return data_.get(index);
  }
  private void ensureDataIsMutable() {
    Internal.ProtobufList<SiteSettingsWithMeta> tmp = data_;
    if (!tmp.isModifiable()) {
      data_ =
          GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setData(
      int index, SiteSettingsWithMeta value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureDataIsMutable();
    data_.set(index, value);
  }
  private void addData(SiteSettingsWithMeta value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureDataIsMutable();
    data_.add(value);
  }
  private void addData(
      int index, SiteSettingsWithMeta value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureDataIsMutable();
    data_.add(index, value);
  }
  private void addAllData(
      Iterable<? extends SiteSettingsWithMeta> values) {
    ensureDataIsMutable();
    AbstractMessageLite.addAll(
        values, data_);
  }
  private void clearData() {
    data_ = emptyProtobufList();
  }
  private void removeData(int index) {
    ensureDataIsMutable();
    data_.remove(index);
  }

  public static final int ERROR_FIELD_NUMBER = 2;
  private RpcError error_;
  @Override
  public boolean hasError() {
    return error_ != null;
  }
  @Override
  public RpcError getError() {
    return error_ == null ? RpcError.getDefaultInstance() : error_;
  }
  private void setError(RpcError value) {
    if (value == null) {
      throw new NullPointerException();
    }
    error_ = value;
  }
  private void mergeError(RpcError value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (error_ != null &&
        error_ != RpcError.getDefaultInstance()) {
      error_ =
          RpcError.newBuilder(error_).mergeFrom(value).buildPartial();
    } else {
      error_ = value;
    }
  }
  private void clearError() {  error_ = null;
  }
  public static GetMultipleSettingsResponse parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static GetMultipleSettingsResponse parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static GetMultipleSettingsResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static GetMultipleSettingsResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static GetMultipleSettingsResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static GetMultipleSettingsResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static GetMultipleSettingsResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static GetMultipleSettingsResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static GetMultipleSettingsResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static GetMultipleSettingsResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static GetMultipleSettingsResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static GetMultipleSettingsResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(GetMultipleSettingsResponse prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        GetMultipleSettingsResponse, Builder> implements
      GetMultipleSettingsResponseOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @Override
    public List<SiteSettingsWithMeta> getDataList() {
      return Collections.unmodifiableList(
          ((GetMultipleSettingsResponse) instance).getDataList());
    }
    @Override
    public int getDataCount() {
      return instance.getDataCount();
    }
    @Override
    public SiteSettingsWithMeta getData(int index) {
      return instance.getData(index);
    }
    public Builder setData(
        int index, SiteSettingsWithMeta value) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).setData(index, value);
      return this;
    }
    public Builder setData(
        int index, SiteSettingsWithMeta.Builder builderForValue) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).setData(index,
          builderForValue.build());
      return this;
    }
    public Builder addData(SiteSettingsWithMeta value) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).addData(value);
      return this;
    }
    public Builder addData(
        int index, SiteSettingsWithMeta value) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).addData(index, value);
      return this;
    }
    public Builder addData(
        SiteSettingsWithMeta.Builder builderForValue) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).addData(builderForValue.build());
      return this;
    }
    public Builder addData(
        int index, SiteSettingsWithMeta.Builder builderForValue) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).addData(index,
          builderForValue.build());
      return this;
    }
    public Builder addAllData(
        Iterable<? extends SiteSettingsWithMeta> values) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).addAllData(values);
      return this;
    }
    public Builder clearData() {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).clearData();
      return this;
    }
    public Builder removeData(int index) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).removeData(index);
      return this;
    }

    @Override
    public boolean hasError() {
      return instance.hasError();
    }
    @Override
    public RpcError getError() {
      return instance.getError();
    }
    public Builder setError(RpcError value) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).setError(value);
      return this;
    }
    public Builder setError(
        RpcError.Builder builderForValue) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).setError(builderForValue.build());
      return this;
    }
    public Builder mergeError(RpcError value) {
      copyOnWrite();
      ((GetMultipleSettingsResponse) instance).mergeError(value);
      return this;
    }
    public Builder clearError() {  copyOnWrite();
      ((GetMultipleSettingsResponse) instance).clearError();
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
        return new GetMultipleSettingsResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "data_",
            SiteSettingsWithMeta.class,
            "error_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u001b\u0002\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<GetMultipleSettingsResponse> parser = PARSER;
        if (parser == null) {
          synchronized (GetMultipleSettingsResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<GetMultipleSettingsResponse>(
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


  private static final GetMultipleSettingsResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new GetMultipleSettingsResponse();
    GeneratedMessageLite.registerDefaultInstance(GetMultipleSettingsResponse.class, DEFAULT_INSTANCE);
  }

  public static GetMultipleSettingsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<GetMultipleSettingsResponse> PARSER;

  public static Parser<GetMultipleSettingsResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
