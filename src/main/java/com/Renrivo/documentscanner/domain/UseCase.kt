package com.renrivo.documentscanner.domain

import com.renrivo.documentscanner.support.Either

/**
 * One step of the scan. [run] reports an error as a [com.renrivo.documentscanner.support.Left]
 * instead of throwing it.
 */
abstract class UseCase<out Type, in Params> {
    abstract suspend fun run(params: Params): Either<Failure, Type>
}
