/* Stand-in for the platform's third-party login result. */
package kd.bos.login.thirdauth.app;

public class AppAuthResult {

    private boolean succeed;
    private UserType userType;
    private String userFlag;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }
}
