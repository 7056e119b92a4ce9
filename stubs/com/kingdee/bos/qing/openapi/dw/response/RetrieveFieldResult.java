/* Stand-in for a qing_dw retrieved field. */
package com.kingdee.bos.qing.openapi.dw.response;

public class RetrieveFieldResult {

    public String tableName;
    public String fieldName;
}
