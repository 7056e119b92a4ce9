/* Stand-in for the qing_dw dimension value retrieval request: values of a field named in the query. */
package com.kingdee.bos.qing.openapi.dw.request;

public class RetrieveFieldValuesParam {

    public String dataspaceName;
    public String tableName;
    public String fieldName;
    public String query;
}
