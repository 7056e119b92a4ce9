/* Stand-in for a qing_dw retrieved table. */
package com.kingdee.bos.qing.openapi.dw.response;

public class RetrieveTableResult {

    public String dataspaceName;
    public String tableName;
}
