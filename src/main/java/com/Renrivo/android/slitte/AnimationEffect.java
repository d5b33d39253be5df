package com.Renrivo.android.slitte;

import com.google.protobuf.Internal;

/**
 * Protobuf enum {@code AnimationEffect}
 */
public enum AnimationEffect implements Internal.EnumLite {
    /**
     * <code>ANIMATION_EFFECT_SWIPE = 0;</code>
     */
    ANIMATION_EFFECT_SWIPE(0),
    /**
     * <code>ANIMATION_EFFECT_FADE = 1;</code>
     */
    ANIMATION_EFFECT_FADE(1),
    /**
     * <code>ANIMATION_EFFECT_PARALLAX = 2;</code>
     */
    ANIMATION_EFFECT_PARALLAX(2),
    /**
     * <code>ANIMATION_EFFECT_KEN_BURNS = 3;</code>
     */
    ANIMATION_EFFECT_KEN_BURNS(3),
    /**
     * Stands for wire numbers with no named constant here; it has no real number of its own.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>ANIMATION_EFFECT_SWIPE = 0;</code>
     */
    public static final int ANIMATION_EFFECT_SWIPE_VALUE = 0;
    /**
     * <code>ANIMATION_EFFECT_FADE = 1;</code>
     */
    public static final int ANIMATION_EFFECT_FADE_VALUE = 1;
    /**
     * <code>ANIMATION_EFFECT_PARALLAX = 2;</code>
     */
    public static final int ANIMATION_EFFECT_PARALLAX_VALUE = 2;
    /**
     * <code>ANIMATION_EFFECT_KEN_BURNS = 3;</code>
     */
    public static final int ANIMATION_EFFECT_KEN_BURNS_VALUE = 3;

    @Override
    public final int getNumber() {
        // -1 is not a valid wire value, so asking UNRECOGNIZED for its number throws instead of
        // returning it.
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
    public static AnimationEffect valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AnimationEffect forNumber(int value) {
        // Unknown numbers, including -1, return null rather than UNRECOGNIZED, so callers must
        // handle null.
        switch (value) {
            case 0:
                return ANIMATION_EFFECT_SWIPE;
            case 1:
                return ANIMATION_EFFECT_FADE;
            case 2:
                return ANIMATION_EFFECT_PARALLAX;
            case 3:
                return ANIMATION_EFFECT_KEN_BURNS;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<AnimationEffect>
    internalGetValueMap() {
        return internalValueMap;
    }

    /**
     * This is the lookup the protobuf runtime uses to map numbers to constants. It delegates to
     * forNumber, so both always agree.
     */
    private static final Internal.EnumLiteMap<
            AnimationEffect> internalValueMap =
            new Internal.EnumLiteMap<AnimationEffect>() {
                @Override
                public AnimationEffect findValueByNumber(int number) {
                    return AnimationEffect.forNumber(number);
                }
            };

    public static Internal.EnumVerifier
    internalGetVerifier() {
        return AnimationEffectVerifier.INSTANCE;
    }

    private static final class AnimationEffectVerifier
            implements Internal.EnumVerifier {
        static final Internal.EnumVerifier INSTANCE =
                new AnimationEffectVerifier();

        @Override
        public boolean isInRange(int number) {
            // Only 0 to 3 are in range, exactly the numbers forNumber maps to a constant.
            return AnimationEffect.forNumber(number) != null;
        }
    }

    private final int value;

    private AnimationEffect(int value) {
        this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:AnimationEffect)
}
