package com.renrivo.utilities.helper.extensions

/**
 * Returns a byte array which is a representation of this int.
 *
 * The returned array is in big endian format, meaning that the first byte of the array is the most significant.
 *
 * @param bits number of bits to use (must be divisable by 8)
 *
 * @return byte array
 */
fun Int.toByteArray(bits: Int = 32): ByteArray {
    if (8 > bits || bits > 32)
        throw IllegalArgumentException("'bits' must be in range 8..32")

    if (bits % 8 != 0)
        throw IllegalArgumentException("'bits' must be multiple of 8")

    val byteArray = ByteArray(bits / 8)

    // Bytes are filled least significant first, then reversed into big-endian. Fewer bits keep
    // only the low-order bytes: 0x12345678.toByteArray(16) gives [0x56, 0x78].
    var value = this
    for (index in byteArray.indices) {
        // take the last 8 bit
        byteArray[index] = (value and 0xFF).toByte()
        // shift by 8 bit
        value = value shr 8
    }

    return byteArray.reversedArray()
}

/**
 * Returns a byte array which is a representation of this long.
 *
 * The returned array is in big endian format, meaning that the first byte of the array is the most significant.
 *
 * @param bits number of bits to use (must be divisable by 8)
 *
 * @return byte array
 */
fun Long.toByteArray(bits: Int = 64): ByteArray {
    if (8 > bits || bits > 64)
        throw IllegalArgumentException("'bits' must be in range 8..64")

    if (bits % 8 != 0)
        throw IllegalArgumentException("'bits' must be multiple of 8")

    val byteArray = ByteArray(bits / 8)

    var value = this
    for (index in byteArray.indices) {
        // take the last 8 bit
        byteArray[index] = (value and 0xFF).toByte()
        // shift by 8 bit
        value = value shr 8
    }

    return byteArray.reversedArray()
}

fun Byte.toBinaryString(pad: Int = 8): String {
    val int = this.toInt()
    // Adding 256 reads a negative byte as unsigned, so -1 gives "11111111". pad only pads and
    // never truncates.
    return (if (int < 0) int + 256 else int).toString(2).padStart(pad, '0')
}

/**
 * Output is lowercase, so -1 gives "ff" and 10 gives "0a".
 */
fun Byte.toHexString(): String = (if (this.toInt() < 0) this.toInt() + 256 else this.toInt()).toString(16).padStart(2, '0')

/**
 * This clamps the value to min..max.
 */
fun Int.range(min: Int, max: Int) = when {
    this < min -> min
    this > max -> max
    else -> this
}
