/* Stand-in for the platform's login identity kinds. */
package kd.bos.login.thirdauth.app;

public enum UserType {
    MOBILE_PHONE, EMAIL
}
