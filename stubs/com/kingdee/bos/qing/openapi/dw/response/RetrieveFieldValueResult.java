/* Stand-in for a qing_dw retrieved dimension value. */
package com.kingdee.bos.qing.openapi.dw.response;

public class RetrieveFieldValueResult {

    public String fieldName;
    public String value;
}
