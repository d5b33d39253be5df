/*
 * Maps the cover_type numbers 0 to 4 to enum constants for the protobuf lite runtime. UNRECOGNIZED
 * stands in for any other number. forNumber is the single lookup: valueOf, the value map and the
 * verifier all go through it, so a new constant needs a case there too. Cover's getCoverType turns
 * a null from forNumber into UNRECOGNIZED.
 */
package com.Renrivo.android.slitte;

/**
 * Protobuf enum {@code CoverType}
 */
public enum CoverType
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>COVER_TYPE_IMAGE = 0;</code>
     */
    COVER_TYPE_IMAGE(0),
    /**
     * <code>COVER_TYPE_VIDEO = 1;</code>
     */
    COVER_TYPE_VIDEO(1),
    /**
     * <code>COVER_TYPE_SLIDESHOW = 2;</code>
     */
    COVER_TYPE_SLIDESHOW(2),
    /**
     * <code>COVER_TYPE_IFRAME = 3;</code>
     */
    COVER_TYPE_IFRAME(3),
    /**
     * <code>COVER_TYPE_NONE = 4;</code>
     */
    COVER_TYPE_NONE(4),
    /**
     * Holds -1 only as a marker and has no case in forNumber, so forNumber(-1) returns null, not
     * this constant.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>COVER_TYPE_IMAGE = 0;</code>
     */
    public static final int COVER_TYPE_IMAGE_VALUE = 0;
    /**
     * <code>COVER_TYPE_VIDEO = 1;</code>
     */
    public static final int COVER_TYPE_VIDEO_VALUE = 1;
    /**
     * <code>COVER_TYPE_SLIDESHOW = 2;</code>
     */
    public static final int COVER_TYPE_SLIDESHOW_VALUE = 2;
    /**
     * <code>COVER_TYPE_IFRAME = 3;</code>
     */
    public static final int COVER_TYPE_IFRAME_VALUE = 3;
    /**
     * <code>COVER_TYPE_NONE = 4;</code>
     */
    public static final int COVER_TYPE_NONE_VALUE = 4;


    @Override
    public final int getNumber() {
        // A Cover whose stored cover_type is, for example, 7 reports UNRECOGNIZED from
        // getCoverType, and asking that constant for its number throws here instead of returning
        // -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static CoverType valueOf(int value) {
        return forNumber(value);
    }

    public static CoverType forNumber(int value) {
        switch (value) {
            case 0: return COVER_TYPE_IMAGE;
            case 1: return COVER_TYPE_VIDEO;
            case 2: return COVER_TYPE_SLIDESHOW;
            case 3: return COVER_TYPE_IFRAME;
            case 4: return COVER_TYPE_NONE;
            // Numbers outside 0 to 4, such as 5 or -1, give null, and the caller picks the
            // fallback.
            default: return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CoverType>
    internalGetValueMap() {
        return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
            CoverType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<CoverType>() {
                @Override
                public CoverType findValueByNumber(int number) {
                    return CoverType.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return CoverTypeVerifier.INSTANCE;
    }

    private static final class CoverTypeVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier
                INSTANCE = new CoverTypeVerifier();
        @Override
        public boolean isInRange(int number) {
            // True only for 0 to 4, the numbers forNumber maps to a constant.
            return CoverType.forNumber(number) != null;
        }
    };

    private final int value;

    private CoverType(int value) {
        this.value = value;
    }
}
