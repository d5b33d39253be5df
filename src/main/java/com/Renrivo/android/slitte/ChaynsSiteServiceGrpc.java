/*
 * Describes a remote service with two unary calls, GetData and GetNavigationItems, and builds
 * client stubs and a server base class on top of them. Each method descriptor and the service
 * descriptor are built once, lazily, under a lock on the class, and every stub and the server
 * binding reach them only through their getters. Clients choose a callback-style, blocking or
 * future-based stub, each wrapping a Channel. On the server side, bindService pairs each
 * descriptor with a MethodHandlers instance whose integer id routes a request to the matching
 * overridable method.
 */
package com.Renrivo.android.slitte;

public final class ChaynsSiteServiceGrpc {

  private ChaynsSiteServiceGrpc() {}

  /**
   * The full method names are built as this name, a slash and the method name, for example this
   * name followed by "/GetData".
   */
  public static final String SERVICE_NAME = "com.renrivo.chaynsservice.rpc.chaynssite.ChaynsSiteService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<GetDataRequest,
      GetDataResponse> getGetDataMethod;

  /**
   * Builds a unary descriptor whose request and response are encoded with protobuf-lite
   * marshallers taken from the message default instances, and marks it for local trace sampling.
   */
  public static io.grpc.MethodDescriptor<GetDataRequest,
      GetDataResponse> getGetDataMethod() {
    // The volatile field is read into a local so the fast path reads it only once.
    io.grpc.MethodDescriptor<GetDataRequest, GetDataResponse> getGetDataMethod;
    // Fast path without locking: once the descriptor is published, the volatile read sees it fully
    // built.
    if ((getGetDataMethod = ChaynsSiteServiceGrpc.getGetDataMethod) == null) {
      synchronized (ChaynsSiteServiceGrpc.class) {
        // Checked again under the lock so that two threads racing past the first check don't both
        // build a descriptor; the later one reuses the first.
        if ((getGetDataMethod = ChaynsSiteServiceGrpc.getGetDataMethod) == null) {
          // Publishes to the volatile field and keeps the same object in the local that is
          // returned.
          ChaynsSiteServiceGrpc.getGetDataMethod = getGetDataMethod =
              io.grpc.MethodDescriptor.<GetDataRequest, GetDataResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  GetDataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  GetDataResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetDataMethod;
  }

  private static volatile io.grpc.MethodDescriptor<BasicRequest,
      GetNavigationItemsResponse> getGetNavigationItemsMethod;

  /**
   * Same lazy pattern; this call sends a BasicRequest (site id, id and platform) and expects a
   * GetNavigationItemsResponse.
   */
  public static io.grpc.MethodDescriptor<BasicRequest,
      GetNavigationItemsResponse> getGetNavigationItemsMethod() {
    io.grpc.MethodDescriptor<BasicRequest, GetNavigationItemsResponse> getGetNavigationItemsMethod;
    if ((getGetNavigationItemsMethod = ChaynsSiteServiceGrpc.getGetNavigationItemsMethod) == null) {
      synchronized (ChaynsSiteServiceGrpc.class) {
        if ((getGetNavigationItemsMethod = ChaynsSiteServiceGrpc.getGetNavigationItemsMethod) == null) {
          ChaynsSiteServiceGrpc.getGetNavigationItemsMethod = getGetNavigationItemsMethod =
              io.grpc.MethodDescriptor.<BasicRequest, GetNavigationItemsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetNavigationItems"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  GetNavigationItemsResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetNavigationItemsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ChaynsSiteServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets the library create the stub and later make copies of it through the same
    // constructor.
    io.grpc.stub.AbstractStub.StubFactory<ChaynsSiteServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChaynsSiteServiceStub>() {
        @Override
        public ChaynsSiteServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChaynsSiteServiceStub(channel, callOptions);
        }
      };
    return ChaynsSiteServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ChaynsSiteServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Calls on this stub hold the calling thread until the single response or an error arrives.
    io.grpc.stub.AbstractStub.StubFactory<ChaynsSiteServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChaynsSiteServiceBlockingStub>() {
        @Override
        public ChaynsSiteServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChaynsSiteServiceBlockingStub(channel, callOptions);
        }
      };
    return ChaynsSiteServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ChaynsSiteServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Calls on this stub return at once with a ListenableFuture that later completes with the
    // response or fails.
    io.grpc.stub.AbstractStub.StubFactory<ChaynsSiteServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChaynsSiteServiceFutureStub>() {
        @Override
        public ChaynsSiteServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChaynsSiteServiceFutureStub(channel, callOptions);
        }
      };
    return ChaynsSiteServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base: a subclass overrides the calls it serves, and any call left as is answers
   * with an UNIMPLEMENTED status.
   */
  public static abstract class ChaynsSiteServiceImplBase implements io.grpc.BindableService {

    public void getData(GetDataRequest request,
        io.grpc.stub.StreamObserver<GetDataResponse> responseObserver) {
      // Completes the observer with an UNIMPLEMENTED status for this method instead of a response.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetDataMethod(), responseObserver);
    }

    public void getNavigationItems(BasicRequest request,
        io.grpc.stub.StreamObserver<GetNavigationItemsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetNavigationItemsMethod(), responseObserver);
    }

    /**
     * Final, so every server gets the same table: each descriptor is wrapped with asyncUnaryCall
     * over a MethodHandlers carrying the METHODID that invoke later switches on.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GetDataRequest,
                GetDataResponse>(
                  this, METHODID_GET_DATA)))
          .addMethod(
            getGetNavigationItemsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                BasicRequest,
                GetNavigationItemsResponse>(
                  this, METHODID_GET_NAVIGATION_ITEMS)))
          .build();
    }
  }

  /**
   * Callback stub: the response or the error is delivered to the StreamObserver passed with each
   * call.
   */
  public static final class ChaynsSiteServiceStub extends io.grpc.stub.AbstractAsyncStub<ChaynsSiteServiceStub> {
    private ChaynsSiteServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The library calls this when the stub is copied with changed call options, for example a
     * deadline, and the copy keeps the same channel.
     */
    @Override
    protected ChaynsSiteServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChaynsSiteServiceStub(channel, callOptions);
    }

    public void getData(GetDataRequest request,
        io.grpc.stub.StreamObserver<GetDataResponse> responseObserver) {
      // Each invocation opens a new ClientCall with this stub's current options, sends the one
      // request and returns without waiting.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetDataMethod(), getCallOptions()), request, responseObserver);
    }

    public void getNavigationItems(BasicRequest request,
        io.grpc.stub.StreamObserver<GetNavigationItemsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetNavigationItemsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  public static final class ChaynsSiteServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<ChaynsSiteServiceBlockingStub> {
    private ChaynsSiteServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected ChaynsSiteServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChaynsSiteServiceBlockingStub(channel, callOptions);
    }

    /**
     * Throws a StatusRuntimeException when the call ends with a non-OK status.
     */
    public GetDataResponse getData(GetDataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetDataMethod(), getCallOptions(), request);
    }

    public GetNavigationItemsResponse getNavigationItems(BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetNavigationItemsMethod(), getCallOptions(), request);
    }
  }

  public static final class ChaynsSiteServiceFutureStub extends io.grpc.stub.AbstractFutureStub<ChaynsSiteServiceFutureStub> {
    private ChaynsSiteServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected ChaynsSiteServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChaynsSiteServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetDataResponse> getData(
        GetDataRequest request) {
      // The returned future completes with the single response, or fails when the call ends with
      // an error status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetDataMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetNavigationItemsResponse> getNavigationItems(
        BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetNavigationItemsMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids pick the branch in MethodHandlers.invoke; each must be distinct and match the id
   * passed in bindService.
   */
  private static final int METHODID_GET_DATA = 0;
  private static final int METHODID_GET_NAVIGATION_ITEMS = 1;

  /**
   * Implements all four handler shapes, but only the unary invoke has real branches, because both
   * calls are unary.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final ChaynsSiteServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(ChaynsSiteServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The casts are correct because bindService pairs each id with the descriptor whose request
      // and response types match that branch.
      switch (methodId) {
        case METHODID_GET_DATA:
          serviceImpl.getData((GetDataRequest) request,
              (io.grpc.stub.StreamObserver<GetDataResponse>) responseObserver);
          break;
        case METHODID_GET_NAVIGATION_ITEMS:
          serviceImpl.getNavigationItems((BasicRequest) request,
              (io.grpc.stub.StreamObserver<GetNavigationItemsResponse>) responseObserver);
          break;
        // An id with no branch means the binding and this switch disagree.
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No streaming calls exist, so this switch has no cases and always throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cached service descriptor, filled in with the same double-checked locking as the method
   * descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ChaynsSiteServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists both method descriptors; bindService builds its definition from this descriptor,
          // so its methods must be exactly these two.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getGetDataMethod())
              .addMethod(getGetNavigationItemsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
