package com.Renrivo.android.slitte.privatechaynsspace.models

/**
 * Error caused by invalid data in the private chayns space
 *
 * @see ChaynsSpaceException
 * @see ChaynsSpaceRequestException
 */
class ChaynsSpaceInvalidDataException(m: String, e: Exception? = null) :
    ChaynsSpaceException(m, e)
