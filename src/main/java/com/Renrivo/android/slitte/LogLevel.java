package com.Renrivo.android.slitte;

import com.google.protobuf.Internal;

/**
 * <pre>
 * Different log levels.
 * </pre>
 */
public enum LogLevel
    implements Internal.EnumLite {
  /**
   * <code>LOG_LEVEL_TRACE = 0;</code>
   */
  LOG_LEVEL_TRACE(0),
  /**
   * <code>LOG_LEVEL_DEBUG = 1;</code>
   */
  LOG_LEVEL_DEBUG(1),
  /**
   * <code>LOG_LEVEL_INFO = 2;</code>
   */
  LOG_LEVEL_INFO(2),
  /**
   * <code>LOG_LEVEL_WARNING = 3;</code>
   */
  LOG_LEVEL_WARNING(3),
  /**
   * <code>LOG_LEVEL_ERROR = 4;</code>
   */
  LOG_LEVEL_ERROR(4),
  /**
   * <code>LOG_LEVEL_CRITICAL = 5;</code>
   */
  LOG_LEVEL_CRITICAL(5),
  /**
   * LOG_LEVEL_NONE takes 6, one above LOG_LEVEL_CRITICAL, keeping the numbers 0 to 6 contiguous in
   * declaration order.
   */
  LOG_LEVEL_NONE(6),
  /**
   * UNRECOGNIZED has no wire number of its own. Its -1 is never produced by forNumber, and
   * getNumber refuses it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>LOG_LEVEL_TRACE = 0;</code>
   */
  public static final int LOG_LEVEL_TRACE_VALUE = 0;
  /**
   * <code>LOG_LEVEL_DEBUG = 1;</code>
   */
  public static final int LOG_LEVEL_DEBUG_VALUE = 1;
  /**
   * <code>LOG_LEVEL_INFO = 2;</code>
   */
  public static final int LOG_LEVEL_INFO_VALUE = 2;
  /**
   * <code>LOG_LEVEL_WARNING = 3;</code>
   */
  public static final int LOG_LEVEL_WARNING_VALUE = 3;
  /**
   * <code>LOG_LEVEL_ERROR = 4;</code>
   */
  public static final int LOG_LEVEL_ERROR_VALUE = 4;
  /**
   * <code>LOG_LEVEL_CRITICAL = 5;</code>
   */
  public static final int LOG_LEVEL_CRITICAL_VALUE = 5;
  public static final int LOG_LEVEL_NONE_VALUE = 6;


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
  public static LogLevel valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static LogLevel forNumber(int value) {
    switch (value) {
      case 0: return LOG_LEVEL_TRACE;
      case 1: return LOG_LEVEL_DEBUG;
      case 2: return LOG_LEVEL_INFO;
      case 3: return LOG_LEVEL_WARNING;
      case 4: return LOG_LEVEL_ERROR;
      case 5: return LOG_LEVEL_CRITICAL;
      case 6: return LOG_LEVEL_NONE;
      // Any number outside 0 to 6, negative ones included, yields null rather than UNRECOGNIZED,
      // so callers must handle null.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<LogLevel>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final Internal.EnumLiteMap<
      LogLevel> internalValueMap =
        new Internal.EnumLiteMap<LogLevel>() {
          // Lookups go through forNumber, so an unknown number gives null here as well.
          public LogLevel findValueByNumber(int number) {
            return LogLevel.forNumber(number);
          }
        };

  public static Internal.EnumVerifier
      internalGetVerifier() {
    return LogLevelVerifier.INSTANCE;
  }

  private static final class LogLevelVerifier implements
       Internal.EnumVerifier {
          static final Internal.EnumVerifier INSTANCE = new LogLevelVerifier();
          @Override
          public boolean isInRange(int number) {
            // The range check reuses forNumber, so exactly 0 to 6 pass, and a new case in that
            // switch widens it.
            return LogLevel.forNumber(number) != null;
          }
        };

  private final int value;

  private LogLevel(int value) {
    this.value = value;
  }
}
