/*
 * Runs LearnRecordService against a local ApiServer and checks which records the server kept and
 * which token is left in SpUtils. Each test stores a token, its expiry in seconds and a refresh
 * token, then handles one intent. The server keeps a record only under a token it issued itself
 * that has not expired, so a kept record shows that the service sent a valid token.
 */
package com.zenrero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenrero.common.bean.TokenInfo;
import com.zenrero.common.utils.HttpUtils;
import com.zenrero.common.utils.JsonUtils;
import com.zenrero.common.utils.SpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/** The learning record against the API server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordServiceTest {
    /**
     * The exact form the server must keep for the extras that record() sends. Map equality ignores
     * order, but any extra field in the posted form fails the comparison.
     */
    private static final Map<String, String> RECORD =
            Map.of("courseid", "c1", "sectionid", "s1", "duration", "60", "progress", "90", "totaltime", "600");
    private ApiServer server;
    private SpUtils spUtils;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through port().
        server = new ApiServer(0);
        HttpUtils.getInstance().init("http://", "127.0.0.1:" + server.port() + "/");
        // Nulls the static preferences field before getInstance, so nothing held from an earlier
        // test's application carries over.
        ReflectionHelpers.setStaticField(SpUtils.class, "sharedPreferences", null);
        spUtils = SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void store(String token, long tokenAt, String refreshToken) {
        TokenInfo info = new TokenInfo();
        info.setToken(token);
        info.setExpire_at(tokenAt);
        info.setRefresh_token(refreshToken);
        spUtils.writeToken(info);
    }

    private void record() {
        Intent intent = new Intent().putExtra(LearnRecordService.COURSE_ID, "c1").putExtra(LearnRecordService.SECTION_ID, "s1")
                .putExtra(LearnRecordService.DURATION, "60").putExtra(LearnRecordService.PROGRESS, "90")
                .putExtra(LearnRecordService.TOTAL_TIME, "600");
        // onHandleIntent is called directly, so the request has finished before the asserts run.
        Robolectric.buildService(LearnRecordService.class).create().get().onHandleIntent(intent);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndStoredBeforeTheRecord() {
        // Expiry 1 is long past, and the server would refuse the unissued token "old" anyway; only
        // the non-empty refresh token can let a record through.
        store("old", 1, "r1");
        record();
        assertEquals(List.of(RECORD), server.records);
        assertNotEquals("old", spUtils.readToken());
        assertTrue(spUtils.readTokenAt() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void aRefusedRefreshSendsNoRecord() {
        // The server refuses an empty refresh token with code 401.
        store("old", 1, "");
        record();
        assertTrue(server.records.isEmpty());
        assertEquals("old", spUtils.readToken());
    }

    @Test
    public void anUnexpiredTokenSkipsTheRefresh() throws Exception {
        // Asks the server directly for a fresh pair, valid for two hours, sent without an X-Token.
        String issued = HttpUtils.getInstance().post("token/refresh", false, "", "", Map.of("token", "r1"));
        JSONObject data = JsonUtils.jsonToObject(issued, "data");
        // no refresh token: a refresh would be refused
        store(data.getString("token"), data.getLong("expire_at"), "");
        record();
        assertEquals(List.of(RECORD), server.records);
    }
}
