package com.Renrivo.android.slitte;

/**
 * This maps page display modes to wire numbers 0..6. UNRECOGNIZED holds -1 and has no wire number.
 */
public enum PageDisplayMode
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>PAGE_DISPLAY_MODE_UNSPECIFIED = 0;</code>
   */
  PAGE_DISPLAY_MODE_UNSPECIFIED(0),
  /**
   * <code>PAGE_DISPLAY_MODE_EXTERNAL = 1;</code>
   */
  PAGE_DISPLAY_MODE_EXTERNAL(1),
  /**
   * <code>PAGE_DISPLAY_MODE_FULLSCREEN = 2;</code>
   */
  PAGE_DISPLAY_MODE_FULLSCREEN(2),
  /**
   * <code>PAGE_DISPLAY_MODE_EXCLUSIVE = 3;</code>
   */
  PAGE_DISPLAY_MODE_EXCLUSIVE(3),
  /**
   * <code>PAGE_DISPLAY_MODE_OVERLAY = 4;</code>
   */
  PAGE_DISPLAY_MODE_OVERLAY(4),
  /**
   * <code>PAGE_DISPLAY_MODE_WIDE = 5;</code>
   */
  PAGE_DISPLAY_MODE_WIDE(5),
  /**
   * <code>PAGE_DISPLAY_MODE_FULLSCREEN_WITH_BACKGROUND = 6;</code>
   */
  PAGE_DISPLAY_MODE_FULLSCREEN_WITH_BACKGROUND(6),
  /**
   * UNRECOGNIZED stands for a received number outside 0..6. forNumber never produces it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>PAGE_DISPLAY_MODE_UNSPECIFIED = 0;</code>
   */
  public static final int PAGE_DISPLAY_MODE_UNSPECIFIED_VALUE = 0;
  /**
   * <code>PAGE_DISPLAY_MODE_EXTERNAL = 1;</code>
   */
  public static final int PAGE_DISPLAY_MODE_EXTERNAL_VALUE = 1;
  /**
   * <code>PAGE_DISPLAY_MODE_FULLSCREEN = 2;</code>
   */
  public static final int PAGE_DISPLAY_MODE_FULLSCREEN_VALUE = 2;
  /**
   * <code>PAGE_DISPLAY_MODE_EXCLUSIVE = 3;</code>
   */
  public static final int PAGE_DISPLAY_MODE_EXCLUSIVE_VALUE = 3;
  /**
   * <code>PAGE_DISPLAY_MODE_OVERLAY = 4;</code>
   */
  public static final int PAGE_DISPLAY_MODE_OVERLAY_VALUE = 4;
  /**
   * <code>PAGE_DISPLAY_MODE_WIDE = 5;</code>
   */
  public static final int PAGE_DISPLAY_MODE_WIDE_VALUE = 5;
  /**
   * <code>PAGE_DISPLAY_MODE_FULLSCREEN_WITH_BACKGROUND = 6;</code>
   */
  public static final int PAGE_DISPLAY_MODE_FULLSCREEN_WITH_BACKGROUND_VALUE = 6;


  @java.lang.Override
  public final int getNumber() {
    // Calling getNumber on UNRECOGNIZED throws, so a mode read from unknown input cannot be
    // written back unchanged through this method.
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
  public static PageDisplayMode valueOf(int value) {
    // This delegates to forNumber, so it returns null for unmapped numbers.
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static PageDisplayMode forNumber(int value) {
    switch (value) {
      case 0: return PAGE_DISPLAY_MODE_UNSPECIFIED;
      case 1: return PAGE_DISPLAY_MODE_EXTERNAL;
      case 2: return PAGE_DISPLAY_MODE_FULLSCREEN;
      case 3: return PAGE_DISPLAY_MODE_EXCLUSIVE;
      case 4: return PAGE_DISPLAY_MODE_OVERLAY;
      case 5: return PAGE_DISPLAY_MODE_WIDE;
      case 6: return PAGE_DISPLAY_MODE_FULLSCREEN_WITH_BACKGROUND;
      // Anything outside 0..6 gives null. For example, forNumber(7) is null.
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<PageDisplayMode>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * The lookup map is built once and delegates to forNumber, so it accepts and rejects the same
   * numbers.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      PageDisplayMode> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<PageDisplayMode>() {
          @java.lang.Override
          public PageDisplayMode findValueByNumber(int number) {
            return PageDisplayMode.forNumber(number);
          }
        };

  public static com.google.protobuf.Internal.EnumVerifier 
      internalGetVerifier() {
    return PageDisplayModeVerifier.INSTANCE;
  }

  private static final class PageDisplayModeVerifier implements 
       com.google.protobuf.Internal.EnumVerifier { 
          static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new PageDisplayModeVerifier();
          @java.lang.Override
          public boolean isInRange(int number) {
            // This is true exactly for 0..6. Adding a constant needs a matching case in forNumber
            // for it to count as in range.
            return PageDisplayMode.forNumber(number) != null;
          }
        };

  private final int value;

  private PageDisplayMode(int value) {
    this.value = value;
  }
}
