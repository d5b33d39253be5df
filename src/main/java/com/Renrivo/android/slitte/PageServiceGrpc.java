/*
 * Describes a two-method unary RPC service for pages and gives client stubs plus a server base
 * class for it, with every message marshalled as protobuf-lite. The method descriptors and the
 * service descriptor are each built once, on first use, and cached in volatile statics behind
 * double-checked locking on the class. Every stub, the server binding and getServiceDescriptor
 * therefore share the same instances. Clients choose a callback, blocking or future stub through
 * the factory methods, and each stub call opens a new call on the stub's channel with its call
 * options. On the server, bindService pairs each descriptor with a MethodHandlers instance, which
 * routes by a numeric method id to the subclass's getPages or getPage.
 */
package com.Renrivo.android.slitte;

public final class PageServiceGrpc {

    /**
     * Only static members and nested types are used, so no instance is ever made.
     */
    private PageServiceGrpc() {
    }

    /**
     * The full name of each method is this name, a slash and the method name, for example
     * "com.renrivo.chaynsservice.rpc.page.PageService/GetPages". Client and server must agree on it
     * exactly.
     */
    public static final String SERVICE_NAME = "com.renrivo.chaynsservice.rpc.page.PageService";

    // Static method descriptors that strictly reflect the proto.
    private static volatile io.grpc.MethodDescriptor<BasicRequest,
            GetPagesResponse> getGetPagesMethod;

    /**
     * Both methods take a BasicRequest; this one has the full name SERVICE_NAME plus "/GetPages"
     * and answers with a GetPagesResponse, and the default instances tell the marshallers which
     * message types to parse and write.
     */
    public static io.grpc.MethodDescriptor<BasicRequest,
            GetPagesResponse> getGetPagesMethod() {
        io.grpc.MethodDescriptor<BasicRequest, GetPagesResponse> getGetPagesMethod;
        // Reads the volatile field once into a local, so the usual path after the first build
        // costs one volatile read and no lock.
        if ((getGetPagesMethod = PageServiceGrpc.getGetPagesMethod) == null) {
            synchronized (PageServiceGrpc.class) {
                // Checks again under the lock, because another thread may have built and stored
                // the descriptor while this one waited, and a second build would give callers two
                // different instances.
                if ((getGetPagesMethod = PageServiceGrpc.getGetPagesMethod) == null) {
                    // The chained assignment stores the finished descriptor in the field for later
                    // callers and in the local for this return; volatile makes other threads see
                    // it fully built.
                    PageServiceGrpc.getGetPagesMethod = getGetPagesMethod =
                            io.grpc.MethodDescriptor.<BasicRequest, GetPagesResponse>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetPages"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            BasicRequest.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            GetPagesResponse.getDefaultInstance()))
                                    .build();
                }
            }
        }
        return getGetPagesMethod;
    }

    private static volatile io.grpc.MethodDescriptor<BasicRequest,
            GetPageResponse> getGetPageMethod;

    /**
     * Same lazy, locked build as getGetPagesMethod; only the name "GetPage" and the
     * GetPageResponse type differ.
     */
    public static io.grpc.MethodDescriptor<BasicRequest,
            GetPageResponse> getGetPageMethod() {
        io.grpc.MethodDescriptor<BasicRequest, GetPageResponse> getGetPageMethod;
        if ((getGetPageMethod = PageServiceGrpc.getGetPageMethod) == null) {
            synchronized (PageServiceGrpc.class) {
                if ((getGetPageMethod = PageServiceGrpc.getGetPageMethod) == null) {
                    PageServiceGrpc.getGetPageMethod = getGetPageMethod =
                            io.grpc.MethodDescriptor.<BasicRequest, GetPageResponse>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetPage"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            BasicRequest.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            GetPageResponse.getDefaultInstance()))
                                    .build();
                }
            }
        }
        return getGetPageMethod;
    }

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static PageServiceStub newStub(io.grpc.Channel channel) {
        // The library's static newStub calls this factory to make the stub for the given channel;
        // later copies with changed options come from the stub's own build method.
        io.grpc.stub.AbstractStub.StubFactory<PageServiceStub> factory =
                new io.grpc.stub.AbstractStub.StubFactory<PageServiceStub>() {
                    @java.lang.Override
                    public PageServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        return new PageServiceStub(channel, callOptions);
                    }
                };
        return PageServiceStub.newStub(factory, channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static PageServiceBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        // Same pattern as newStub, yielding a stub whose calls block the calling thread until the
        // reply arrives.
        io.grpc.stub.AbstractStub.StubFactory<PageServiceBlockingStub> factory =
                new io.grpc.stub.AbstractStub.StubFactory<PageServiceBlockingStub>() {
                    @java.lang.Override
                    public PageServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        return new PageServiceBlockingStub(channel, callOptions);
                    }
                };
        return PageServiceBlockingStub.newStub(factory, channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static PageServiceFutureStub newFutureStub(
            io.grpc.Channel channel) {
        // Same pattern as newStub, yielding a stub whose calls return a ListenableFuture at once.
        io.grpc.stub.AbstractStub.StubFactory<PageServiceFutureStub> factory =
                new io.grpc.stub.AbstractStub.StubFactory<PageServiceFutureStub>() {
                    @java.lang.Override
                    public PageServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        return new PageServiceFutureStub(channel, callOptions);
                    }
                };
        return PageServiceFutureStub.newStub(factory, channel);
    }

    /**
     * Subclasses override getPages and getPage to serve calls; any method left as is answers its
     * caller with an UNIMPLEMENTED status.
     */
    public static abstract class PageServiceImplBase implements io.grpc.BindableService {

        public void getPages(BasicRequest request,
                             io.grpc.stub.StreamObserver<GetPagesResponse> responseObserver) {
            // Sends the UNIMPLEMENTED error through the observer, so a client gets an error status
            // rather than a call that hangs.
            io.grpc.stub.ServerCalls
                    .asyncUnimplementedUnaryCall(getGetPagesMethod(), responseObserver);
        }

        public void getPage(BasicRequest request,
                            io.grpc.stub.StreamObserver<GetPageResponse> responseObserver) {
            io.grpc.stub.ServerCalls
                    .asyncUnimplementedUnaryCall(getGetPageMethod(), responseObserver);
        }

        /**
         * Final so that every subclass binds through the same cached descriptors; each method id
         * given here must match its case in MethodHandlers.invoke, or calls to it end in an
         * AssertionError.
         */
        @java.lang.Override
        public final io.grpc.ServerServiceDefinition bindService() {
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            getGetPagesMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            BasicRequest,
                                            GetPagesResponse>(
                                            this, METHODID_GET_PAGES)))
                    .addMethod(
                            getGetPageMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            BasicRequest,
                                            GetPageResponse>(
                                            this, METHODID_GET_PAGE)))
                    .build();
        }
    }

    /**
     * Calls return at once, and the outcome arrives later through the given StreamObserver.
     */
    public static final class PageServiceStub extends io.grpc.stub.AbstractAsyncStub<PageServiceStub> {
        private PageServiceStub(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * The stub's with-style methods call this to make a copy on the same channel with changed
         * call options, such as a deadline.
         */
        @java.lang.Override
        protected PageServiceStub build(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new PageServiceStub(channel, callOptions);
        }

        public void getPages(BasicRequest request,
                             io.grpc.stub.StreamObserver<GetPagesResponse> responseObserver) {
            // The observer gets onNext with the one response and then onCompleted, or gets onError
            // if the call fails.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getGetPagesMethod(), getCallOptions()), request, responseObserver);
        }

        public void getPage(BasicRequest request,
                            io.grpc.stub.StreamObserver<GetPageResponse> responseObserver) {
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getGetPageMethod(), getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Each call holds the calling thread until the single response arrives; a failed call surfaces
     * as a thrown status exception instead of a return value.
     */
    public static final class PageServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<PageServiceBlockingStub> {
        private PageServiceBlockingStub(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected PageServiceBlockingStub build(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new PageServiceBlockingStub(channel, callOptions);
        }

        public GetPagesResponse getPages(BasicRequest request) {
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getGetPagesMethod(), getCallOptions(), request);
        }

        public GetPageResponse getPage(BasicRequest request) {
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getGetPageMethod(), getCallOptions(), request);
        }
    }

    /**
     * Each call returns a ListenableFuture that completes with the response or fails with the
     * call's error status.
     */
    public static final class PageServiceFutureStub extends io.grpc.stub.AbstractFutureStub<PageServiceFutureStub> {
        private PageServiceFutureStub(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected PageServiceFutureStub build(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new PageServiceFutureStub(channel, callOptions);
        }

        public com.google.common.util.concurrent.ListenableFuture<GetPagesResponse> getPages(
                BasicRequest request) {
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getGetPagesMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<GetPageResponse> getPage(
                BasicRequest request) {
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getGetPageMethod(), getCallOptions()), request);
        }
    }

    /**
     * Dispatch ids shared by bindService and MethodHandlers.invoke: 0 routes to getPages and 1 to
     * getPage, so any new method needs a new id in both places.
     */
    private static final int METHODID_GET_PAGES = 0;
    private static final int METHODID_GET_PAGE = 1;

    /**
     * Implements all four handler shapes, but only the unary invoke routes anywhere; both methods
     * are registered with asyncUnaryCall, so only that path is used.
     */
    private static final class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final PageServiceImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(PageServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // The unchecked casts hold because bindService pairs each id with its matching request
            // and response types; an id with no case throws AssertionError.
            switch (methodId) {
                case METHODID_GET_PAGES:
                    serviceImpl.getPages((BasicRequest) request,
                            (io.grpc.stub.StreamObserver<GetPagesResponse>) responseObserver);
                    break;
                case METHODID_GET_PAGE:
                    serviceImpl.getPage((BasicRequest) request,
                            (io.grpc.stub.StreamObserver<GetPageResponse>) responseObserver);
                    break;
                default:
                    throw new AssertionError();
            }
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Built lazily like the method descriptors, and read only through getServiceDescriptor.
     */
    private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

    /**
     * Uses the same double-checked locking as the method getters, returning one shared descriptor
     * for every caller.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        io.grpc.ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (PageServiceGrpc.class) {
                // Reads the field again under the lock, since another thread may have stored the
                // descriptor while this one waited.
                result = serviceDescriptor;
                if (result == null) {
                    // Lists the same two cached method descriptors that bindService registers; a
                    // method missing from either place would make the descriptor and the server's
                    // bindings disagree.
                    serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .addMethod(getGetPagesMethod())
                            .addMethod(getGetPageMethod())
                            .build();
                }
            }
        }
        return result;
    }
}
