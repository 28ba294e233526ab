/*
 * Stand-in for Firebase Dynamic Links, Google's short-link service, which needs Google's servers.
 * It makes the short link itself: under the long link's domain prefix, with a path computed from
 * the long link, so that the same long link gives the same short one.
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
