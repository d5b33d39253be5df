package com.Renrivo.android.slitte;

/**
 * Protobuf enum {@code com.Renrivo.android.slitte.ColorMode}
 */
public enum ColorMode
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>COLOR_MODE_DEFAULT = 0;</code>
   */
  COLOR_MODE_DEFAULT(0),
  /**
   * <code>COLOR_MODE_DARK = 1;</code>
   */
  COLOR_MODE_DARK(1),
  /**
   * <code>COLOR_MODE_PURE = 2;</code>
   */
  COLOR_MODE_PURE(2),
  /**
   * Stands for wire numbers other than 0, 1 and 2; it has no number of its own, and -1 is never
   * written.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>COLOR_MODE_DEFAULT = 0;</code>
   */
  public static final int COLOR_MODE_DEFAULT_VALUE = 0;
  /**
   * <code>COLOR_MODE_DARK = 1;</code>
   */
  public static final int COLOR_MODE_DARK_VALUE = 1;
  /**
   * <code>COLOR_MODE_PURE = 2;</code>
   */
  public static final int COLOR_MODE_PURE_VALUE = 2;


  @Override
  public final int getNumber() {
    // Throws so an unknown value can never be written back out as -1.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @Deprecated
  public static ColorMode valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static ColorMode forNumber(int value) {
    // Returns null for unknown numbers such as 3 or -1; getters turn that null into UNRECOGNIZED.
    switch (value) {
      case 0: return COLOR_MODE_DEFAULT;
      case 1: return COLOR_MODE_DARK;
      case 2: return COLOR_MODE_PURE;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<ColorMode>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final com.google.protobuf.Internal.EnumLiteMap<
      ColorMode> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<ColorMode>() {
          @Override
          public ColorMode findValueByNumber(int number) {
            return ColorMode.forNumber(number);
          }
        };

  public static com.google.protobuf.Internal.EnumVerifier 
      internalGetVerifier() {
    return ColorModeVerifier.INSTANCE;
  }

  /**
   * Lets the parser tell known numbers from unknown ones; only 0, 1 and 2 pass.
   */
  private static final class ColorModeVerifier implements 
       com.google.protobuf.Internal.EnumVerifier { 
          static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new ColorModeVerifier();
          @Override
          public boolean isInRange(int number) {
            return ColorMode.forNumber(number) != null;
          }
    };

  private final int value;

  private ColorMode(int value) {
    this.value = value;
  }
}
