/*
 * Sends one study record to the server from a background worker, refreshing the access token first
 * when the stored one has expired. Callers use startService, which packs the record values into an
 * Intent; onHandleIntent then loads the stored token data and device UUID through SpUtils and
 * picks one of two paths. An expired token goes through refreshToken, which saves the new tokens
 * and then calls createStudyRecord. A valid token goes straight to createStudyRecord. Both
 * requests go through HttpUtils, whose init must already have run, and each result is only logged.
 */
package com.zenrero.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrero.common.bean.TokenInfo;
import com.zenrero.common.utils.HttpUtils;
import com.zenrero.common.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LearnRecordService extends IntentService {

    private static final String TAG = "LearnRecordService";

    /**
     * Extra keys shared by startService, which writes them, and onHandleIntent, which reads them.
     */
    public static final String REFRESH_TOKEN_AT = "refreshAt";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String TOKEN_AT = "tokenAt";
    public static final String TOKEN = "token";
    public static final String COURSE_ID = "courseId";
    public static final String SECTION_ID = "sectionId";
    public static final String DURATION = "duration";
    public static final String PROGRESS = "progress";
    public static final String TOTAL_TIME = "totalTime";

    /**
     * Token state, reloaded from preferences at the start of every intent. IntentService handles
     * intents one at a time on its worker thread, so one intent's values never mix with another's.
     */
    private String refreshAt;
    private String refreshToken;
    private String tokenAt;
    private String token;
    private String uuId;

    /**
     * Record values copied from the current intent and sent as form fields by createStudyRecord.
     */
    private String courseId;
    private String sectionId;
    private String duration;
    private String progress;
    private String totalTime;

    /**
     * All nine values travel as string extras. The four token arguments reach onHandleIntent but
     * are only logged there, since the stored values are used instead.
     */
    public static void startService(Context context, String refreshAt, String refreshToken,
                                    String tokenTime, String token,
                                    String courseId, String sectionId, String duration, String progress, String totalTime) {
        Intent intent = new Intent();
        intent.putExtra(REFRESH_TOKEN_AT, refreshAt);
        intent.putExtra(REFRESH_TOKEN, refreshToken);
        intent.putExtra(TOKEN_AT, tokenTime);
        intent.putExtra(TOKEN, token);
        intent.putExtra(COURSE_ID, courseId);
        intent.putExtra(SECTION_ID, sectionId);
        intent.putExtra(DURATION, duration);
        intent.putExtra(PROGRESS, progress);
        intent.putExtra(TOTAL_TIME, totalTime);
        intent.setClass(context, LearnRecordService.class);
        context.startService(intent);
    }

    public LearnRecordService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Token data comes from SharedPreferences, not from the intent, so a token refreshed by an
        // earlier intent is picked up here.
        refreshAt = String.valueOf(SpUtils.getInstance(this).readRefreshTokenAt());
        refreshToken = SpUtils.getInstance(this).readRefreshToken();
        tokenAt = String.valueOf(SpUtils.getInstance(this).readTokenAt());
        token = SpUtils.getInstance(this).readToken();

        courseId = intent.getStringExtra(COURSE_ID);
        sectionId = intent.getStringExtra(SECTION_ID);
        duration = intent.getStringExtra(DURATION);
        progress = intent.getStringExtra(PROGRESS);
        totalTime = intent.getStringExtra(TOTAL_TIME);
        uuId = SpUtils.getInstance(this).readUUID();

        Log.e("@@@@@@", "SP => refreshAt: " + refreshAt + ", tokenAt: " + tokenAt + ", uuId: " + uuId);
        Log.e("@@@@@@", "Intent => refreshAt: " + intent.getStringExtra(REFRESH_TOKEN_AT) + ", tokenAt: " + intent.getStringExtra(TOKEN_AT)
        + ", courseId: " + courseId + ", sectionId: " + sectionId + ", duration: " + duration + ", progress: " + progress + ", totalTime: " + totalTime);

        // An expired token is refreshed before the record is created
        if (System.currentTimeMillis() / 1000 > SpUtils.getInstance(this).readTokenAt()) {
            // readTokenAt is an expiry in epoch seconds, matched against the clock divided by
            // 1000. With nothing stored it returns 0, so this branch is taken.
            refreshToken(uuId);
        } else {
            createStudyRecord(uuId);
        }
    }

    /**
     * Posts the stored refresh token as form field "token", with no X-Token header. If the reply
     * is not code 200, or fails to parse, the record is dropped. HttpUtils returns an empty string
     * on failure, which the JSONObject constructor rejects with a JSONException.
     */
    private void refreshToken(String uuId) {

        Log.e("@@@@@@", "刷新token");

        Map<String, String> valuePairs = new HashMap<String, String>();
        valuePairs.put("token", refreshToken);

        String result = HttpUtils.getInstance().post("token/refresh", false, "", uuId, valuePairs);

        Log.e("@@@@@@", "result: " + result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                TokenInfo tokenInfo = new TokenInfo();
                JSONObject data = jsonObject.getJSONObject("data");
                tokenInfo.setExpire_at(data.getLong("expire_at"));
                tokenInfo.setToken(data.getString("token"));
                tokenInfo.setRefresh_expire_at(data.getLong("refresh_expire_at"));
                tokenInfo.setRefresh_token(data.getString("refresh_token"));

                Log.e("@@@@@@", "json ==> refreshAt: " + data.getLong("refresh_expire_at") + ", tokenAt: " + data.getLong("expire_at"));

                // Saving to preferences first lets later intents see the new expiry and skip
                // another refresh.
                SpUtils.getInstance(this).writeToken(tokenInfo);
                // createStudyRecord reads the token field, so it has to be updated before the call
                // below.
                token = tokenInfo.getToken();
                tokenAt = String.valueOf(tokenInfo.getExpire_at());
                refreshToken = tokenInfo.getRefresh_token();
                refreshAt = String.valueOf(tokenInfo.getRefresh_expire_at());

                createStudyRecord(uuId);
            } else {
                Log.e("@@@@@@", "刷新token失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the five intent values under lowercase form keys and puts the current token field in
     * the X-Token header. The reply code is only logged, with no retry and no local storage on
     * failure.
     */
    private void createStudyRecord(String uuId) {

        Log.e("@@@@@@", "创建学习记录");

        Map<String, String> valuePairs = new HashMap<String, String>();
        valuePairs.put("courseid", courseId);
        valuePairs.put("sectionid", sectionId);
        valuePairs.put("duration", duration);
        valuePairs.put("progress", progress);
        valuePairs.put("totaltime", totalTime);

        String result = HttpUtils.getInstance().post("learn_record/create", true, token, uuId, valuePairs);

        Log.e("@@@@@@", "result: " + result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                Log.e("@@@@@@", "创建学习记录成功");
            } else {
                Log.e("@@@@@@", "创建学习记录失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
