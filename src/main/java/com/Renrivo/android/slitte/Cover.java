package com.Renrivo.android.slitte;

/**
 * Protobuf type {@code Cover}
 */
public  final class Cover extends
        com.google.protobuf.GeneratedMessageLite<
                Cover, Cover.Builder> implements
        CoverOrBuilder {
    private Cover() {
        iframeSourceUrl_ = "";
        parallaxIframeSourceUrl_ = "";
    }
    public static final int IMAGE_FIELD_NUMBER = 1;
    private Image image_;
    /**
     * <code>Image image = 1;</code>
     */
    @Override
    public boolean hasImage() {
        return image_ != null;
    }
    /**
     * <code>Image image = 1;</code>
     */
    @Override
    public Image getImage() {
        return image_ == null ? Image.getDefaultInstance() : image_;
    }
    /**
     * <code>Image image = 1;</code>
     */
    private void setImage(Image value) {
        value.getClass();
        image_ = value;

    }
    /**
     * <code>Image image = 1;</code>
     */
    private void mergeImage(Image value) {
        value.getClass();
        if (image_ != null &&
                image_ != Image.getDefaultInstance()) {
            image_ =
                    Image.newBuilder(image_).mergeFrom(value).buildPartial();
        } else {
            image_ = value;
        }

    }
    /**
     * <code>Image image = 1;</code>
     */
    private void clearImage() {  image_ = null;

    }

    public static final int SECOND_LAYER_IMAGE_FIELD_NUMBER = 2;
    private Image secondLayerImage_;
    /**
     * <code>Image second_layer_image = 2;</code>
     */
    @Override
    public boolean hasSecondLayerImage() {
        return secondLayerImage_ != null;
    }
    /**
     * <code>Image second_layer_image = 2;</code>
     */
    @Override
    public Image getSecondLayerImage() {
        return secondLayerImage_ == null ? Image.getDefaultInstance() : secondLayerImage_;
    }
    /**
     * <code>Image second_layer_image = 2;</code>
     */
    private void setSecondLayerImage(Image value) {
        value.getClass();
        secondLayerImage_ = value;

    }
    /**
     * <code>Image second_layer_image = 2;</code>
     */
    private void mergeSecondLayerImage(Image value) {
        value.getClass();
        if (secondLayerImage_ != null &&
                secondLayerImage_ != Image.getDefaultInstance()) {
            secondLayerImage_ =
                    Image.newBuilder(secondLayerImage_).mergeFrom(value).buildPartial();
        } else {
            secondLayerImage_ = value;
        }

    }
    /**
     * <code>Image second_layer_image = 2;</code>
     */
    private void clearSecondLayerImage() {  secondLayerImage_ = null;

    }

    public static final int VIDEO_FIELD_NUMBER = 3;
    private Video video_;
    /**
     * <code>Video video = 3;</code>
     */
    @Override
    public boolean hasVideo() {
        return video_ != null;
    }
    /**
     * <code>Video video = 3;</code>
     */
    @Override
    public Video getVideo() {
        return video_ == null ? Video.getDefaultInstance() : video_;
    }
    /**
     * <code>Video video = 3;</code>
     */
    private void setVideo(Video value) {
        value.getClass();
        video_ = value;

    }
    /**
     * <code>Video video = 3;</code>
     */
    private void mergeVideo(Video value) {
        value.getClass();
        if (video_ != null &&
                video_ != Video.getDefaultInstance()) {
            video_ =
                    Video.newBuilder(video_).mergeFrom(value).buildPartial();
        } else {
            video_ = value;
        }

    }
    /**
     * <code>Video video = 3;</code>
     */
    private void clearVideo() {  video_ = null;

    }

    public static final int IFRAME_SOURCE_URL_FIELD_NUMBER = 4;
    private String iframeSourceUrl_;
    /**
     * <code>string iframe_source_url = 4;</code>
     */
    @Override
    public String getIframeSourceUrl() {
        return iframeSourceUrl_;
    }
    /**
     * <code>string iframe_source_url = 4;</code>
     */
    @Override
    public com.google.protobuf.ByteString
    getIframeSourceUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(iframeSourceUrl_);
    }
    /**
     * <code>string iframe_source_url = 4;</code>
     */
    private void setIframeSourceUrl(
            String value) {
        value.getClass();
        iframeSourceUrl_ = value;
    }
    /**
     * <code>string iframe_source_url = 4;</code>
     */
    private void clearIframeSourceUrl() {

        iframeSourceUrl_ = getDefaultInstance().getIframeSourceUrl();
    }
    /**
     * <code>string iframe_source_url = 4;</code>
     */
    private void setIframeSourceUrlBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        iframeSourceUrl_ = value.toStringUtf8();

    }

    public static final int SLIDESHOW_FIELD_NUMBER = 5;
    private Slideshow slideshow_;
    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    @Override
    public boolean hasSlideshow() {
        return slideshow_ != null;
    }
    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    @Override
    public Slideshow getSlideshow() {
        return slideshow_ == null ? Slideshow.getDefaultInstance() : slideshow_;
    }
    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    private void setSlideshow(Slideshow value) {
        value.getClass();
        slideshow_ = value;

    }
    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    private void mergeSlideshow(Slideshow value) {
        value.getClass();
        if (slideshow_ != null &&
                slideshow_ != Slideshow.getDefaultInstance()) {
            slideshow_ =
                    Slideshow.newBuilder(slideshow_).mergeFrom(value).buildPartial();
        } else {
            slideshow_ = value;
        }

    }
    /**
     * <code>Slideshow slideshow = 5;</code>
     */
    private void clearSlideshow() {  slideshow_ = null;

    }

    public static final int COVER_TYPE_FIELD_NUMBER = 6;
    private int coverType_;
    /**
     * <code>CoverType cover_type = 6;</code>
     */
    @Override
    public int getCoverTypeValue() {
        return coverType_;
    }
    /**
     * <code>CoverType cover_type = 6;</code>
     */
    @Override
    public CoverType getCoverType() {
        CoverType result = CoverType.forNumber(coverType_);
        return result == null ? CoverType.UNRECOGNIZED : result;
    }
    /**
     * <code>CoverType cover_type = 6;</code>
     */
    private void setCoverTypeValue(int value) {
        coverType_ = value;
    }
    /**
     * <code>CoverType cover_type = 6;</code>
     */
    private void setCoverType(CoverType value) {
        coverType_ = value.getNumber();

    }
    /**
     * <code>CoverType cover_type = 6;</code>
     */
    private void clearCoverType() {

        coverType_ = 0;
    }

    public static final int PARALLAX_IFRAME_SOURCE_URL_FIELD_NUMBER = 7;
    private String parallaxIframeSourceUrl_;
    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    @Override
    public String getParallaxIframeSourceUrl() {
        return parallaxIframeSourceUrl_;
    }
    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    @Override
    public com.google.protobuf.ByteString
    getParallaxIframeSourceUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(parallaxIframeSourceUrl_);
    }
    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    private void setParallaxIframeSourceUrl(
            String value) {
        value.getClass();
        parallaxIframeSourceUrl_ = value;
    }
    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    private void clearParallaxIframeSourceUrl() {

        parallaxIframeSourceUrl_ = getDefaultInstance().getParallaxIframeSourceUrl();
    }
    /**
     * <code>string parallax_iframe_source_url = 7;</code>
     */
    private void setParallaxIframeSourceUrlBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        parallaxIframeSourceUrl_ = value.toStringUtf8();

    }

    public static final int SHOW_DESKTOP_FIELD_NUMBER = 8;
    private boolean showDesktop_;
    /**
     * <code>bool show_desktop = 8;</code>
     */
    @Override
    public boolean getShowDesktop() {
        return showDesktop_;
    }
    /**
     * <code>bool show_desktop = 8;</code>
     */
    private void setShowDesktop(boolean value) {

        showDesktop_ = value;
    }
    /**
     * <code>bool show_desktop = 8;</code>
     */
    private void clearShowDesktop() {

        showDesktop_ = false;
    }

    public static final int SHOW_MOBILE_FIELD_NUMBER = 9;
    private boolean showMobile_;
    /**
     * <code>bool show_mobile = 9;</code>
     */
    @Override
    public boolean getShowMobile() {
        return showMobile_;
    }
    /**
     * <code>bool show_mobile = 9;</code>
     */
    private void setShowMobile(boolean value) {

        showMobile_ = value;
    }
    /**
     * <code>bool show_mobile = 9;</code>
     */
    private void clearShowMobile() {

        showMobile_ = false;
    }

    public static Cover parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Cover parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Cover parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Cover parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Cover parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Cover parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Cover parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Cover parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Cover parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Cover parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Cover parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Cover parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Cover prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Cover}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    Cover, Builder>
            implements
            CoverOrBuilder {
        // Construct using com.Renrivo.android.slitte.Cover.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>Image image = 1;</code>
         */
        @Override
        public boolean hasImage() {
            return instance.hasImage();
        }
        /**
         * <code>Image image = 1;</code>
         */
        @Override
        public Image getImage() {
            return instance.getImage();
        }
        /**
         * <code>Image image = 1;</code>
         */
        public Builder setImage(Image value) {
            copyOnWrite();
            instance.setImage(value);
            return this;
        }
        /**
         * <code>Image image = 1;</code>
         */
        public Builder setImage(
                Image.Builder builderForValue) {
            copyOnWrite();
            instance.setImage(builderForValue.build());
            return this;
        }
        /**
         * <code>Image image = 1;</code>
         */
        public Builder mergeImage(Image value) {
            copyOnWrite();
            instance.mergeImage(value);
            return this;
        }
        /**
         * <code>Image image = 1;</code>
         */
        public Builder clearImage() {  copyOnWrite();
            instance.clearImage();
            return this;
        }

        /**
         * <code>Image second_layer_image = 2;</code>
         */
        @Override
        public boolean hasSecondLayerImage() {
            return instance.hasSecondLayerImage();
        }
        /**
         * <code>Image second_layer_image = 2;</code>
         */
        @Override
        public Image getSecondLayerImage() {
            return instance.getSecondLayerImage();
        }
        /**
         * <code>Image second_layer_image = 2;</code>
         */
        public Builder setSecondLayerImage(Image value) {
            copyOnWrite();
            instance.setSecondLayerImage(value);
            return this;
        }
        /**
         * <code>Image second_layer_image = 2;</code>
         */
        public Builder setSecondLayerImage(
                Image.Builder builderForValue) {
            copyOnWrite();
            instance.setSecondLayerImage(builderForValue.build());
            return this;
        }
        /**
         * <code>Image second_layer_image = 2;</code>
         */
        public Builder mergeSecondLayerImage(Image value) {
            copyOnWrite();
            instance.mergeSecondLayerImage(value);
            return this;
        }
        /**
         * <code>Image second_layer_image = 2;</code>
         */
        public Builder clearSecondLayerImage() {  copyOnWrite();
            instance.clearSecondLayerImage();
            return this;
        }

        /**
         * <code>Video video = 3;</code>
         */
        @Override
        public boolean hasVideo() {
            return instance.hasVideo();
        }
        /**
         * <code>Video video = 3;</code>
         */
        @Override
        public Video getVideo() {
            return instance.getVideo();
        }
        /**
         * <code>Video video = 3;</code>
         */
        public Builder setVideo(Video value) {
            copyOnWrite();
            instance.setVideo(value);
            return this;
        }
        /**
         * <code>Video video = 3;</code>
         */
        public Builder setVideo(
                Video.Builder builderForValue) {
            copyOnWrite();
            instance.setVideo(builderForValue.build());
            return this;
        }
        /**
         * <code>Video video = 3;</code>
         */
        public Builder mergeVideo(Video value) {
            copyOnWrite();
            instance.mergeVideo(value);
            return this;
        }
        /**
         * <code>Video video = 3;</code>
         */
        public Builder clearVideo() {  copyOnWrite();
            instance.clearVideo();
            return this;
        }

        /**
         * <code>string iframe_source_url = 4;</code>
         */
        @Override
        public String getIframeSourceUrl() {
            return instance.getIframeSourceUrl();
        }
        /**
         * <code>string iframe_source_url = 4;</code>
         */
        @Override
        public com.google.protobuf.ByteString
        getIframeSourceUrlBytes() {
            return instance.getIframeSourceUrlBytes();
        }
        /**
         * <code>string iframe_source_url = 4;</code>
         */
        public Builder setIframeSourceUrl(
                String value) {
            copyOnWrite();
            instance.setIframeSourceUrl(value);
            return this;
        }
        /**
         * <code>string iframe_source_url = 4;</code>
         */
        public Builder clearIframeSourceUrl() {
            copyOnWrite();
            instance.clearIframeSourceUrl();
            return this;
        }
        /**
         * <code>string iframe_source_url = 4;</code>
         */
        public Builder setIframeSourceUrlBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setIframeSourceUrlBytes(value);
            return this;
        }

        /**
         * <code>Slideshow slideshow = 5;</code>
         */
        @Override
        public boolean hasSlideshow() {
            return instance.hasSlideshow();
        }
        /**
         * <code>Slideshow slideshow = 5;</code>
         */
        @Override
        public Slideshow getSlideshow() {
            return instance.getSlideshow();
        }
        /**
         * <code>Slideshow slideshow = 5;</code>
         */
        public Builder setSlideshow(Slideshow value) {
            copyOnWrite();
            instance.setSlideshow(value);
            return this;
        }
        /**
         * <code>Slideshow slideshow = 5;</code>
         */
        public Builder setSlideshow(
                Slideshow.Builder builderForValue) {
            copyOnWrite();
            instance.setSlideshow(builderForValue.build());
            return this;
        }
        /**
         * <code>Slideshow slideshow = 5;</code>
         */
        public Builder mergeSlideshow(Slideshow value) {
            copyOnWrite();
            instance.mergeSlideshow(value);
            return this;
        }
        /**
         * <code>Slideshow slideshow = 5;</code>
         */
        public Builder clearSlideshow() {  copyOnWrite();
            instance.clearSlideshow();
            return this;
        }

        /**
         * <code>CoverType cover_type = 6;</code>
         */
        @Override
        public int getCoverTypeValue() {
            return instance.getCoverTypeValue();
        }
        /**
         * <code>CoverType cover_type = 6;</code>
         */
        public Builder setCoverTypeValue(int value) {
            copyOnWrite();
            instance.setCoverTypeValue(value);
            return this;
        }
        /**
         * <code>CoverType cover_type = 6;</code>
         */
        @Override
        public CoverType getCoverType() {
            return instance.getCoverType();
        }
        /**
         * <code>CoverType cover_type = 6;</code>
         */
        public Builder setCoverType(CoverType value) {
            copyOnWrite();
            instance.setCoverType(value);
            return this;
        }
        /**
         * <code>CoverType cover_type = 6;</code>
         */
        public Builder clearCoverType() {
            copyOnWrite();
            instance.clearCoverType();
            return this;
        }

        /**
         * <code>string parallax_iframe_source_url = 7;</code>
         */
        @Override
        public String getParallaxIframeSourceUrl() {
            return instance.getParallaxIframeSourceUrl();
        }
        /**
         * <code>string parallax_iframe_source_url = 7;</code>
         */
        @Override
        public com.google.protobuf.ByteString
        getParallaxIframeSourceUrlBytes() {
            return instance.getParallaxIframeSourceUrlBytes();
        }
        /**
         * <code>string parallax_iframe_source_url = 7;</code>
         */
        public Builder setParallaxIframeSourceUrl(
                String value) {
            copyOnWrite();
            instance.setParallaxIframeSourceUrl(value);
            return this;
        }
        /**
         * <code>string parallax_iframe_source_url = 7;</code>
         */
        public Builder clearParallaxIframeSourceUrl() {
            copyOnWrite();
            instance.clearParallaxIframeSourceUrl();
            return this;
        }
        /**
         * <code>string parallax_iframe_source_url = 7;</code>
         */
        public Builder setParallaxIframeSourceUrlBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setParallaxIframeSourceUrlBytes(value);
            return this;
        }

        /**
         * <code>bool show_desktop = 8;</code>
         */
        @Override
        public boolean getShowDesktop() {
            return instance.getShowDesktop();
        }
        /**
         * <code>bool show_desktop = 8;</code>
         */
        public Builder setShowDesktop(boolean value) {
            copyOnWrite();
            instance.setShowDesktop(value);
            return this;
        }
        /**
         * <code>bool show_desktop = 8;</code>
         */
        public Builder clearShowDesktop() {
            copyOnWrite();
            instance.clearShowDesktop();
            return this;
        }

        /**
         * <code>bool show_mobile = 9;</code>
         */
        @Override
        public boolean getShowMobile() {
            return instance.getShowMobile();
        }
        /**
         * <code>bool show_mobile = 9;</code>
         */
        public Builder setShowMobile(boolean value) {
            copyOnWrite();
            instance.setShowMobile(value);
            return this;
        }
        /**
         * <code>bool show_mobile = 9;</code>
         */
        public Builder clearShowMobile() {
            copyOnWrite();
            instance.clearShowMobile();
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Cover();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "image_",
                        "secondLayerImage_",
                        "video_",
                        "iframeSourceUrl_",
                        "slideshow_",
                        "coverType_",
                        "parallaxIframeSourceUrl_",
                        "showDesktop_",
                        "showMobile_",
                };
                String info =
                        "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t\u0004\u0208" +
                                "\u0005\t\u0006\f\u0007\u0208\b\u0007\t\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<Cover> parser = PARSER;
                if (parser == null) {
                    synchronized (Cover.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Cover>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final Cover DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new Cover();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                Cover.class, DEFAULT_INSTANCE);
    }

    public static Cover getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Cover> PARSER;

    public static com.google.protobuf.Parser<Cover> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
