/*
 * Exception subclass that carries only a message and adds no state.
 */
package com.renrivo.android.tobittextlib

class LibMissingException(message: String) : Exception(message)
