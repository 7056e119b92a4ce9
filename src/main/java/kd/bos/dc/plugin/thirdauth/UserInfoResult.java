/*
 * Profile of the signed-in user as the console's userinfo call returns it; LingeeAppAuthtication
 * reads the phone, else the email, as the login identity.
 */
package kd.bos.dc.plugin.thirdauth;

/**
 * lingee-console 用户详情。
 */
public class UserInfoResult {

    /**
     * Only phone and email are read back through getters; the other fields are set from the
     * userinfo reply and stay inside this object.
     */
    private Long sysUserId;
    private Long tenantId;
    private Long userId;
    private String tenantCode;
    private String username;
    private String truename;
    private String phone;
    private String email;
    private String customerTid;

    public void setSysUserId(Long sysUserId) {
        this.sysUserId = sysUserId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    /**
     * This is the first choice for the login identity. When no phone is present the caller falls
     * back to getEmail. The test expects an account with neither to fail to sign in.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * This is the second choice, used only without a phone. The test's bob account signs in this
     * way and gets userType EMAIL with its address as userFlag.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCustomerTid(String customerTid) {
        this.customerTid = customerTid;
    }
}
