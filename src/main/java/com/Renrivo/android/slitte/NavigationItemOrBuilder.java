package com.Renrivo.android.slitte;

/**
 * This is the read-only view of a NavigationItem. Each string map has the same set of count,
 * contains, map, default and throwing getters.
 */
public interface NavigationItemOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * @return The id.
   */
  int getId();

  /**
   * @return The identifier.
   */
  java.lang.String getIdentifier();
  /**
   * @return The bytes for identifier.
   */
  com.google.protobuf.ByteString
      getIdentifierBytes();

  /**
   * @return The source.
   */
  java.lang.String getSource();
  /**
   * @return The bytes for source.
   */
  com.google.protobuf.ByteString
      getSourceBytes();

  int getMenuNamesCount();
  boolean containsMenuNames(
      java.lang.String key);
  /**
   * Deprecated counterpart of getMenuNamesMap.
   */
  @java.lang.Deprecated
  java.util.Map<java.lang.String, java.lang.String>
  getMenuNames();
  java.util.Map<java.lang.String, java.lang.String>
  getMenuNamesMap();
  /* nullable */
java.lang.String getMenuNamesOrDefault(
      java.lang.String key,
      /* nullable */
java.lang.String defaultValue);
  /**
   * Unlike getMenuNamesOrDefault, this throws when the key is absent instead of returning a
   * fallback.
   */
  java.lang.String getMenuNamesOrThrow(
      java.lang.String key);

  int getShowNamesCount();
  boolean containsShowNames(
      java.lang.String key);
  @java.lang.Deprecated
  java.util.Map<java.lang.String, java.lang.String>
  getShowNames();
  java.util.Map<java.lang.String, java.lang.String>
  getShowNamesMap();
  /* nullable */
java.lang.String getShowNamesOrDefault(
      java.lang.String key,
      /* nullable */
java.lang.String defaultValue);
  /**
   * This throws for a missing key. Use getShowNamesOrDefault when absence is expected.
   */
  java.lang.String getShowNamesOrThrow(
      java.lang.String key);

  /**
   * @return The enum numeric value on the wire for type.
   */
  int getTypeValue();
  /**
   * @return The type.
   */
  NavigationItem.NavigationItemType getType();

  /**
   * @return Whether the icon field is set.
   */
  boolean hasIcon();
  /**
   * @return The icon.
   */
  Icon getIcon();

  int getQueryParametersCount();
  boolean containsQueryParameters(
      java.lang.String key);
  @java.lang.Deprecated
  java.util.Map<java.lang.String, java.lang.String>
  getQueryParameters();
  java.util.Map<java.lang.String, java.lang.String>
  getQueryParametersMap();
  /* nullable */
java.lang.String getQueryParametersOrDefault(
      java.lang.String key,
      /* nullable */
java.lang.String defaultValue);
  /**
   * This throws for a missing key. Use containsQueryParameters or the OrDefault form to avoid the
   * exception.
   */
  java.lang.String getQueryParametersOrThrow(
      java.lang.String key);

  /**
   * @return The isHidden.
   */
  boolean getIsHidden();

  /**
   * Children are NavigationItem values themselves, so items nest into a tree of any depth.
   */
  java.util.List<NavigationItem> 
      getChildrenList();
  /**
   * The index must lie in 0..getChildrenCount()-1.
   */
  NavigationItem getChildren(int index);
  int getChildrenCount();
}
