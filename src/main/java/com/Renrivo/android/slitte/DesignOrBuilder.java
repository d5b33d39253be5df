/*
 * Read-only accessors that both Design and its Builder implement, so callers read the same fields
 * from either.
 */
package com.Renrivo.android.slitte;

public interface DesignOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  java.lang.String getColor();
  com.google.protobuf.ByteString
      getColorBytes();

  int getColorModeValue();
  /**
   * Numbers with no ColorMode constant come back as UNRECOGNIZED, and getColorModeValue keeps the
   * raw number.
   */
  ColorMode getColorMode();

  boolean hasFont();
  /**
   * Gives the default Font when unset, and hasFont tells the two apart.
   */
  Font getFont();

  java.lang.String getBackgroundColor();
  com.google.protobuf.ByteString
      getBackgroundColorBytes();

  boolean hasSplashImage();
  Image getSplashImage();

  boolean hasLogoImage();
  Image getLogoImage();

  boolean hasHeaderBackgroundImage();
  Image getHeaderBackgroundImage();
}
