/*
 * Singleton share target for the invite id 3; every call it receives goes to an empty method body.
 */
package com.vallavia.dummy.share;

import java.util.HashMap;

public class ShareFBInvited extends ShareSuper {

    private static ShareFBInvited instance = new ShareFBInvited();

    public static ShareFBInvited getInstance() {
        return instance;
    }

    public void share(HashMap<String, String> params) {

    }
}
