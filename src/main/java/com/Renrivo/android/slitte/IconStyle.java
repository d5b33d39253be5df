package com.Renrivo.android.slitte;

import com.google.protobuf.Internal;

/**
 * <pre>
 * The menu item icon style. This can correspond to the different font awesome styles. Default is solid.
 * </pre>
 */
public enum IconStyle
    implements Internal.EnumLite {
  /**
   * <code>ICON_STYLE_SOLID = 0;</code>
   */
  ICON_STYLE_SOLID(0),
  /**
   * <code>ICON_STYLE_REGULAR = 1;</code>
   */
  ICON_STYLE_REGULAR(1),
  /**
   * <code>ICON_STYLE_LIGHT = 2;</code>
   */
  ICON_STYLE_LIGHT(2),
  /**
   * <code>ICON_STYLE_DUO_TONE = 3;</code>
   */
  ICON_STYLE_DUO_TONE(3),
  /**
   * <code>ICON_STYLE_BRANDS = 4;</code>
   */
  ICON_STYLE_BRANDS(4),
  /**
   * UNRECOGNIZED has no wire number of its own. Its -1 is never produced by forNumber, and
   * getNumber refuses it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>ICON_STYLE_SOLID = 0;</code>
   */
  public static final int ICON_STYLE_SOLID_VALUE = 0;
  /**
   * <code>ICON_STYLE_REGULAR = 1;</code>
   */
  public static final int ICON_STYLE_REGULAR_VALUE = 1;
  /**
   * <code>ICON_STYLE_LIGHT = 2;</code>
   */
  public static final int ICON_STYLE_LIGHT_VALUE = 2;
  /**
   * <code>ICON_STYLE_DUO_TONE = 3;</code>
   */
  public static final int ICON_STYLE_DUO_TONE_VALUE = 3;
  /**
   * <code>ICON_STYLE_BRANDS = 4;</code>
   */
  public static final int ICON_STYLE_BRANDS_VALUE = 4;


  public final int getNumber() {
    // This throws instead of returning -1, so UNRECOGNIZED can never be turned back into a number.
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
  public static IconStyle valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static IconStyle forNumber(int value) {
    switch (value) {
      case 0: return ICON_STYLE_SOLID;
      case 1: return ICON_STYLE_REGULAR;
      case 2: return ICON_STYLE_LIGHT;
      case 3: return ICON_STYLE_DUO_TONE;
      case 4: return ICON_STYLE_BRANDS;
      // Any number outside 0 to 4, negative ones included, yields null rather than UNRECOGNIZED,
      // so callers must handle null.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<IconStyle>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Lookups go through forNumber, so an unknown number gives null here as well.
   */
  private static final Internal.EnumLiteMap<
      IconStyle> internalValueMap =
        new Internal.EnumLiteMap<IconStyle>() {
          public IconStyle findValueByNumber(int number) {
            return IconStyle.forNumber(number);
          }
        };

  public static Internal.EnumVerifier
      internalGetVerifier() {
    return IconStyleVerifier.INSTANCE;
  }

  private static final class IconStyleVerifier implements
       Internal.EnumVerifier {
          static final Internal.EnumVerifier INSTANCE = new IconStyleVerifier();
          @Override
          public boolean isInRange(int number) {
            // The range check reuses forNumber, so adding a case to that switch also widens what
            // the verifier accepts.
            return IconStyle.forNumber(number) != null;
          }
        };

  private final int value;

  private IconStyle(int value) {
    this.value = value;
  }
}
