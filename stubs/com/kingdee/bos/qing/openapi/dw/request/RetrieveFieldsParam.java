/* Stand-in for the qing_dw field retrieval request: fields of a table named in the query. */
package com.kingdee.bos.qing.openapi.dw.request;

public class RetrieveFieldsParam {

    public String dataspaceName;
    public String tableName;
    public String query;
}
