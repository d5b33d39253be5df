package com.renrivo.documentscanner.domain

/**
 * What a use case reports when its work threw.
 */
class Failure(val throwable: Throwable)
