/*
 * Typed access to token, expiry, UUID and uid values in the "FlutterSharedPreferences" file under
 * "flutter."-prefixed keys, the layout used by Flutter's shared_preferences plugin. A single
 * instance wraps the cached preferences. Each write commits synchronously, and the TokenInfo
 * methods bundle the four token values.
 */
package com.zenrero.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrero.common.bean.TokenInfo;

public class SpUtils {

    private static SharedPreferences sharedPreferences;

    private static SpUtils spUtils;

    private static final String UUID_KEY = "flutter.uuid";

    private static final String REFRESH_AT_KEY = "flutter.refreshAt";

    private static final String TOKEN_AT_KEY = "flutter.tokenAt";

    private static final String REFRESH_KEY = "flutter.refreshToken";

    private static final String TOKEN_KEY = "flutter.token";

    private static final String UID_KEY = "flutter.uid";

    private SpUtils() {
    }

    /**
     * The preferences are bound to the first caller's context, and later contexts are ignored. The
     * null check is on sharedPreferences, so the instance is created together with it.
     */
    public static SpUtils getInstance(Context context) {
        if (sharedPreferences == null) {
            spUtils = new SpUtils();
            sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        }
        return spUtils;
    }

    /**
     * Expiry in epoch seconds. It is 0 when missing, which LearnRecordService treats as expired.
     */
    public long readTokenAt() {
        return sharedPreferences.getLong(TOKEN_AT_KEY, 0L);
    }

    public void writeTokenAt(long tokenAt) {
        sharedPreferences.edit().putLong(TOKEN_AT_KEY, tokenAt).commit();
    }

    public long readRefreshTokenAt() {
        return sharedPreferences.getLong(REFRESH_AT_KEY, 0L);
    }

    public void writeRefreshTokenAt(long reTokenAt) {
        sharedPreferences.edit().putLong(REFRESH_AT_KEY, reTokenAt).commit();
    }

    public String readToken() {
        return sharedPreferences.getString(TOKEN_KEY, "");
    }

    public void writeToken(String token) {
        sharedPreferences.edit().putString(TOKEN_KEY, token).commit();
    }

    public String readRefreshToken() {
        return sharedPreferences.getString(REFRESH_KEY, "");
    }

    public void writeRefreshToken(String refreshToken) {
        sharedPreferences.edit().putString(REFRESH_KEY, refreshToken).commit();
    }

    public void writeUUID(String uuid) {
        sharedPreferences.edit().putString(UUID_KEY, uuid).commit();
    }

    public String readUUID() {
        return sharedPreferences.getString(UUID_KEY, "");
    }

    public long readUID() {
        return sharedPreferences.getLong(UID_KEY, 0);
    }

    /**
     * Writes four separate commits, each blocking until it reaches disk. This overload and
     * writeToken(String) differ only in parameter type.
     */
    public void writeToken(TokenInfo info) {
        writeRefreshTokenAt(info.getRefresh_expire_at());
        writeRefreshToken(info.getRefresh_token());
        writeTokenAt(info.getExpire_at());
        writeToken(info.getToken());
    }

    /**
     * Missing values come back as 0 for expiries and "" for tokens.
     */
    public TokenInfo readTokenInfo() {
        TokenInfo info = new TokenInfo();
        info.setRefresh_expire_at(readRefreshTokenAt());
        info.setRefresh_token(readRefreshToken());
        info.setExpire_at(readTokenAt());
        info.setToken(readToken());
        return info;
    }
}
