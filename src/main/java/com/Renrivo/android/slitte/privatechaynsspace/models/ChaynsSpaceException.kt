package com.Renrivo.android.slitte.privatechaynsspace.models

/**
 * Base error of the private chayns space
 *
 * @see ChaynsSpaceInvalidDataException
 * @see ChaynsSpaceRequestException
 */
open class ChaynsSpaceException(m: String, e: Exception? = null) : Exception(m, e)
