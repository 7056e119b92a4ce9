/* Stand-in for the qing_dw catalog resources, second version. */
package com.kingdee.bos.qing.openapi.dw.response;

public class DWCatalogTablesV2Response extends DWCatalogTablesResponse {
}
