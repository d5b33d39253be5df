package com.Renrivo.android.slitte;

/**
 * This is the read-only view of a Page. Repeated integer fields come as a boxed list, a count and
 * an indexed primitive getter.
 */
public interface PageOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * @return The id.
     */
    int getId();

    /**
     * @return The url.
     */
    java.lang.String getUrl();

    /**
     * @return The bytes for url.
     */
    com.google.protobuf.ByteString
    getUrlBytes();

    /**
     * @return A list containing the uacGroups.
     */
    java.util.List<java.lang.Integer> getUacGroupsList();

    /**
     * @return The count of uacGroups.
     */
    int getUacGroupsCount();

    /**
     * @param index The index of the element to return.
     * @return The uacGroups at the given index.
     */
    int getUacGroups(int index);

    /**
     * @return A list containing the uacDenyGroups.
     */
    java.util.List<java.lang.Integer> getUacDenyGroupsList();

    /**
     * @return The count of uacDenyGroups.
     */
    int getUacDenyGroupsCount();

    /**
     * @param index The index of the element to return.
     * @return The uacDenyGroups at the given index.
     */
    int getUacDenyGroups(int index);

    /**
     * Number of entries in the showNames string map.
     */
    int getShowNamesCount();

    boolean containsShowNames(
            java.lang.String key);

    /**
     * Deprecated counterpart of getShowNamesMap.
     */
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
     * This throws when the key is absent. getShowNamesOrDefault returns the given fallback
     * instead.
     */
    java.lang.String getShowNamesOrThrow(
            java.lang.String key);

    /**
     * @return The sortId.
     */
    int getSortId();

    /**
     * @return The parentId.
     */
    int getParentId();

    /**
     * @return The enum numeric value on the wire for displayMode.
     */
    int getDisplayModeValue();

    /**
     * @return The displayMode.
     */
    PageDisplayMode getDisplayMode();

    /**
     * @return The enum numeric value on the wire for menuDisplayMode.
     */
    int getMenuDisplayModeValue();

    /**
     * @return The menuDisplayMode.
     */
    MenuDisplayMode getMenuDisplayMode();

    /**
     * @return The isHiddenFromMenu.
     */
    boolean getIsHiddenFromMenu();

    /**
     * Children are Page values, so pages form a tree. getParentId and getSortId describe the
     * placement of each page.
     */
    java.util.List<Page>
    getChildrenList();

    /**
     * The index must lie in 0..getChildrenCount()-1.
     */
    Page getChildren(int index);

    int getChildrenCount();

    /**
     * @return Whether the icon field is set.
     */
    boolean hasIcon();

    /**
     * @return The icon.
     */
    Icon getIcon();

    /**
     * @return The bundleUrl.
     */
    java.lang.String getBundleUrl();

    /**
     * @return The bytes for bundleUrl.
     */
    com.google.protobuf.ByteString
    getBundleUrlBytes();

    /**
     * @return The embeddedSiteId.
     */
    java.lang.String getEmbeddedSiteId();

    /**
     * @return The bytes for embeddedSiteId.
     */
    com.google.protobuf.ByteString
    getEmbeddedSiteIdBytes();

    /**
     * @return The customUrl.
     */
    java.lang.String getCustomUrl();

    /**
     * @return The bytes for customUrl.
     */
    com.google.protobuf.ByteString
    getCustomUrlBytes();

    /**
     * @return The enum numeric value on the wire for specialType.
     */
    int getSpecialTypeValue();

    /**
     * @return The specialType.
     */
    SpecialPageType getSpecialType();

    /**
     * @return The ignoreComingSoon.
     */
    boolean getIgnoreComingSoon();

    /**
     * @return The minAge.
     */
    int getMinAge();

    /**
     * @return The isLoginRequired.
     */
    boolean getIsLoginRequired();

    /**
     * @return The showInApp.
     */
    boolean getShowInApp();

    /**
     * @return The showOnMobileBrowser.
     */
    boolean getShowOnMobileBrowser();

    /**
     * @return The showOnDesktop.
     */
    boolean getShowOnDesktop();

    /**
     * @return Whether the fallbackPage field is set.
     */
    boolean hasFallbackPage();

    /**
     * @return The fallbackPage.
     */
    Page getFallbackPage();

    /**
     * The list holds boxed Integer values, while getManagerUacGroups(index) returns the primitive
     * int at one position.
     */
    java.util.List<java.lang.Integer> getManagerUacGroupsList();

    /**
     * @return The count of managerUacGroups.
     */
    int getManagerUacGroupsCount();

    /**
     * @param index The index of the element to return.
     * @return The managerUacGroups at the given index.
     */
    int getManagerUacGroups(int index);

    /**
     * @return The enum numeric value on the wire for clientTokenType.
     */
    int getClientTokenTypeValue();

    /**
     * @return The clientTokenType.
     */
    TokenType getClientTokenType();

    /**
     * @return The useChatHead.
     */
    boolean getUseChatHead();

    /**
     * @return The basePageId.
     */
    int getBasePageId();

    /**
     * @return The removeLocationBarHeight.
     */
    boolean getRemoveLocationBarHeight();

    /**
     * @return The postAccessToken.
     */
    boolean getPostAccessToken();

    /**
     * @return The enum numeric value on the wire for contentType.
     */
    int getContentTypeValue();

    /**
     * @return The contentType.
     */
    PageContentType getContentType();
}
