package com.Renrivo.android.slitte;

/**
 * Each constant carries its wire number. forNumber is the only way back from a wire number to a
 * constant.
 */
public enum MenuDisplayMode
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>MENU_DISPLAY_MODE_UNSPECIFIED = 0;</code>
   */
  MENU_DISPLAY_MODE_UNSPECIFIED(0),
  /**
   * <code>MENU_DISPLAY_MODE_ACCORDION = 1;</code>
   */
  MENU_DISPLAY_MODE_ACCORDION(1),
  /**
   * <code>MENU_DISPLAY_MODE_GROUP_BLOCK = 2;</code>
   */
  MENU_DISPLAY_MODE_GROUP_BLOCK(2),
  /**
   * UNRECOGNIZED holds -1, which forNumber never returns. It stands for any wire number outside
   * 0..2 and has no number of its own.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>MENU_DISPLAY_MODE_UNSPECIFIED = 0;</code>
   */
  public static final int MENU_DISPLAY_MODE_UNSPECIFIED_VALUE = 0;
  /**
   * <code>MENU_DISPLAY_MODE_ACCORDION = 1;</code>
   */
  public static final int MENU_DISPLAY_MODE_ACCORDION_VALUE = 1;
  /**
   * <code>MENU_DISPLAY_MODE_GROUP_BLOCK = 2;</code>
   */
  public static final int MENU_DISPLAY_MODE_GROUP_BLOCK_VALUE = 2;


  @java.lang.Override
  public final int getNumber() {
    // This throws for UNRECOGNIZED, so check for that constant before writing a mode back out.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static MenuDisplayMode valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static MenuDisplayMode forNumber(int value) {
    switch (value) {
      case 0: return MENU_DISPLAY_MODE_UNSPECIFIED;
      case 1: return MENU_DISPLAY_MODE_ACCORDION;
      case 2: return MENU_DISPLAY_MODE_GROUP_BLOCK;
      // Any number other than 0, 1 or 2 gives null, not UNRECOGNIZED. For example, forNumber(3)
      // and forNumber(-1) are both null.
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<MenuDisplayMode>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final com.google.protobuf.Internal.EnumLiteMap<
      MenuDisplayMode> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<MenuDisplayMode>() {
          @java.lang.Override
          public MenuDisplayMode findValueByNumber(int number) {
            return MenuDisplayMode.forNumber(number);
          }
        };

  public static com.google.protobuf.Internal.EnumVerifier 
      internalGetVerifier() {
    return MenuDisplayModeVerifier.INSTANCE;
  }

  private static final class MenuDisplayModeVerifier implements 
       com.google.protobuf.Internal.EnumVerifier { 
          static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new MenuDisplayModeVerifier();
          @java.lang.Override
          public boolean isInRange(int number) {
            // A number is in range exactly when forNumber maps it, so only 0, 1 and 2 pass.
            return MenuDisplayMode.forNumber(number) != null;
          }
        };

  private final int value;

  private MenuDisplayMode(int value) {
    this.value = value;
  }
}
