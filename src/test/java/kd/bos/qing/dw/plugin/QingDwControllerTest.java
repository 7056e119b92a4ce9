/*
 * Exercises QingDwController over HTTP through a HostRunner host, which binds each POST
 * /qing_dw/<mapping> JSON body to the controller method with that mapping. post() returns the
 * whole result envelope. data() asserts status is true and then selects from data with a JSONPath,
 * and assertFails checks a false status together with errorCode and message. The tests cover each
 * mapping's normal answer, bad parameters reported as error code 500, and service failures whose
 * own code and message come through.
 */
package kd.bos.qing.dw.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import host.HostRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.util.HttpClientUtils;

class QingDwControllerTest {

    /**
     * The host is started once for the class on a free port and shared by every test.
     */
    private static Server host;

    @BeforeAll
    static void startHost() throws Exception {
        host = HostRunner.start(0);
    }

    @AfterAll
    static void stopHost() throws Exception {
        host.stop();
    }

    private static JSONObject post(String mapping, String body) throws IOException {
        String url = "http://localhost:" + host.getURI().getPort() + "/qing_dw" + mapping;
        // The body string is parsed to a JSONObject before sending, so a malformed body in a test
        // fails here rather than at the host.
        return JSON.parseObject(HttpClientUtils.postAppJson(url, null, JSON.parseObject(body), 5000, 10000));
    }

    private static Object data(String mapping, String body, String path) throws IOException {
        JSONObject result = post(mapping, body);
        // The whole envelope is the assertion message, so a failing call shows its errorCode and
        // message.
        assertTrue(result.getBooleanValue("status"), result.toJSONString());
        // The path is appended to $.data, so an empty path returns data itself. For example,
        // .children[0].children.name projects the name of each child of the first root child into
        // a list.
        return JSONPath.eval(result, "$.data" + path);
    }

    private static void assertFails(String code, String message, JSONObject result) {
        assertFalse(result.getBooleanValue("status"));
        assertEquals(code, result.getString("errorCode"));
        assertEquals(message, result.getString("message"));
    }

    @Test
    void listsTables() throws IOException {
        // The expected names come back in the tree's order: orders, then customers.
        assertEquals(Arrays.asList("orders", "customers"), data("/getDwTables", "{}", ".children[0].children.name"));
    }

    @Test
    void describesTable() throws IOException {
        assertEquals(Arrays.asList("customer", "city"),
            data("/getDwTableMeta", "{\"dataspaceName\":\"sales\",\"tableName\":\"customers\"}", ".fields"));
    }

    @Test
    void authorizesDbQuery() throws IOException {
        assertEquals("AUTH", data("/getDwDBQueryAccessToken", "{}", ".queryMode"));
    }

    @Test
    void initializesAppAuthOnce() throws IOException {
        // The empty path returns the whole credentials object. The second call must return an
        // equal object, so repeating the call yields the same appId and appSecret.
        JSONObject first = (JSONObject)data("/initDataCloudAppAuth", "{}", "");
        assertEquals("K_AGENT", first.getString("appId"));
        assertEquals(first, data("/initDataCloudAppAuth", "{}", ""));
    }

    @Test
    void presetsWorkspaces() throws IOException {
        // Within this test, hr is preset first and then run with preset true.
        // passesServiceFailuresThrough expects the same workspace run with preset false to fail
        // with 404.
        assertEquals(Collections.singletonList("hr"), data("/presetWorkspace", "{\"names\":[\"hr\"]}", ".workspaces"));
        assertEquals(Collections.singletonList("hr/daily/load"), data("/executeDataTasks",
            "{\"tasks\":[{\"workspaceName\":\"hr\",\"preset\":true,\"groupPath\":\"daily\",\"taskName\":\"load\"}]}",
            ".executed"));
    }

    @Test
    void initializesAgentWorkspace() throws IOException {
        // The permission code a1 comes back as the workspace agent_a1.
        assertEquals(Collections.singletonList("agent_a1"), data("/initWorkspace", "{\"code\":\"a1\"}", ".workspaces"));
    }

    @Test
    void searchesChunks() throws IOException {
        // The search text LEDGER is upper case yet matches a sentence containing ledger, so the
        // expected search ignores case.
        assertEquals(Collections.singletonList("The ledger is closed on the fifth working day of each month."),
            data("/searchUnstructuredChunks", "{\"searchText\":\"LEDGER\"}", ""));
    }

    @Test
    void retrievesTables() throws IOException {
        // Table names are expected in the order the query names them, ledger before budget.
        assertEquals(Arrays.asList("ledger", "budget"),
            data("/retrieve_tables", "{\"query\":\"ledger and budget\"}", ".tableName"));
    }

    @Test
    void retrievesFields() throws IOException {
        assertEquals(Arrays.asList("region", "amount"), data("/retrieve_fields",
            "{\"dataspaceName\":\"sales\",\"tableName\":\"orders\",\"query\":\"amount by region\"}", ".fieldName"));
    }

    @Test
    void retrievesFieldValues() throws IOException {
        assertEquals(Arrays.asList("North", "East"), data("/retrieve_field_values",
            "{\"dataspaceName\":\"sales\",\"tableName\":\"orders\",\"fieldName\":\"region\",\"query\":\"north, east\"}",
            ".value"));
    }

    @Test
    void loadsCatalogTree() throws IOException {
        // Two catalog nodes each report tableCount 2. JSON numbers come back as Integer, which is
        // why the expected list is Arrays.asList(2, 2).
        assertEquals(Arrays.asList(2, 2), data("/load_catalog_tree", "{}", ".tableCount"));
    }

    @Test
    void loadsCatalogResources() throws IOException {
        assertEquals(Arrays.asList("orders", "customers"),
            data("/load_catalog_resources", "{\"catalogId\":1}", ".tables.tableName"));
    }

    @Test
    void loadsCatalogResourcesV2() throws IOException {
        // Catalog 2 through the second version lists ledger and budget, while catalog 1 through
        // the first lists orders and customers.
        assertEquals(Arrays.asList("ledger", "budget"),
            data("/load_catalog_resources_v2", "{\"catalogId\":2}", ".tables.tableName"));
    }

    @Test
    void executesDataTasks() throws IOException {
        // Two tasks give two executed entries in request order, each written as
        // workspace/groupPath/taskName. Preset true and preset false both succeed here.
        assertEquals(Arrays.asList("finance/daily/close", "sales/weekly/sum"), data("/executeDataTasks",
            "{\"tasks\":[{\"workspaceName\":\"finance\",\"preset\":true,\"groupPath\":\"daily\",\"taskName\":\"close\"},"
                + "{\"workspaceName\":\"sales\",\"preset\":false,\"groupPath\":\"weekly\",\"taskName\":\"sum\"}]}",
            ".executed"));
    }

    @Test
    void refusesBadParameters() throws IOException {
        // The dataspaceName is present, so the empty tableName is what fails. Parameter errors are
        // reported as error code 500.
        assertFails("500", "tableName can not be empty.",
            post("/getDwTableMeta", "{\"dataspaceName\":\"sales\",\"tableName\":\"\"}"));
        assertFails("500", "catalogId can not be null.", post("/load_catalog_resources", "{}"));
        assertFails("500", "catalogId can not be null.", post("/load_catalog_resources_v2", "{}"));
        // Only status and code are checked for a body without tasks; the message is not pinned.
        JSONObject withoutTasks = post("/executeDataTasks", "{}");
        assertFalse(withoutTasks.getBooleanValue("status"));
        assertEquals("500", withoutTasks.getString("errorCode"));
    }

    @Test
    void passesServiceFailuresThrough() throws IOException {
        // These failures keep the service's 404 code and message rather than being mapped to 500.
        assertFails("404", "table not found: sales.nope",
            post("/getDwTableMeta", "{\"dataspaceName\":\"sales\",\"tableName\":\"nope\"}"));
        assertFails("404", "catalog not found: 9", post("/load_catalog_resources", "{\"catalogId\":9}"));
        assertFails("404", "workspace not found: hr", post("/executeDataTasks",
            "{\"tasks\":[{\"workspaceName\":\"hr\",\"preset\":false,\"groupPath\":\"daily\",\"taskName\":\"load\"}]}"));
    }
}
