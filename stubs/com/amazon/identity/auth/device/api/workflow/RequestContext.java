package com.amazon.identity.auth.device.api.workflow;

/**
 * Stand-in for the request context of Login with Amazon (no registry serves that SDK). No Amazon
 * sign-in runs on this host, so no request is ever waiting to be resumed.
 */
public class RequestContext {
    public void onResume() {
    }
}
