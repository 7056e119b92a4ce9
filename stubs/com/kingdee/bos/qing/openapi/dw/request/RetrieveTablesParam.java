/* Stand-in for the qing_dw table retrieval request: tables named in the query. */
package com.kingdee.bos.qing.openapi.dw.request;

public class RetrieveTablesParam {

    public String query;
}
