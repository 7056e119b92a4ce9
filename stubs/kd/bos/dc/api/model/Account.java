/* Stand-in for the platform's login-center account. */
package kd.bos.dc.api.model;

public class Account {

    private String accountId;

    public String getAccountId() {
        return accountId;
    }
}
