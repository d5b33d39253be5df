package com.Renrivo.android.slitte;

/**
 * Read-only view implemented by both the message and its Builder, so code can read fields from
 * either. getError never returns null; use hasError to tell an unset error from an empty one. In
 * both implementations, map lookups throw NullPointerException on a null key, and
 * getDefaultPageQueryParametersOrThrow throws IllegalArgumentException for an absent key.
 */
public interface GetNavigationItemsResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  java.util.List<NavigationItem> 
      getDataList();
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  NavigationItem getData(int index);
  /**
   * <code>repeated NavigationItem data = 1;</code>
   */
  int getDataCount();

  /**
   * <code>RpcError error = 2;</code>
   */
  boolean hasError();
  /**
   * <code>RpcError error = 2;</code>
   */
  RpcError getError();

  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  int getDefaultPageQueryParametersCount();
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  boolean containsDefaultPageQueryParameters(
      String key);
  /**
   * Use {@link #getDefaultPageQueryParametersMap()} instead.
   */
  @Deprecated
  java.util.Map<String, String>
  getDefaultPageQueryParameters();
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */
  java.util.Map<String, String>
  getDefaultPageQueryParametersMap();
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */

  String getDefaultPageQueryParametersOrDefault(
      String key,
      String defaultValue);
  /**
   * <code>map&lt;string, string&gt; default_page_query_parameters = 3;</code>
   */

  String getDefaultPageQueryParametersOrThrow(
      String key);

  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  java.util.List<DavidWebAccess> 
      getDavidWebAccessesList();
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  DavidWebAccess getDavidWebAccesses(int index);
  /**
   * <code>repeated DavidWebAccess david_web_accesses = 10;</code>
   */
  int getDavidWebAccessesCount();
}
