// Stand-in for the CC live SDK: what a live login is given.
package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

public class LoginInfo {
    private String roomId;
    private String userId;
    private String viewerName;
    private String viewerToken;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public void setViewerToken(String viewerToken) {
        this.viewerToken = viewerToken;
    }

    /** The name of what a login needs and lacks, or null. */
    public String missing() {
        if (TextUtils.isEmpty(roomId)) {
            return "roomId";
        }
        return TextUtils.isEmpty(userId) ? "userId" : null;
    }
}
