/*
 * Adds a bearer authorization header to each call on a channel that carries this interceptor.
 * interceptCall wraps the call of the next channel and sets the header in checkedStart. The web
 * token is therefore read anew at every call start, so a renewed token takes effect without
 * rebuilding the channel.
 */
package com.Renrivo.android.slitte.grpc

import com.Renrivo.android.slitte.manager.LoginManager

import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ClientInterceptors
import io.grpc.MethodDescriptor
import io.grpc.Metadata

/**
 * Interceptor for the grpc channel, so we do not need to add the authentication header for each call manually
 */
class GrpcClientInterceptor : ClientInterceptor {
    companion object {
        private const val ACCESS_TOKEN: String = "authorization"

    }

    override fun <ReqT : Any?, RespT : Any?> interceptCall(
        method: MethodDescriptor<ReqT, RespT>?, callOptions: CallOptions?, next: Channel
    ): ClientCall<ReqT, RespT> {
        val call = next.newCall(method, callOptions)

        return object : ClientInterceptors.CheckedForwardingClientCall<ReqT, RespT>(call) {
            override fun checkedStart(
                responseListener: ClientCall.Listener<RespT>?,
                headers: Metadata
            ) {
                headers.put(
                    Metadata.Key.of(ACCESS_TOKEN, Metadata.ASCII_STRING_MARSHALLER),
                    "Bearer " + LoginManager.getInstance().webToken
                )
                // The wrapped call must be started with the amended headers; otherwise the request
                // never goes out.
                call.start(responseListener, headers)
            }
        }
    }
}
