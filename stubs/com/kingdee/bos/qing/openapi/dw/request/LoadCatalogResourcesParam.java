/* Stand-in for the qing_dw catalog resources request. */
package com.kingdee.bos.qing.openapi.dw.request;

public class LoadCatalogResourcesParam {

    private Long catalogId;

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }
}
