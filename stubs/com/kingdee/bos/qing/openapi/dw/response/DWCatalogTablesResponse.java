/* Stand-in for the qing_dw resources of a catalog. */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWCatalogTablesResponse {

    public Long catalogId;
    public List<DWTableMeta> tables;
}
