/*
 * Tokens that the console's exchange call hands back for a one-time code; LingeeAppAuthtication
 * passes the access token on to the userinfo call.
 */
package kd.bos.dc.plugin.thirdauth;

/**
 * lingee-console 授权码交换结果。
 */
public class ExchangeResult {

    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private Long sysUserId;
    private Long tenantId;
    private Long userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSysUserId(Long sysUserId) {
        this.sysUserId = sysUserId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
