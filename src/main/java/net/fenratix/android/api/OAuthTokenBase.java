/*
 * Holds the OAuth token fields, which are read through getters and written directly by the
 * OAuthToken subclass. clone builds a new OAuthTokenBase through the full constructor. The copy is
 * therefore of the base type even when cloned from an OAuthToken, and isNew is not carried over.
 */
package net.fenratix.android.api;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class OAuthTokenBase implements Cloneable {

    public boolean isNew;

    protected OAuthTokenBase() {

    }

    protected OAuthTokenBase(String accessToken, String expiresIn, String tokenType, String refreshToken, String scope, long createdUtc) {

        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.scope = scope;

        this.createdUtc = createdUtc;
    }

    protected String accessToken;

    protected String expiresIn;

    protected String tokenType;

    protected String refreshToken;

    protected String scope;

    /**
     * Creation time in milliseconds; OAuthToken uses -1 for unknown.
     */
    protected long createdUtc;

    public String getAccessToken() {
        return accessToken;
    }

    public long getCreatedUtc() {
        return createdUtc;
    }

    public Object clone() throws CloneNotSupportedException {
        return new OAuthTokenBase(accessToken, expiresIn, tokenType, refreshToken, scope, createdUtc);
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    /**
     * Get refreshToken
     */
    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }


}
