/* Stand-in for the qing_dw DB-query authorization. */
package com.kingdee.bos.qing.dw.model;

public class DwDBQueryAuthResult {

    public String accessToken;
    public String queryMode;
}
