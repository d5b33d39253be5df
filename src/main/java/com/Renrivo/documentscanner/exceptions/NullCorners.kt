package com.renrivo.documentscanner.exceptions

/**
 * No paper sheet was found in the picture.
 */
class NullCorners : Exception("no document corners found")
