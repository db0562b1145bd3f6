/*
 * A plain data holder for the API server's access token and refresh token, each with its own
 * expiry, with one getter and one setter per field.
 */
package com.zenrero.common.bean;

/**
 * The token pair of the API server; the two expiries are epoch seconds.
 */
public class TokenInfo {

    private String token;

    private long expire_at;

    /**
     * Kept apart from token; its expiry lives in refresh_expire_at, not expire_at.
     */
    private String refresh_token;

    private long refresh_expire_at;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(long expire_at) {
        this.expire_at = expire_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expire_at() {
        return refresh_expire_at;
    }

    public void setRefresh_expire_at(long refresh_expire_at) {
        this.refresh_expire_at = refresh_expire_at;
    }
}
