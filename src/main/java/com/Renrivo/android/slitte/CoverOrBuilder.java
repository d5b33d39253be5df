package com.Renrivo.android.slitte;

/**
 * Shared read view of Cover and Cover.Builder. Unset message fields read as their default
 * instance, so use the has methods to tell unset from empty. String, enum and bool fields have no
 * has method, so a default value cannot be told apart from one set explicitly.
 */
public interface CoverOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>Image image = 1;</code>
     */
    boolean hasImage();
    /**
     * <code>Image image = 1;</code>
     */
    Image getImage();

    /**
     * <code>Image second_layer_image = 2;</code>
     */
    boolean hasSecondLayerImage();
    /**
     * <code>Image second_layer_image = 2;</code>
     */
    Image getSecondLayerImage();

    /**
     * <code>Video video = 3;</code>
     */
    boolean hasVideo();
    /**
     * <code>Video video = 3;</code>
     */
    Video getVideo();

    /**
     * <code>string iframe_source_url = 4;</code>
     */
    String getIframeSourceUrl();
    /**
     * <code>string iframe_source_url = 4;</code>
     */
    com.google.protobuf.ByteString
    getIframeSourceUrlBytes();

    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    boolean hasSlideshow();
    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    Slideshow getSlideshow();

    /**
     * <code>CoverType cover_type = 6;</code>
     */
    int getCoverTypeValue();
    /**
     * <code>CoverType cover_type = 6;</code>
     */
    CoverType getCoverType();

    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    String getParallaxIframeSourceUrl();
    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    com.google.protobuf.ByteString
    getParallaxIframeSourceUrlBytes();

    /**
     * <code>bool show_desktop = 8;</code>
     */
    boolean getShowDesktop();

    /**
     * <code>bool show_mobile = 9;</code>
     */
    boolean getShowMobile();
}
