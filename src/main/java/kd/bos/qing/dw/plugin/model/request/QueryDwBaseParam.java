/*
 * Request body of /getDwTableMeta: which table to describe; checkParams requires both names.
 */
package kd.bos.qing.dw.plugin.model.request;

/**
 * 数据云表查询参数
 */
public class QueryDwBaseParam {

    /**
     * checkParams rejects a null or empty dataspaceName first, then a null or empty tableName.
     */
    private String dataspaceName;
    private String tableName;
    /**
     * The preset flag is passed to getTableMeta as given and may be null; the test's
     * /getDwTableMeta body omits it and still succeeds.
     */
    private Boolean preset;

    public String getDataspaceName() {
        return dataspaceName;
    }

    public void setDataspaceName(String dataspaceName) {
        this.dataspaceName = dataspaceName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getPreset() {
        return preset;
    }

    public void setPreset(Boolean preset) {
        this.preset = preset;
    }
}
