/*
 * Stand-in for the platform's qing_dw app service QingDwExternalService, part of the data
 * warehouse, a host program that can't be had here. A small in-memory warehouse: two dataspaces
 * (finance a preset one) with their tables, fields and field values, one catalog per dataspace and
 * a few document chunks. It remembers the workspaces preset through it and answers a non-success
 * code for a table, catalog or workspace it doesn't know.
 */
package host;

import com.kingdee.bos.qing.dw.model.DwDBQueryAuthResult;
import com.kingdee.bos.qing.dw.model.DwPresetResponse;
import com.kingdee.bos.qing.dw.model.QueryMode;
import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.request.DataTaskExecuteItem;
import com.kingdee.bos.qing.openapi.dw.request.RetrieveFieldValuesParam;
import com.kingdee.bos.qing.openapi.dw.request.RetrieveFieldsParam;
import com.kingdee.bos.qing.openapi.dw.request.RetrieveTablesParam;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesResponse;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesV2Response;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;
import com.kingdee.bos.qing.openapi.dw.response.ExecuteDataTaskResponse;
import com.kingdee.bos.qing.openapi.dw.response.RetrieveFieldResult;
import com.kingdee.bos.qing.openapi.dw.response.RetrieveFieldValueResult;
import com.kingdee.bos.qing.openapi.dw.response.RetrieveTableResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QingDwExternalService {

    private static final int BAD_REQUEST = 400;
    private static final int NOT_FOUND = 404;

    /** dataspace, then table, then field, then the field's dimension values */
    private static final Map<String, Map<String, Map<String, List<String>>>> SPACES = new LinkedHashMap<>();
    /** catalog id to the dataspace it lists */
    private static final Map<Long, String> CATALOGS = new LinkedHashMap<>();
    private static final List<String> CHUNKS = Arrays.asList(
        "Travel expenses are reimbursed within 30 days of the trip.",
        "Orders above 10000 need the approval of the regional manager.",
        "The ledger is closed on the fifth working day of each month.");

    static {
        Map<String, Map<String, List<String>>> sales = new LinkedHashMap<>();
        sales.put("orders", fields("region", "North,South,East", "product", "Tea,Coffee", "amount", ""));
        sales.put("customers", fields("customer", "Acme,Globex", "city", "Shanghai,Beijing"));
        Map<String, Map<String, List<String>>> finance = new LinkedHashMap<>();
        finance.put("ledger", fields("account", "Cash,Bank", "amount", ""));
        finance.put("budget", fields("dept", "Sales,Finance,IT", "year", "2025,2026", "amount", ""));
        SPACES.put("sales", sales);
        SPACES.put("finance", finance);
        CATALOGS.put(1L, "sales");
        CATALOGS.put(2L, "finance");
    }

    private final Set<String> presetSpaces = ConcurrentHashMap.newKeySet();
    private Map<String, String> appAuth;

    public QingDwExternalService() {
        presetSpaces.add("finance");
    }

    public ApiResponse<AbstractNode> getDwTables() {
        List<AbstractNode> spaces = new ArrayList<>();
        SPACES.forEach((space, tables) -> {
            List<AbstractNode> leaves = new ArrayList<>();
            tables.keySet().forEach(table -> leaves.add(node(table, null)));
            spaces.add(node(space, leaves));
        });
        return ok(node("qing_dw", spaces));
    }

    public ApiResponse<DWTableMeta> getTableMeta(String dataspaceName, String tableName, Boolean preset) {
        if (!isSpace(dataspaceName, preset) || table(dataspaceName, tableName) == null) {
            return fail(NOT_FOUND, "table not found: " + dataspaceName + "." + tableName);
        }
        return ok(meta(dataspaceName, tableName));
    }

    public ApiResponse<DwDBQueryAuthResult> getDwDBQueryAccessToken(QueryMode queryMode) {
        DwDBQueryAuthResult result = new DwDBQueryAuthResult();
        result.accessToken = UUID.randomUUID().toString();
        result.queryMode = queryMode.name();
        return ok(result);
    }

    public synchronized ApiResponse<Map<String, String>> initDataCloudAppAuth() {
        if (appAuth == null) {
            appAuth = new HashMap<>();
            appAuth.put("appId", "K_AGENT");
            appAuth.put("appSecret", UUID.randomUUID().toString());
        }
        return ok(appAuth);
    }

    public ApiResponse<DwPresetResponse> presetWorkspace(List<String> names) {
        if (names == null || names.isEmpty()) {
            return fail(BAD_REQUEST, "names can not be empty");
        }
        presetSpaces.addAll(names);
        DwPresetResponse response = new DwPresetResponse();
        response.workspaces = names;
        return ok(response);
    }

    public ApiResponse<DwPresetResponse> initWorkspace(String code) {
        if (code == null || code.isEmpty()) {
            return fail(BAD_REQUEST, "code can not be empty");
        }
        return presetWorkspace(Collections.singletonList("agent_" + code));
    }

    public ApiResponse<List<String>> searchUnstructuredChunks(String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return fail(BAD_REQUEST, "searchText can not be empty");
        }
        List<String> found = new ArrayList<>();
        CHUNKS.stream().filter(chunk -> mentions(chunk, searchText)).forEach(found::add);
        return ok(found);
    }

    public ApiResponse<List<RetrieveTableResult>> retrieveTables(RetrieveTablesParam param) {
        List<RetrieveTableResult> found = new ArrayList<>();
        SPACES.forEach((space, tables) -> tables.keySet().stream().filter(table -> mentions(param.query, table))
            .forEach(table -> {
                RetrieveTableResult result = new RetrieveTableResult();
                result.dataspaceName = space;
                result.tableName = table;
                found.add(result);
            }));
        return ok(found);
    }

    public ApiResponse<List<RetrieveFieldResult>> retrieveFields(RetrieveFieldsParam param) {
        Map<String, List<String>> table = table(param.dataspaceName, param.tableName);
        if (table == null) {
            return fail(NOT_FOUND, "table not found: " + param.dataspaceName + "." + param.tableName);
        }
        List<RetrieveFieldResult> found = new ArrayList<>();
        table.keySet().stream().filter(field -> mentions(param.query, field)).forEach(field -> {
            RetrieveFieldResult result = new RetrieveFieldResult();
            result.tableName = param.tableName;
            result.fieldName = field;
            found.add(result);
        });
        return ok(found);
    }

    public ApiResponse<List<RetrieveFieldValueResult>> retrieveFieldValues(RetrieveFieldValuesParam param) {
        Map<String, List<String>> table = table(param.dataspaceName, param.tableName);
        if (table == null || !table.containsKey(param.fieldName)) {
            return fail(NOT_FOUND, "field not found: " + param.tableName + "." + param.fieldName);
        }
        List<RetrieveFieldValueResult> found = new ArrayList<>();
        table.get(param.fieldName).stream().filter(value -> mentions(param.query, value)).forEach(value -> {
            RetrieveFieldValueResult result = new RetrieveFieldValueResult();
            result.fieldName = param.fieldName;
            result.value = value;
            found.add(result);
        });
        return ok(found);
    }

    public ApiResponse<List<DWCatalogNode>> loadCatalogTree() {
        List<DWCatalogNode> nodes = new ArrayList<>();
        CATALOGS.forEach((id, space) -> {
            DWCatalogNode node = node(space, null);
            node.id = id;
            node.tableCount = SPACES.get(space).size();
            nodes.add(node);
        });
        return ok(nodes);
    }

    public ApiResponse<DWCatalogTablesResponse> loadCatalogResources(Long catalogId) {
        return catalogResources(catalogId, new DWCatalogTablesResponse());
    }

    public ApiResponse<DWCatalogTablesV2Response> loadCatalogResourcesV2(Long catalogId) {
        return catalogResources(catalogId, new DWCatalogTablesV2Response());
    }

    public ApiResponse<ExecuteDataTaskResponse> executeDataTasks(List<DataTaskExecuteItem> items) {
        ExecuteDataTaskResponse response = new ExecuteDataTaskResponse();
        response.executed = new ArrayList<>();
        for (DataTaskExecuteItem item : items) {
            if (!isSpace(item.getWorkspaceName(), item.getPreset())) {
                return fail(NOT_FOUND, "workspace not found: " + item.getWorkspaceName());
            }
            response.executed.add(item.getWorkspaceName() + "/" + item.getGroupPath() + "/" + item.getTaskName());
        }
        return ok(response);
    }

    private <T extends DWCatalogTablesResponse> ApiResponse<T> catalogResources(Long catalogId, T response) {
        String space = CATALOGS.get(catalogId);
        if (space == null) {
            return fail(NOT_FOUND, "catalog not found: " + catalogId);
        }
        response.catalogId = catalogId;
        response.tables = new ArrayList<>();
        SPACES.get(space).keySet().forEach(table -> response.tables.add(meta(space, table)));
        return ok(response);
    }

    /** A workspace is known when it is a dataspace or preset, and its preset flag must match. */
    private boolean isSpace(String name, Boolean preset) {
        return (SPACES.containsKey(name) || presetSpaces.contains(name))
            && presetSpaces.contains(name) == Boolean.TRUE.equals(preset);
    }

    private static Map<String, List<String>> table(String dataspaceName, String tableName) {
        Map<String, Map<String, List<String>>> tables = SPACES.get(dataspaceName);
        return tables == null ? null : tables.get(tableName);
    }

    private static DWTableMeta meta(String dataspaceName, String tableName) {
        DWTableMeta meta = new DWTableMeta();
        meta.dataspaceName = dataspaceName;
        meta.tableName = tableName;
        meta.fields = new ArrayList<>(table(dataspaceName, tableName).keySet());
        return meta;
    }

    private static DWCatalogNode node(String name, List<AbstractNode> children) {
        DWCatalogNode node = new DWCatalogNode();
        node.name = name;
        node.children = children;
        return node;
    }

    private static boolean mentions(String text, String word) {
        return text != null && text.toLowerCase().contains(word.toLowerCase());
    }

    private static Map<String, List<String>> fields(String... namesAndValues) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String values = namesAndValues[i + 1];
            fields.put(namesAndValues[i], values.isEmpty() ? Collections.emptyList() : Arrays.asList(values.split(",")));
        }
        return fields;
    }

    private static <T> ApiResponse<T> ok(T data) {
        return new ApiResponse<>(ApiResponse.ApiCode.SUCCESS.getCode(), "success", data);
    }

    private static <T> ApiResponse<T> fail(int code, String message) {
        return new ApiResponse<>(code, message, null);
    }
}
