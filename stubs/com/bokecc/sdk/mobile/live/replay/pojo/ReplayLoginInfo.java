// Stand-in for the CC live SDK: what a replay login is given; it also needs a record id.
package com.bokecc.sdk.mobile.live.replay.pojo;

import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.pojo.LoginInfo;

public class ReplayLoginInfo extends LoginInfo {
    private String liveId;
    private String recordId;

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    @Override
    public String missing() {
        String missing = super.missing();
        return missing == null && TextUtils.isEmpty(recordId) ? "recordId" : missing;
    }
}
