/*
 * Exception subclass that carries only a message and adds no state.
 */
package com.renrivo.android.tobittextlib

class DuplicateTextStringException(message: String) : Exception(message)
