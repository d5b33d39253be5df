package com.Renrivo.android.slitte.privatechaynsspace.models

/**
 * Error when using the private chayns space API endpoints
 *
 * @see ChaynsSpaceException
 * @see ChaynsSpaceInvalidDataException
 */
class ChaynsSpaceRequestException(m: String, e: Exception? = null) :
    ChaynsSpaceException(m, e)
