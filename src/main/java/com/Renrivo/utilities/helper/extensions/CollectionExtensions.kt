package com.renrivo.utilities.helper.extensions

import java.nio.ByteBuffer
import java.util.UUID

/**
 * Converts this byte array to an int.
 * @return An integer created from the values of the array.
 */
fun ByteArray.toInt(): Int {
    // Shorter arrays are left-padded with zeros and read big-endian, so there is no sign
    // extension. [0x01, 0x02] gives 258, [0xFF] gives 255, four 0xFF bytes give -1, and empty
    // gives 0.
    val missingBytes = 4 - this.size
    if (missingBytes < 0) {
        throw IllegalArgumentException("maximum of 4 bytes allowed")
    }

    val b = ByteArray(4)
    for (i in 0..3) {
        b[i] = 0x00
    }
    for (i in 0..this.size-1) {
        b[i+missingBytes] = this[i]
    }

    return ByteBuffer.wrap(b).int
}

/**
 * Converts this byte list to an int.
 * @return An integer created from the values of the list.
 */
fun List<Byte>.toInt(): Int {
    return this.toByteArray().toInt()
}

/**
 * Converts this byte array to a long.
 * @return A long created from the values of the array.
 */
fun ByteArray.toLong(): Long {
    val missingBytes = 8 - this.size
    if (missingBytes < 0) {
        throw IllegalArgumentException("maximum of 8 bytes allowed")
    }

    val b = ByteArray(8)
    for (i in 0..7) {
        b[i] = 0x00
    }
    for (i in 0..this.size-1) {
        b[i+missingBytes] = this[i]
    }

    return ByteBuffer.wrap(b).long
}

fun ByteArray?.toHexString(prefix: String = "", delimiter: String = ""): String {
    if (this == null) {
        return "null"
    }
    if (this.isEmpty()) {
        return ""
    }

    val builder: StringBuilder = StringBuilder(this.size * 6 + 1)
    for (byte in this) {
        // %X formats a negative Byte as unsigned, uppercase, two digits. [0x0A, -1] with prefix
        // "0x" and delimiter ":" gives "0x0A:0xFF".
        builder.append(prefix + "%02X".format(byte) + delimiter)
    }
    if (!delimiter.isEmpty() && builder.length > delimiter.length) {
        // drop the trailing delimiter
        builder.setLength(builder.length - delimiter.length)
    }

    return builder.toString()
}

fun ByteArray?.toHexString(delimiter: String = ""): String {
    return this.toHexString("", delimiter)
}

/**
 * Only the first 16 bytes are used, and the first 8 are most significant. A null or shorter array
 * yields UUID(0, 0).
 */
fun ByteArray?.toUUID(): UUID =
        if (this != null && this.size >= 16)
            UUID(this.sliceArray(0..7).toLong(), this.sliceArray(8..15).toLong())
        else UUID(0, 0)

/**
 * Shift the array to right.
 */
fun <T> Array<T>.shiftRight(elements: Int) {
    // This rotates: [1,2,3,4].shiftRight(1) gives [4,1,2,3]. The tail is saved first, and the loop
    // runs downward so each element is read before it is overwritten.
    if (elements >= this.size) {
        return
    }

    val chunk = this.copyOfRange(this.size-elements, this.size)
    for (i in this.size-elements-1 downTo 0) {
        this[i + elements] = this[i]
    }
    for (i in 0..chunk.size-1) {
        this[i] = chunk[i]
    }
}

/**
 * Shift the array to left.
 */
fun <T> Array<T>.shiftLeft(elements: Int) {
    // [1,2,3,4].shiftLeft(1) gives [2,3,4,1]. The head is saved first, and the loop runs upward
    // because the source lies ahead.
    if (elements >= this.size) {
        return
    }

    val chunk = this.copyOfRange(0, elements)
    for (i in 0..this.size-elements-1) {
        this[i] = this[i + elements]
    }
    for (i in 0..chunk.size-1) {
        this[this.size-elements + i] = chunk[i]
    }
}
