package com.Renrivo.android.slitte.events

/**
 * The tapp should be changed
 */
class OnSelectTapEvent {

    /**
     * Defaults to false, and every constructor without a _forceClose argument sets it to true.
     */
    var isMenuForceClose: Boolean = false
        private set
    var params: String? = null
        private set
    /**
     * Stays null when a constructor ignores the given type, and tappID and position then keep 0.
     */
    var type: TapEventType? = null
        private set
    var tappID = 0
        private set
    var position = 0
        private set
    var isOnlyNormalTapp = false
        private set
    var isNoDefaultSelect = false
        private set
    var isSelectFromHistory = false
        private set
    /**
     * Only url has a public setter, and all other fields are fixed after construction.
     */
    var url: String? = null
    var name: String? = null
        private set
    var text: String? = null
        private set
    var isUiChoosen = false
        private set

    /**
     * The tapp should be changed
     *
     * @param _value            value that describes the tapp
     * @param _params           optional parameters
     * @param _type             type of the value
     * @param _onlyNormalTapp   only tapps with type normal are allowed
     * @param _noDefaultSelect  value that says if the default select should be called or not.
     */
    constructor(_value: Int, _params: String?, _type: TapEventType, _onlyNormalTapp: Boolean, _noDefaultSelect: Boolean) {
        isMenuForceClose = true
        params = _params
        isNoDefaultSelect = _noDefaultSelect
        when (_type) {
            TapEventType.TAPPID            -> {
                type = _type
                tappID = _value
            }
            TapEventType.POSITION          -> {
                type = _type
                position = _value
                isOnlyNormalTapp = _onlyNormalTapp
            }
            // These types leave type null and drop _value, but params and the flags are still
            // kept.
            TapEventType.NAME, TapEventType.TEXT, TapEventType.UNKNOWN, TapEventType.FIRSTTAPP -> {
                //ignore
            }
        }
    }

    /**
     * The tapp should be changed
     *
     * @param _value              value that describes the tapp
     * @param _params             optional parameters
     * @param _type               type of the value
     * @param _onlyNormalTapp     only tapps with type normal are allowed
     * @param _noDefaultSelect    value that says if the default select should be called or not.
     * @param _selectFromHistory  the tapp is selected from the history
     */
    constructor(_value: Int, _params: String?, _type: TapEventType, _onlyNormalTapp: Boolean, _noDefaultSelect: Boolean, _selectFromHistory: Boolean) {
        isMenuForceClose = true
        params = _params
        isNoDefaultSelect = _noDefaultSelect
        // Only this constructor records a selection from history.
        isSelectFromHistory = _selectFromHistory
        when (_type) {
            TapEventType.TAPPID            -> {
                type = _type
                tappID = _value
            }
            TapEventType.POSITION          -> {
                type = _type
                position = _value
                isOnlyNormalTapp = _onlyNormalTapp
            }
            TapEventType.NAME, TapEventType.TEXT, TapEventType.UNKNOWN, TapEventType.FIRSTTAPP -> {
                //ignore
            }
        }
    }

    /**
     * Select a specific tapp by a url
     *
     * @param _url value that describes the tapps url
     */
    constructor(_url: String) {
        // Leaves type null, so only url and the force-close flag are set.
        isMenuForceClose = true
        url = _url
    }

    constructor(_value: Int, _params: String?, _type: TapEventType, _onlyNormalTapp: Boolean) {
        isMenuForceClose = true
        params = _params
        when (_type) {
            TapEventType.TAPPID            -> {
                type = _type
                tappID = _value
            }
            TapEventType.POSITION          -> {
                type = _type
                position = _value
                isOnlyNormalTapp = _onlyNormalTapp
            }
            // Only this constructor accepts FIRSTTAPP, and it stores the value as tappID.
            TapEventType.FIRSTTAPP         -> {
                type = _type
                tappID = _value
            }
            TapEventType.NAME, TapEventType.TEXT, TapEventType.UNKNOWN -> {
                //ignore
            }
        }
    }

    @JvmOverloads
    constructor(_value: String?, _params: String?, _forceClose: Boolean = true) {
        isMenuForceClose = _forceClose
        params = _params
        type = TapEventType.UNKNOWN
        // The raw value goes to both name and text, since its kind is unknown.
        name = _value
        text = _value
        // A null or non-numeric value gives Integer.MIN_VALUE, while "12" sets both tappID and
        // position to 12.
        tappID = _value?.toIntOrNull() ?: Integer.MIN_VALUE
        position = _value?.toIntOrNull() ?: Integer.MIN_VALUE
    }

    /**
     * Kotlin callers that omit _forceClose must pass _type by name, and Java also gets an overload
     * without _forceClose.
     */
    @JvmOverloads
    constructor(_value: String?, _params: String?, _forceClose: Boolean = true, _type: TapEventType) {
        params = _params
        isMenuForceClose = _forceClose
        when (_type) {
            TapEventType.NAME -> {
                type = _type
                name = _value
            }
            TapEventType.TEXT -> {
                type = _type
                text = _value
            }
            // Numeric and other types are ignored here, which leaves type null and discards
            // _value.
            TapEventType.TAPPID, TapEventType.POSITION, TapEventType.UNKNOWN, TapEventType.FIRSTTAPP -> {
                //ignore
            }
        }
    }

    constructor(_isUiChoosen: Boolean, _value: Int, _params: String?, _type: TapEventType, _onlyNormalTapp: Boolean) {
        isMenuForceClose = true
        params = _params
        // isNoDefaultSelect and isSelectFromHistory stay false in this form.
        isUiChoosen = _isUiChoosen
        when (_type) {
            TapEventType.TAPPID            -> {
                type = _type
                tappID = _value
            }
            TapEventType.POSITION          -> {
                type = _type
                position = _value
                isOnlyNormalTapp = _onlyNormalTapp
            }
            TapEventType.NAME, TapEventType.TEXT, TapEventType.UNKNOWN, TapEventType.FIRSTTAPP -> {
                //ignore
            }
        }
    }

    constructor(_value: Int, _params: String?, _forceClose: Boolean, _type: TapEventType, _onlyNormalTapp: Boolean) {
        params = _params
        // This is the only Int-valued constructor where the caller decides the menu force close.
        isMenuForceClose = _forceClose
        when (_type) {
            TapEventType.TAPPID            -> {
                type = _type
                tappID = _value
            }
            TapEventType.POSITION          -> {
                type = _type
                position = _value
                isOnlyNormalTapp = _onlyNormalTapp
            }
            TapEventType.NAME, TapEventType.TEXT, TapEventType.UNKNOWN, TapEventType.FIRSTTAPP -> {
                //ignore
            }
        }
    }

    enum class TapEventType {
        NAME, TEXT, TAPPID, POSITION, UNKNOWN, FIRSTTAPP
    }
}
