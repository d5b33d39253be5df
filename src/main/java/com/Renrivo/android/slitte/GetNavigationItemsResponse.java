package com.Renrivo.android.slitte;

/**
 * Protobuf type {@code GetNavigationItemsResponse}
 */
public final class GetNavigationItemsResponse extends
        com.google.protobuf.GeneratedMessageLite<
            GetNavigationItemsResponse, GetNavigationItemsResponse.Builder> implements
        GetNavigationItemsResponseOrBuilder {
  private GetNavigationItemsResponse() {
    data_ = emptyProtobufList();
    defaultPageQueryParameters_ = com.google.protobuf.MapFieldLite.emptyMapField();
    davidWebAccesses_ = emptyProtobufList();
  }
  public static final int DATA_FIELD_NUMBER = 1;
  private com.google.protobuf.Internal.ProtobufList<NavigationItem> data_;
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  @java.lang.Override
  public java.util.List<NavigationItem> getDataList() {
    return data_;
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  public java.util.List<? extends NavigationItemOrBuilder>
      getDataOrBuilderList() {
    return data_;
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  @java.lang.Override
  public int getDataCount() {
    return data_.size();
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  @java.lang.Override
  public NavigationItem getData(int index) {
    return data_.get(index);
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  public NavigationItemOrBuilder getDataOrBuilder(
      int index) {
    return data_.get(index);
  }
  private void ensureDataIsMutable() {
    com.google.protobuf.Internal.ProtobufList<NavigationItem> tmp = data_;
    if (!tmp.isModifiable()) {
      data_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  private void setData(
      int index, NavigationItem value) {
    value.getClass();  // minimal test with explicit getClass
    ensureDataIsMutable();
    data_.set(index, value);
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  private void addData(NavigationItem value) {
    value.getClass();  // minimal test with explicit getClass
    ensureDataIsMutable();
    data_.add(value);
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  private void addData(
      int index, NavigationItem value) {
    value.getClass();  // minimal test with explicit getClass
    ensureDataIsMutable();
    data_.add(index, value);
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  private void addAllData(
      Iterable<? extends NavigationItem> values) {
    ensureDataIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, data_);
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  private void clearData() {
    data_ = emptyProtobufList();
  }
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  private void removeData(int index) {
    ensureDataIsMutable();
    data_.remove(index);
  }

  public static final int ERROR_FIELD_NUMBER = 2;
  private RpcError error_;
  /**
   * <code>RpcError error = 2;</code>
   */
  @java.lang.Override
  public boolean hasError() {
    return error_ != null;
  }
  /**
   * <code>RpcError error = 2;</code>
   */
  @java.lang.Override
  public RpcError getError() {
    return error_ == null ? RpcError.getDefaultInstance() : error_;
  }
  /**
   * <code>RpcError error = 2;</code>
   */
  private void setError(RpcError value) {
    value.getClass();  // minimal test with explicit getClass
    error_ = value;

    }
  /**
   * <code>RpcError error = 2;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeError(RpcError value) {
    value.getClass();  // minimal test with explicit getClass
    if (error_ != null &&
        error_ != RpcError.getDefaultInstance()) {
      error_ =
        RpcError.newBuilder(error_).mergeFrom(value).buildPartial();
    } else {
      error_ = value;

    }
  }
  /**
   * <code>RpcError error = 2;</code>
   */
  private void clearError() {  error_ = null;

  }

  public static final int DEFAULT_PAGE_QUERY_PARAMETERS_FIELD_NUMBER = 3;
  private static final class DefaultPageQueryParametersDefaultEntryHolder {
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
      String, String> defaultPageQueryParameters_;
  private com.google.protobuf.MapFieldLite<String, String>
  internalGetDefaultPageQueryParameters() {
    return defaultPageQueryParameters_;
  }
  private com.google.protobuf.MapFieldLite<String, String>
  internalGetMutableDefaultPageQueryParameters() {
    if (!defaultPageQueryParameters_.isMutable()) {
      defaultPageQueryParameters_ = defaultPageQueryParameters_.mutableCopy();
     }
    return defaultPageQueryParameters_;
  }
  @java.lang.Override

  public int getDefaultPageQueryParametersCount() {
    return internalGetDefaultPageQueryParameters().size();
  }
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  @java.lang.Override

  public boolean containsDefaultPageQueryParameters(
      String key) {
    key.getClass();
    return internalGetDefaultPageQueryParameters().containsKey(key);
  }
  /**
   * Use {@link #getDefaultPageQueryParametersMap()} instead.
   */
  @java.lang.Override
  @Deprecated
  public java.util.Map<String, String> getDefaultPageQueryParameters() {
    return getDefaultPageQueryParametersMap();
  }
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  @java.lang.Override

  public java.util.Map<String, String> getDefaultPageQueryParametersMap() {
    return java.util.Collections.unmodifiableMap(
        internalGetDefaultPageQueryParameters());
  }
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  @java.lang.Override

  public String getDefaultPageQueryParametersOrDefault(
      String key,
      String defaultValue) {
    key.getClass();
    java.util.Map<String, String> map =
        internalGetDefaultPageQueryParameters();
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  @java.lang.Override

  public String getDefaultPageQueryParametersOrThrow(
      String key) {
    key.getClass();
    java.util.Map<String, String> map =
        internalGetDefaultPageQueryParameters();
    if (!map.containsKey(key)) {
      throw new java.lang.IllegalArgumentException();
    }
    return map.get(key);
  }

  private java.util.Map<String, String>
  getMutableDefaultPageQueryParametersMap() {
    return internalGetMutableDefaultPageQueryParameters();
  }

  public static final int DAVID_WEB_ACCESSES_FIELD_NUMBER = 10;
  private com.google.protobuf.Internal.ProtobufList<DavidWebAccess> davidWebAccesses_;
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  @java.lang.Override
  public java.util.List<DavidWebAccess> getDavidWebAccessesList() {
    return davidWebAccesses_;
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  public java.util.List<? extends DavidWebAccessOrBuilder>
      getDavidWebAccessesOrBuilderList() {
    return davidWebAccesses_;
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  @java.lang.Override
  public int getDavidWebAccessesCount() {
    return davidWebAccesses_.size();
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  @java.lang.Override
  public DavidWebAccess getDavidWebAccesses(int index) {
    return davidWebAccesses_.get(index);
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  public DavidWebAccessOrBuilder getDavidWebAccessesOrBuilder(
      int index) {
    return davidWebAccesses_.get(index);
  }
  private void ensureDavidWebAccessesIsMutable() {
    com.google.protobuf.Internal.ProtobufList<DavidWebAccess> tmp = davidWebAccesses_;
    if (!tmp.isModifiable()) {
      davidWebAccesses_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  private void setDavidWebAccesses(
      int index, DavidWebAccess value) {
    value.getClass();  // minimal test with explicit getClass
    ensureDavidWebAccessesIsMutable();
    davidWebAccesses_.set(index, value);
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  private void addDavidWebAccesses(DavidWebAccess value) {
    value.getClass();  // minimal test with explicit getClass
    ensureDavidWebAccessesIsMutable();
    davidWebAccesses_.add(value);
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  private void addDavidWebAccesses(
      int index, DavidWebAccess value) {
    value.getClass();  // minimal test with explicit getClass
    ensureDavidWebAccessesIsMutable();
    davidWebAccesses_.add(index, value);
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  private void addAllDavidWebAccesses(
      Iterable<? extends DavidWebAccess> values) {
    ensureDavidWebAccessesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, davidWebAccesses_);
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  private void clearDavidWebAccesses() {
    davidWebAccesses_ = emptyProtobufList();
  }
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  private void removeDavidWebAccesses(int index) {
    ensureDavidWebAccessesIsMutable();
    davidWebAccesses_.remove(index);
  }

  public static GetNavigationItemsResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static GetNavigationItemsResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static GetNavigationItemsResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static GetNavigationItemsResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static GetNavigationItemsResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static GetNavigationItemsResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static GetNavigationItemsResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static GetNavigationItemsResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static GetNavigationItemsResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static GetNavigationItemsResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static GetNavigationItemsResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static GetNavigationItemsResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(GetNavigationItemsResponse prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code GetNavigationItemsResponse}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        GetNavigationItemsResponse, Builder> implements
      GetNavigationItemsResponseOrBuilder {
    // Construct using com.Renrivo.android.slitte.GetNavigationItemsResponse.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    @java.lang.Override
    public java.util.List<NavigationItem> getDataList() {
      return java.util.Collections.unmodifiableList(
          instance.getDataList());
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    @java.lang.Override
    public int getDataCount() {
      return instance.getDataCount();
    }/**
     * <code>repeated NavigationItem data = 1;</code>
     */
    @java.lang.Override
    public NavigationItem getData(int index) {
      return instance.getData(index);
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder setData(
        int index, NavigationItem value) {
      copyOnWrite();
      instance.setData(index, value);
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder setData(
        int index, NavigationItem.Builder builderForValue) {
      copyOnWrite();
      instance.setData(index,
          builderForValue.build());
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder addData(NavigationItem value) {
      copyOnWrite();
      instance.addData(value);
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder addData(
        int index, NavigationItem value) {
      copyOnWrite();
      instance.addData(index, value);
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder addData(
        NavigationItem.Builder builderForValue) {
      copyOnWrite();
      instance.addData(builderForValue.build());
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder addData(
        int index, NavigationItem.Builder builderForValue) {
      copyOnWrite();
      instance.addData(index,
          builderForValue.build());
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder addAllData(
        Iterable<? extends NavigationItem> values) {
      copyOnWrite();
      instance.addAllData(values);
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder clearData() {
      copyOnWrite();
      instance.clearData();
      return this;
    }
    /**
     * <code>repeated NavigationItem data = 1;</code>
     */
    public Builder removeData(int index) {
      copyOnWrite();
      instance.removeData(index);
      return this;
    }

    /**
     * <code>RpcError error = 2;</code>
     */
    @java.lang.Override
    public boolean hasError() {
      return instance.hasError();
    }
    /**
     * <code>RpcError error = 2;</code>
     */
    @java.lang.Override
    public RpcError getError() {
      return instance.getError();
    }
    /**
     * <code>RpcError error = 2;</code>
     */
    public Builder setError(RpcError value) {
      copyOnWrite();
      instance.setError(value);
      return this;
    }
    /**
     * <code>RpcError error = 2;</code>
     */
    public Builder setError(
        RpcError.Builder builderForValue) {
      copyOnWrite();
      instance.setError(builderForValue.build());
      return this;
    }
    /**
     * <code>RpcError error = 2;</code>
     */
    public Builder mergeError(RpcError value) {
      copyOnWrite();
      instance.mergeError(value);
      return this;
    }
    /**
     * <code>RpcError error = 2;</code>
     */
    public Builder clearError() {  copyOnWrite();
      instance.clearError();
      return this;
    }


    /**
     * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
     */
    @java.lang.Override
    public int getDefaultPageQueryParametersCount() {
      return instance.getDefaultPageQueryParametersMap().size();
    }
    /**
     * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
     */

    @java.lang.Override
    public boolean containsDefaultPageQueryParameters(
        String key) {
      key.getClass();
      return instance.getDefaultPageQueryParametersMap().containsKey(key);
    }

    public Builder clearDefaultPageQueryParameters() {
      copyOnWrite();
      instance.getMutableDefaultPageQueryParametersMap().clear();
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
     */

    public Builder removeDefaultPageQueryParameters(
        String key) {
      key.getClass();
      copyOnWrite();
      instance.getMutableDefaultPageQueryParametersMap().remove(key);
      return this;
    }
    /**
     * Use {@link #getDefaultPageQueryParametersMap()} instead.
     */
    @java.lang.Override
    @Deprecated
    public java.util.Map<String, String> getDefaultPageQueryParameters() {
      return getDefaultPageQueryParametersMap();
    }
    /**
     * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
     */
    @java.lang.Override
    public java.util.Map<String, String> getDefaultPageQueryParametersMap() {
      return java.util.Collections.unmodifiableMap(
          instance.getDefaultPageQueryParametersMap());
    }
    /**
     * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
     */

    @java.lang.Override
    public String getDefaultPageQueryParametersOrDefault(
        String key,
        String defaultValue) {
      key.getClass();
      java.util.Map<String, String> map =
          instance.getDefaultPageQueryParametersMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
     */

    @java.lang.Override
    public String getDefaultPageQueryParametersOrThrow(
        String key) {
      key.getClass();
      java.util.Map<String, String> map =
          instance.getDefaultPageQueryParametersMap();
      if (!map.containsKey(key)) {
        throw new java.lang.IllegalArgumentException();
      }
      return map.get(key);
    }

    public Builder putDefaultPageQueryParameters(
        String key,
        String value) {
      key.getClass();
      value.getClass();
      copyOnWrite();
      instance.getMutableDefaultPageQueryParametersMap()
          .put(key, value);
      return this;
    }

    public Builder putAllDefaultPageQueryParameters(
        java.util.Map<String, String> values) {
      copyOnWrite();
      instance.getMutableDefaultPageQueryParametersMap()
          .putAll(values);
      return this;
    }


    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    @java.lang.Override
    public java.util.List<DavidWebAccess> getDavidWebAccessesList() {
      return java.util.Collections.unmodifiableList(
          instance.getDavidWebAccessesList());
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    @java.lang.Override
    public int getDavidWebAccessesCount() {
      return instance.getDavidWebAccessesCount();
    }/**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    @java.lang.Override
    public DavidWebAccess getDavidWebAccesses(int index) {
      return instance.getDavidWebAccesses(index);
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder setDavidWebAccesses(
        int index, DavidWebAccess value) {
      copyOnWrite();
      instance.setDavidWebAccesses(index, value);
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder setDavidWebAccesses(
        int index, DavidWebAccess.Builder builderForValue) {
      copyOnWrite();
      instance.setDavidWebAccesses(index,
          builderForValue.build());
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder addDavidWebAccesses(DavidWebAccess value) {
      copyOnWrite();
      instance.addDavidWebAccesses(value);
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder addDavidWebAccesses(
        int index, DavidWebAccess value) {
      copyOnWrite();
      instance.addDavidWebAccesses(index, value);
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder addDavidWebAccesses(
        DavidWebAccess.Builder builderForValue) {
      copyOnWrite();
      instance.addDavidWebAccesses(builderForValue.build());
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder addDavidWebAccesses(
        int index, DavidWebAccess.Builder builderForValue) {
      copyOnWrite();
      instance.addDavidWebAccesses(index,
          builderForValue.build());
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder addAllDavidWebAccesses(
        Iterable<? extends DavidWebAccess> values) {
      copyOnWrite();
      instance.addAllDavidWebAccesses(values);
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder clearDavidWebAccesses() {
      copyOnWrite();
      instance.clearDavidWebAccesses();
      return this;
    }
    /**
     * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
     */
    public Builder removeDavidWebAccesses(int index) {
      copyOnWrite();
      instance.removeDavidWebAccesses(index);
      return this;
    }
  }
  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new GetNavigationItemsResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "data_",
            NavigationItem.class,
            "error_",
            "defaultPageQueryParameters_",
            DefaultPageQueryParametersDefaultEntryHolder.defaultEntry,
            "davidWebAccesses_",
            DavidWebAccess.class,
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\n\u0004\u0001\u0002\u0000\u0001\u001b\u0002\t\u00032\n" +
              "\u001b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<GetNavigationItemsResponse> parser = PARSER;
        if (parser == null) {
          synchronized (GetNavigationItemsResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<GetNavigationItemsResponse>(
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


  private static final GetNavigationItemsResponse DEFAULT_INSTANCE;
  static {
    GetNavigationItemsResponse defaultInstance = new GetNavigationItemsResponse();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      GetNavigationItemsResponse.class, defaultInstance);
  }

  public static GetNavigationItemsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<GetNavigationItemsResponse> PARSER;

  public static com.google.protobuf.Parser<GetNavigationItemsResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
