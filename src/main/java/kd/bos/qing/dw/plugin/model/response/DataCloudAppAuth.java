/*
 * Credentials of the K_AGENT third-party app, filled from the qing_dw service's answer.
 */
package kd.bos.qing.dw.plugin.model.response;

/**
 * K_AGENT第三方应用授权信息
 */
public class DataCloudAppAuth {

    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
