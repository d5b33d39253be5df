/*
 * Builds the JSON body for a signed-upload-URL request and provides small byte-array and file
 * helpers. `getModel` reads a file's MIME type, size and name, gives every listed user the same
 * encrypted key, and can add a preview thumbnail. `toRequestBody` then serializes the finished
 * request with Gson.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import android.util.Base64
import android.webkit.MimeTypeMap
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceInvalidDataException
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceMetadata
import com.Renrivo.android.slitte.privatechaynsspace.models.GetSignedUploadUrlRequest
import com.Renrivo.android.slitte.privatechaynsspace.models.User
import com.Renrivo.android.slitte.privatechaynsspace.models.UserWithKey
import com.google.gson.Gson
import java.io.File
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Serializes every field of the request with a fresh Gson instance and passes no media type to the
 * body.
 */
internal fun GetSignedUploadUrlRequest.toRequestBody(): RequestBody {

    val json = Gson().toJson(this)
    return json.toRequestBody()
}

@Throws(ChaynsSpaceInvalidDataException::class)
internal fun GetSignedUploadUrlRequest.Companion.getModel(
    personId: String,
    file: File,
    path: List<String>?,
    encryptedFileKey: ByteArray,
    previewThumbnail: ByteArray? = null,
    users: ArrayList<User>
): GetSignedUploadUrlRequest {

    // Throws before anything is built when MimeTypeMap knows no type for the file's extension, so
    // such files cannot be uploaded.
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: throw ChaynsSpaceInvalidDataException("getModel: mime type for file extension is null")
    // `File.length()` returns 0 for a missing file, so the size is not checked here.
    val size = file.length()
    val user = User(personId)

    val metaDataList = arrayListOf(
        ChaynsSpaceMetadata("contentType", mimeType, false),
        ChaynsSpaceMetadata("fileName", file.name, false),
        ChaynsSpaceMetadata("sourceApp", "android-standard-release-7.214", false)
    )

    // every user gets the same encrypted file key
    val keys = ArrayList(users.map { UserWithKey(it, String(encryptedFileKey, Charsets.UTF_8), path) })


    val request = GetSignedUploadUrlRequest(
        size,
        user,
        metaDataList,
        keys
    )

    // The thumbnail is appended after construction and is the only metadata entry flagged true.
    previewThumbnail?.let {
        request.metadata.add(ChaynsSpaceMetadata("previewThumbnail", String(it, Charsets.UTF_8), true))
    }

    return request

}

fun List<ByteArray>.sum(): ByteArray {
    // Preallocates the total length, so [1,2] and [3] become [1,2,3]; an empty list yields an
    // empty array.
    val result = ByteArray(this.sumBy { it.size })
    var i = 0
    for (bytes in this) {
        java.lang.System.arraycopy(bytes, 0, result, i, bytes.size)
        i += bytes.size
    }
    return result
}

fun ByteArray.toBase64(): ByteArray {
    return Base64.encode(this, Base64.NO_WRAP)
}

/**
 * The flag must match how the data was encoded.
 */
fun ByteArray.fromBase64(encoderFlag: Int = Base64.NO_WRAP): ByteArray {
    return Base64.decode(this, encoderFlag)
}

fun File.isImage(): Boolean {
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension)
    return if (mimeType != null){
        // Compares the part before the slash, so "image/png" gives true; an unknown extension
        // gives false.
        mimeType.split("/")[0] == "image"
    } else
        false
}
