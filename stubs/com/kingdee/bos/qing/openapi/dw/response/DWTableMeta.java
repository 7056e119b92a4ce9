/* Stand-in for a qing_dw table's metadata. */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWTableMeta {

    public String dataspaceName;
    public String tableName;
    public List<String> fields;
}
