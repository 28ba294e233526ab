/*
 * The three entry points every share target implements. Each takes a string map keyed by
 * ShareSuper's SHARE_ constants.
 */
package com.vallavia.dummy.share;

import java.util.HashMap;

public interface ShareInter {

    void share(HashMap<String, String> params);

    void shareOnlyPic(HashMap<String, String> params);

    public void sharePic(HashMap<String, String> params);

}
