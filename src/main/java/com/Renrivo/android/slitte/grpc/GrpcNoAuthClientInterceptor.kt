package com.Renrivo.android.slitte.grpc

import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.MethodDescriptor

/**
 * Interceptor for channels whose calls need no login (site settings): calls go out without an
 * authorization header.
 */
class GrpcNoAuthClientInterceptor : ClientInterceptor {
    override fun <ReqT : Any?, RespT : Any?> interceptCall(
        method: MethodDescriptor<ReqT, RespT>?, callOptions: CallOptions?, next: Channel
    ): ClientCall<ReqT, RespT> = next.newCall(method, callOptions)
}
