package auth;

import net.fenratix.android.api.OAuthToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The OAuth token endpoint, called on the unauthenticated client to trade a refresh token for a new
 * access token.
 */
public interface RefreshTokenService {

    @FormUrlEncoded
    @POST("oauth/token")
    Call<OAuthToken> refreshToken(@Field("grant_type") String grantType,
                                  @Field("refresh_token") String refreshToken,
                                  @Field("client_id") String clientId);
}
