package com.renrivo.documentscanner.support

/**
 * The result of a use case: a [Left] holds the failure, a [Right] the value.
 */
sealed class Either<out L, out R>

class Left<out L>(val a: L) : Either<L, Nothing>()

class Right<out R>(val b: R) : Either<Nothing, R>()
