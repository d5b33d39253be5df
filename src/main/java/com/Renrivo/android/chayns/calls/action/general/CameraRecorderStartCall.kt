package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode zeigt einen Dialog an um Videos aufzuzeichnen.
 */
class CameraRecorderStartCall : BaseChaynsCall() {
    /**
     * Folgende Parameter können gesetzt werden:
     * - enabled
     * - cameraType: Welche Kamera soll genutzt werden
     * - videoQuality: Auflösung
     * - videoDuration: Maximal Länge des Videos
     * - folderName: Innerhalb welchen Unterordners auf dem Server soll das Video gespeichert werden
     */
    private var enabled: Boolean = false

    /** also see [CameraType] */
    private var cameraType: String? = null

    private var snapFileName: String? = null

    /** also see [VideoQuality] */
    private var videoQuality: String? = null

    private var videoDuration: Int = 0

    private var folderName: String? = null

    /** also see [VideoEncoding] */
    private var videoEncoding: String? = null


    override fun call() {
        /**
         * dieser Parameter kann Front oder Back enthalten. Standardwert ist FRONT
         */
        var cameraType = CameraType.FRONT
        // Only a case-insensitive "BACK" selects the back camera. Null or any other value keeps
        // FRONT.
        this.cameraType?.let {
            if (it.equals("BACK", true)) {
                cameraType = CameraType.BACK
            }
        }

        /**
         * dieser Parameter kann Low, Medium und High enthalten. Standardwert ist MEDIUM
         */
        var videoQuality = VideoQuality.MEDIUM
        // Matching ignores case. Null or unknown strings keep MEDIUM.
        this.videoQuality?.let {
            if (it.equals("LOW", true)) {
                videoQuality = VideoQuality.LOW
            } else if (it.equals("HIGH", true)) {
                videoQuality = VideoQuality.HIGH
            }
        }

        /**
         * dieser Parameter kann H263, MPEG und H264 enthalten. Standardwert ist H264
         */
        var videoEncoding = VideoEncoding.H264
        // Null or unrecognised encodings keep H264. "h263" also matches, because case is ignored.
        this.videoEncoding?.let {
            if (it.equals("H263", true)) {
                videoEncoding = VideoEncoding.H263
            } else if (it.equals("MPEG", true)) {
                videoEncoding = VideoEncoding.MPEG
            }
        }

        // Only the parsed enums reach execute, never the raw strings. videoDuration defaults to 0.
        execute(enabled, cameraType, videoQuality, videoDuration, folderName, snapFileName, videoEncoding)
    }


    enum class CameraType {
        BACK, FRONT
    }


    enum class VideoQuality {
        LOW, MEDIUM, HIGH
    }


    enum class VideoEncoding {
        H263, MPEG, H264
    }
}
