/*
 * Request body of /searchUnstructuredChunks: the text to search for.
 */
package kd.bos.qing.dw.plugin.model.request;

/**
 * 非结构化文档分块搜索参数
 */
public class SearchUnstructuredChunkParam {

    private String searchText;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
