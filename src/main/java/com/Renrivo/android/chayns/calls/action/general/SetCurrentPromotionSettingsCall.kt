package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetCurrentPromotionSettingsCall] enables the promotion view and displays the given promotion items.
 * <h4>Callback data</h4>
 * The [callback] receives the result of the promotion handling.
 * <br><table>
 * <tr><th><b>Type</b></th><th><b>Description</b></th></tr>
 * <tr>
 * <td>[Int]</td>
 * <td>the [DOWNLOAD_TYPE] value of the result.</td>
 * </tr>
 * </table>
 * <p>
 * @param backgroundColor The background color of the promotion view
 * @param animation Defines which animation should be played when showing a promotion
 * @param promotions Array of [PromotionItem] objects
 * @param forceDownload Defines whether resources should be forced to be downloaded instead of using the cache
 */
class SetCurrentPromotionSettingsCall : BaseChaynsCall() {

    private var backgroundColor : String? = null
    private var animation : PromotionAnimation? = null
    var promotions : ArrayList<PromotionItem>? = null
    private var forceDownload : Boolean? = null
    private var callback : String? = null

    /***************************************
     *  Options
     **************************************/

    override fun filterOptionalRequiredParameters(): Array<Any?> {
        // Only animation and promotions are listed here; backgroundColor, forceDownload and
        // callback are left out of this check.
        return arrayOf(animation, promotions)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/

    override fun call() {
        // The result is forwarded untyped, and a null callback name is handed to injectJavascript
        // as it is.
        execute(backgroundColor, animation, promotions, forceDownload) { result: Any? ->
            injectJavascript(callback, result)
        }
    }

    /**
     * Enum to specify what type the promotion item has
     */
    enum class PROMOTION_TYPE(val value : Int) {
        UNDEFINED(0),
        TEXT(1),
        IMAGE(2),
        VIDEO(3)
    }

    /**
     * Enum to specify the promotion animation
     */
    enum class ANIMATION_TYPE(val value : Int) {
        UNDEFINED(0),
        FADEINOUT(1)
    }

    /**
     * Enum holding the error types
     */
    enum class ERROR_TYPE(val value : Int) {
        CONFIG_ERROR(1),
        IMAGE_FAILED(2),
        VIDEO_FAILED(3),
        UNEXPECTED(4)
    }

    /**
     * Enum holding the download states
     */
    enum class DOWNLOAD_TYPE(val value : Int) {
        /**
         * DOWNLOAD_FAILED is -1 rather than 0, and both failure constructors of PromotionRetValue
         * set it as the status.
         */
        DOWNLOAD_FAILED(-1),
        DOWNLOAD_SUCCESSFUL(1),
        DOWNLOAD_ALREADY_DOWNLOADED(2),
        DOWNLOADS_FINISHED(3),
        DOWNLOAD_IMAGE_SUCCESSFUL(4),
        DOWNLOAD_VIDEO_SUCCESSFUL(5)
    }

    /**
     * Animation class that holds the animation type and the duration
     */
    class PromotionAnimation {
        val type : Int? = null
        val duration : Int? = null
    }

    /**
     * Error class holding the data of the media that triggered the error
     */
    class PromotionError {
        private var description : String? = null
        private var url : String? = null
        private var id : String? = null
        private var type : Int? = null

        /**
         * Error holding only the url
         */
        constructor(url : String?, errorDescription: String?) {
            this.url = url
            this.description = errorDescription
        }

        /**
         * Error holding the url, id and type of the media
         */
        constructor(url : String?, errorDescription: String?, id: String?, type : Int?) {
            this.url = url
            this.description = errorDescription
            this.id = id
            this.type = type
        }
    }

    /**
     * Holds the status of a promotion and an optional error
     */
    class PromotionRetValue {
        private var id : String? = null
        private var status : Int? = null
        private var error: PromotionError? = null

        /**
         * Status for the given 'id'
         */
        constructor(id : String?, status : Int?) {
            this.id = id
            this.status = status
        }

        /**
         * Failed download that is not tied to an 'id'
         */
        constructor(url: String?, errorDescription: String?) {
            this.status = DOWNLOAD_TYPE.DOWNLOAD_FAILED.value
            this.error = PromotionError(url, errorDescription)
        }

        /**
         * Failed download for an 'id'
         */
        constructor(url: String?, errorDescription: String?, id: String?, type: Int?) {
            this.status = DOWNLOAD_TYPE.DOWNLOAD_FAILED.value
            this.id = id
            this.error = PromotionError(url, errorDescription, id, type)
        }
    }

    /**
     * A single promotion with its media and link data
     */
    class PromotionItem {
        val type : Int? = null
        val linkUrl : String? = null
        val imageUrl : String? = null
        val videoUrl : String? = null
        val id : String? = null
        val siteId : String? = null
        val description : String? = null
        val title : String? = null

        /**
         * A null type or any value other than 1, 2 or 3 falls back to UNDEFINED, e.g. 0 or 7 both
         * give UNDEFINED.
         */
        fun getTypeEnum() : PROMOTION_TYPE {
            return when(this.type) {
                PROMOTION_TYPE.VIDEO.value -> PROMOTION_TYPE.VIDEO
                PROMOTION_TYPE.IMAGE.value -> PROMOTION_TYPE.IMAGE
                PROMOTION_TYPE.TEXT.value -> PROMOTION_TYPE.TEXT
                else -> PROMOTION_TYPE.UNDEFINED
            }
        }
    }
}
