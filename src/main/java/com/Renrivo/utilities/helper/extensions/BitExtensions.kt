package com.renrivo.utilities.helper.extensions

/**
 * Gets a value indicating whether the bit at the specified [bitIndex] is set.
 */
fun Byte.isSet(bitIndex: Int): Boolean {
    // toInt() sign-extends a negative byte, but masking with one bit 0..7 leaves a non-negative
    // result, so "> 0" also holds for bit 7. For example, (-128).isSet(7) masks to 0x80, which is
    // 128.
    if (bitIndex !in 0..7)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    return (this.toInt() and (1 shl bitIndex)) > 0
}

/**
 * Returns a Byte value with the bit at the specified [bitIndex] set.
 */
fun Byte.set(bitIndex: Int): Byte {
    // toByte() keeps only the low 8 bits, so sign-extended upper bits are dropped. Setting bit 7
    // of 0 gives -128.
    if (bitIndex !in 0..7)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    return (this.toInt() or (1 shl bitIndex)).toByte()
}

/**
 * Returns a Byte value with the bit at the specified [bitIndex] changed to match the given [value].
 */
fun Byte.set(bitIndex: Int, value: Boolean): Byte {
    if (bitIndex !in 0..7)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    return if (value) set(bitIndex) else clear(bitIndex)
}

/**
 * Returns a Byte value with the bit at the specified [bitIndex] cleared.
 */
fun Byte.clear(bitIndex: Int): Byte {
    // inv() turns the single-bit mask into all ones except the target. Bit 0 gives ...FFFE, so
    // only that bit is cleared.
    if (bitIndex !in 0..7)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    return (this.toInt() and (1 shl bitIndex).inv()).toByte()
}

/**
 * Returns a Byte value with the bit at the specified [bitIndex] flipped.
 */
fun Byte.toggle(bitIndex: Int): Byte {
    if (bitIndex !in 0..7)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    return (this.toInt() xor (1 shl bitIndex)).toByte()
}

/**
 * Gets a value indicating whether the bit at the specified [bitIndex] is set.
 */
fun ByteArray.isSet(bitIndex: Int): Boolean {
    // Bits are numbered across the whole array, from 0 to size*8-1. Bit 0 is the lowest bit of
    // this[0], and bit 8 is the lowest bit of this[1]. For example, bitIndex 13 gives arrayIndex
    // 1, bit 5.
    if (this.isEmpty() || bitIndex !in 0..(this.size * 8)-1)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    val arrayIndex = bitIndex / 8
    return this[arrayIndex].isSet(bitIndex - (arrayIndex * 8))
}

/**
 * Sets the bit at the specified [bitIndex].
 */
fun ByteArray.set(bitIndex: Int) {
    if (this.isEmpty() || bitIndex !in 0..(this.size * 8)-1)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    val arrayIndex = bitIndex / 8
    // Byte is a value type, so the changed byte must be written back. The array is changed in
    // place.
    this[arrayIndex] = this[arrayIndex].set(bitIndex - (arrayIndex * 8))
}

/**
 * Sets the bit at the specified [bitIndex] to match the given [value].
 */
fun ByteArray.set(bitIndex: Int, value: Boolean) {
    // set and clear check the range again.
    if (this.isEmpty() || bitIndex !in 0..(this.size * 8)-1)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    if (value) {
        this.set(bitIndex)
    } else {
        this.clear(bitIndex)
    }
}

/**
 * Clears the bit at the specified [bitIndex].
 */
fun ByteArray.clear(bitIndex: Int) {
    if (this.isEmpty() || bitIndex !in 0..(this.size * 8)-1)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    val arrayIndex = bitIndex / 8
    this[arrayIndex] = this[arrayIndex].clear(bitIndex - (arrayIndex * 8))
}

/**
 * Flips the bit at the specified [bitIndex].
 */
fun ByteArray.toggle(bitIndex: Int) {
    if (this.isEmpty() || bitIndex !in 0..(this.size * 8)-1)
        throw IllegalArgumentException("`bitIndex` between 0 and 7 expected")

    val arrayIndex = bitIndex / 8
    this[arrayIndex] = this[arrayIndex].toggle(bitIndex - (arrayIndex * 8))
}
