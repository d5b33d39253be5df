/*
 * Maps the wire numbers 0 to 7 of a protobuf-lite enum field to named constants and back, with
 * UNRECOGNIZED standing in for any number the switch does not know. forNumber is the single lookup
 * that valueOf, the shared value map and the verifier all go through. Adding a constant therefore
 * needs a matching case there, or it will read back as null and fail the range check.
 */
package com.Renrivo.android.slitte;

public enum PageContentType
        implements com.google.protobuf.Internal.EnumLite {
    PAGE_CONTENT_TYPE_UNSPECIFIED(0),
    PAGE_CONTENT_TYPE_PAGEMAKER(1),
    PAGE_CONTENT_TYPE_SHOP(2),
    PAGE_CONTENT_TYPE_NEWS(3),
    PAGE_CONTENT_TYPE_EVENTS(4),
    PAGE_CONTENT_TYPE_ADMIN(5),
    PAGE_CONTENT_TYPE_SYSTEM(6),
    PAGE_CONTENT_TYPE_CHAYNS_ID(7),
    /**
     * forNumber never returns this constant and getNumber throws for it, so its -1 is never handed
     * out as a wire number.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>PAGE_CONTENT_TYPE_UNSPECIFIED = 0;</code>
     */
    public static final int PAGE_CONTENT_TYPE_UNSPECIFIED_VALUE = 0;
    /**
     * <code>PAGE_CONTENT_TYPE_PAGEMAKER = 1;</code>
     */
    public static final int PAGE_CONTENT_TYPE_PAGEMAKER_VALUE = 1;
    /**
     * <code>PAGE_CONTENT_TYPE_SHOP = 2;</code>
     */
    public static final int PAGE_CONTENT_TYPE_SHOP_VALUE = 2;
    /**
     * <code>PAGE_CONTENT_TYPE_NEWS = 3;</code>
     */
    public static final int PAGE_CONTENT_TYPE_NEWS_VALUE = 3;
    /**
     * <code>PAGE_CONTENT_TYPE_EVENTS = 4;</code>
     */
    public static final int PAGE_CONTENT_TYPE_EVENTS_VALUE = 4;
    /**
     * <code>PAGE_CONTENT_TYPE_ADMIN = 5;</code>
     */
    public static final int PAGE_CONTENT_TYPE_ADMIN_VALUE = 5;
    /**
     * <code>PAGE_CONTENT_TYPE_SYSTEM = 6;</code>
     */
    public static final int PAGE_CONTENT_TYPE_SYSTEM_VALUE = 6;
    /**
     * <code>PAGE_CONTENT_TYPE_CHAYNS_ID = 7;</code>
     */
    public static final int PAGE_CONTENT_TYPE_CHAYNS_ID_VALUE = 7;

    /**
     * Overloads the enum's built-in valueOf(String) and gives exactly what forNumber gives,
     * including null for unknown numbers.
     */
    @java.lang.Deprecated
    public static PageContentType valueOf(int value) {
        return forNumber(value);
    }

    /**
     * Unknown numbers give null, not UNRECOGNIZED: forNumber(3) returns PAGE_CONTENT_TYPE_NEWS,
     * while forNumber(8) and forNumber(-1) both return null, so callers must check for null.
     */
    public static PageContentType forNumber(int value) {
        switch (value) {
            case 0:
                return PAGE_CONTENT_TYPE_UNSPECIFIED;
            case 1:
                return PAGE_CONTENT_TYPE_PAGEMAKER;
            case 2:
                return PAGE_CONTENT_TYPE_SHOP;
            case 3:
                return PAGE_CONTENT_TYPE_NEWS;
            case 4:
                return PAGE_CONTENT_TYPE_EVENTS;
            case 5:
                return PAGE_CONTENT_TYPE_ADMIN;
            case 6:
                return PAGE_CONTENT_TYPE_SYSTEM;
            case 7:
                return PAGE_CONTENT_TYPE_CHAYNS_ID;
            default:
                return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<PageContentType>
    internalGetValueMap() {
        return internalValueMap;
    }

    /**
     * One shared instance whose findValueByNumber only forwards to forNumber, so it has the same
     * null result for unknown numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
            PageContentType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<PageContentType>() {
                @java.lang.Override
                public PageContentType findValueByNumber(int number) {
                    return PageContentType.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return PageContentTypeVerifier.INSTANCE;
    }

    /**
     * isInRange is true for exactly the numbers forNumber knows: isInRange(7) is true, and
     * isInRange(-1) is false even though UNRECOGNIZED holds -1.
     */
    private static final class PageContentTypeVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        @java.lang.Override
        public boolean isInRange(int number) {
            return PageContentType.forNumber(number) != null;
        }

        /**
         * The verifier keeps no state, so one shared instance serves every caller of
         * internalGetVerifier.
         */
        static final com.google.protobuf.Internal.EnumVerifier
                INSTANCE = new PageContentTypeVerifier();
    }

    @java.lang.Override
    public final int getNumber() {
        // UNRECOGNIZED has no real wire number, so asking for one throws instead of returning its
        // -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * Fixed at construction; getNumber returns it for every constant except UNRECOGNIZED.
     */
    private final int value;

    private PageContentType(int value) {
        this.value = value;
    }
}
