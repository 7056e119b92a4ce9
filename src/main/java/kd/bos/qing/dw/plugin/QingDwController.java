/*
 * Exposes data-warehouse operations as POST OpenAPI endpoints, each of which turns a service
 * result into a CustomApiResult for the caller. Most endpoints pass their request, or one value
 * taken from it, to the presetWorkspace, retrieveTables and similarly named methods of the
 * QingDwExternalService in the qing_dw app through DispatchServiceHelper.invokeBOSService. The
 * rest delegate to helpers inherited from AbstractDwBaseController. Nearly every endpoint has the
 * same shape: it makes the call inside a try, and on any exception it logs and returns a failure
 * with the generic ERROR code and the exception message. Otherwise it checks the returned
 * ApiResponse with isResponseSuccess, returning the data on success or copying the response code
 * and message into a failure. The class keeps no fields, so endpoints share no state and may be
 * called in any order.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.dw.model.DwDBQueryAuthResult;
import com.kingdee.bos.qing.dw.model.DwPresetResponse;
import com.kingdee.bos.qing.dw.model.QueryMode;
import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.request.DataTaskExecuteItem;
import com.kingdee.bos.qing.openapi.dw.request.LoadCatalogResourcesParam;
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
import com.kingdee.bos.qing.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.qing.dw.plugin.model.request.AgentPermCodeParam;
import kd.bos.qing.dw.plugin.model.request.ExecuteDataTaskParam;
import kd.bos.qing.dw.plugin.model.request.PresetParam;
import kd.bos.qing.dw.plugin.model.request.QueryDwBaseParam;
import kd.bos.qing.dw.plugin.model.request.SearchUnstructuredChunkParam;
import kd.bos.qing.dw.plugin.model.response.DataCloudAppAuth;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 数据云Controller
 */
@ApiController(value = "qing_dw", desc = "数据云OpenAPI")
public class QingDwController extends AbstractDwBaseController {

    @ApiPostMapping(value = "/getDwTables", desc = "获取数据云列表")
    public CustomApiResult<AbstractNode> getTables() {
        // The response is only assigned inside the try, and the catch returns early, so the
        // success check below is only reached after the call has returned normally.
        ApiResponse<AbstractNode> response = null;
        try {
            response = getDwTables();
        } catch (Exception e) {
            LogUtil.error("query dw tables error:", e);
            // No exception reaches the framework; the caller gets the ERROR code as a string plus
            // the exception message, which Java allows to be null when the exception carries none.
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        // Success is judged by the inherited isResponseSuccess, not by the payload; on success
        // only the data is returned and the response's own code and message are dropped.
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        } else {
            // A service-reported failure keeps its own code, converted to a string, so callers can
            // tell it apart from the generic ERROR code used for thrown exceptions.
            return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
        }
    }

    @ApiPostMapping(value = "/getDwTableMeta", desc = "获取数据云元数据")
    public CustomApiResult<DWTableMeta> getDwTableMeta(@ApiRequestBody @Valid QueryDwBaseParam queryParam) {
        ApiResponse<DWTableMeta> response = null;
        try {
            // checkParams runs inside the same try, so a rejected parameter is reported like a
            // service exception, with the ERROR code and its message, and getTableMeta is never
            // called.
            checkParams(queryParam);
            // The dataspace name, table name and preset value are read from the validated
            // parameter and passed as separate arguments.
            response = getTableMeta(queryParam.getDataspaceName(), queryParam.getTableName(), queryParam.getPreset());
        } catch (Exception e) {
            LogUtil.error("query dw table meta error:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        } else {
            return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
        }
    }

    @ApiPostMapping(value = "/getDwDBQueryAccessToken", desc = "获取直连轻数仓rpc服务执行db查询的授权")
    public CustomApiResult<DwDBQueryAuthResult> getDwDBQueryAccessToken(@ApiRequestBody @Valid Map<String,String> params) {
        // The inherited helper already builds the CustomApiResult, so it is returned as-is with no
        // ApiResponse check here; QueryMode.AUTH selects the mode passed to that helper.
        return doAuthDwDBQueryAccessToken(QueryMode.AUTH);
    }

    @ApiPostMapping(value = "/initDataCloudAppAuth", desc = "初始化K_AGENT第三方应用")
    public CustomApiResult<DataCloudAppAuth> initDataCloud3rdAppAuth() {
        try {
            // initDataCloudAppAuth returns the result object directly rather than an ApiResponse,
            // so its failures can only arrive as exceptions, and there is no response code to
            // check.
            DataCloudAppAuth dataCloudAppAuth = initDataCloudAppAuth();
            return CustomApiResult.success(dataCloudAppAuth);
        } catch (Exception e) {
            LogUtil.error("init DataCloud app auth failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
    }

    /**
     * 预置工作空间
     */
    @ApiPostMapping(value = "/presetWorkspace", desc = "预置工作空间")
    public CustomApiResult<DwPresetResponse> presetWorkspace(@ApiRequestBody @Valid PresetParam param) {
        ApiResponse<DwPresetResponse> response = null;
        try {
            // invokeBOSService returns Object, so the result is cast to the expected ApiResponse
            // type; a result that is not an ApiResponse fails the cast inside the try and is
            // reported as an ERROR failure. Only the names list is sent, as the service method's
            // single argument.
            response = (ApiResponse<DwPresetResponse>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "presetWorkspace", new Object[]{param.getNames()});
        } catch (Exception e) {
            LogUtil.error("preset workspace failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        // With no else branch, any response that fails the success check falls through to this
        // failure, which copies the service code and message.
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 智能体初始化预置工作空间
     */
    @ApiPostMapping(value = "/initWorkspace", desc = "智能体初始化预置工作空间")
    public CustomApiResult<DwPresetResponse> initWorkspace(@ApiRequestBody @Valid AgentPermCodeParam param) {
        ApiResponse<DwPresetResponse> response = null;
        try {
            // Only the permission code is taken from the request and forwarded as the single
            // argument of the service's initWorkspace method.
            response = (ApiResponse<DwPresetResponse>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "initWorkspace", new Object[]{param.getCode()});
        } catch (Exception e) {
            LogUtil.error("init workspace failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 搜索非结构化文档分块文本
     */
    @ApiPostMapping(value = "/searchUnstructuredChunks", desc = "搜索非结构化文档分块文本")
    public CustomApiResult<List<String>> searchUnstructuredChunks(@ApiRequestBody @Valid SearchUnstructuredChunkParam param) {
        ApiResponse<List<String>> response = null;
        try {
            // Only the search text is forwarded; the list of chunk strings in the response data is
            // returned unchanged on success.
            response = (ApiResponse<List<String>>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "searchUnstructuredChunks", new Object[]{param.getSearchText()});
        } catch (Exception e) {
            LogUtil.error("search unstructured chunks failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 表召回
     */
    @ApiPostMapping(value = "/retrieve_tables", desc = "表召回")
    public CustomApiResult<List<RetrieveTableResult>> retrieveTables(@ApiRequestBody @Valid RetrieveTablesParam param) {
        ApiResponse<List<RetrieveTableResult>> response = null;
        try {
            // Unlike the preset endpoints, the whole parameter object is forwarded, so every field
            // of RetrieveTablesParam reaches the service unchanged.
            response = (ApiResponse<List<RetrieveTableResult>>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "retrieveTables", new Object[]{param});
        } catch (Exception e) {
            LogUtil.error("retrieve tables failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 字段召回
     */
    @ApiPostMapping(value = "/retrieve_fields", desc = "字段召回")
    public CustomApiResult<List<RetrieveFieldResult>> retrieveFields(@ApiRequestBody @Valid RetrieveFieldsParam param) {
        ApiResponse<List<RetrieveFieldResult>> response = null;
        try {
            // The whole RetrieveFieldsParam is forwarded as the single argument, following the
            // same pattern as table retrieval.
            response = (ApiResponse<List<RetrieveFieldResult>>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "retrieveFields", new Object[]{param});
        } catch (Exception e) {
            LogUtil.error("retrieve fields failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 维度值召回
     */
    @ApiPostMapping(value = "/retrieve_field_values", desc = "维度值召回")
    public CustomApiResult<List<RetrieveFieldValueResult>> retrieveFieldValues(@ApiRequestBody @Valid RetrieveFieldValuesParam param) {
        ApiResponse<List<RetrieveFieldValueResult>> response = null;
        try {
            // The whole RetrieveFieldValuesParam is forwarded as the single argument; the success
            // and failure mapping matches the other retrieval endpoints.
            response = (ApiResponse<List<RetrieveFieldValueResult>>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "retrieveFieldValues", new Object[]{param});
        } catch (Exception e) {
            LogUtil.error("retrieve field values failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 查询当前用户有权限的数据目录树（仅含层级与表数量）
     * @return 目录树节点列表
     */
    @ApiPostMapping(value = "/load_catalog_tree", desc = "查询当前用户有权限的数据目录树（仅含层级与表数量）")
    public CustomApiResult<List<DWCatalogNode>> loadCatalogTree() {
        ApiResponse<List<DWCatalogNode>> response = null;
        try {
            // The endpoint takes no input, so the inherited helper alone decides which catalog
            // nodes are returned.
            response = invokeLoadCatalogTree();
        } catch (Exception e) {
            LogUtil.error("load catalog tree error:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        } else {
            return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
        }
    }

    /**
     * 按目录 ID 查询该目录下有权限的资源清单及其字段结构与语义配置
     * @param param 查询参数，catalogId 不能为空
     * @return 当前目录下有权限的资源清单
     */
    @ApiPostMapping(value = "/load_catalog_resources", desc = "按目录 ID 查询该目录下有权限的资源清单及其字段结构与语义配置")
    public CustomApiResult<DWCatalogTablesResponse> loadCatalogResources(@ApiRequestBody @Valid LoadCatalogResourcesParam param) {
        ApiResponse<DWCatalogTablesResponse> response = null;
        try {
            // Validation has its own try that catches only IllegalArgumentException. A missing
            // catalogId therefore returns the ERROR code with the validation message and is not
            // logged, while errors from the service call below are logged.
            checkLoadCatalogResourcesParam(param);
        } catch (IllegalArgumentException e) {
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        try {
            // Only the catalogId is passed on; the helper's ApiResponse is then unwrapped the same
            // way as in the other endpoints.
            response = invokeLoadCatalogResources(param.getCatalogId());
        } catch (Exception e) {
            LogUtil.error("load catalog resources error:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 按目录 ID 查询该目录下有权限的资源清单及其字段结构与部分语义配置
     * @param param 查询参数，catalogId 不能为空
     * @return 当前目录下有权限的资源清单
     */
    @ApiPostMapping(value = "/load_catalog_resources_v2", desc = "按目录 ID 查询该目录下有权限的资源清单及其字段结构与部分语义配置")
    public CustomApiResult<DWCatalogTablesV2Response> loadCatalogResourcesV2(@ApiRequestBody @Valid LoadCatalogResourcesParam param) {
        ApiResponse<DWCatalogTablesV2Response> response = null;
        try {
            // Validation is the same as in the first version. The two endpoints differ only in
            // which inherited helper they call and in the response type they return.
            checkLoadCatalogResourcesParam(param);
        } catch (IllegalArgumentException e) {
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        try {
            // The catalogId goes to the V2 helper, whose response type is
            // DWCatalogTablesV2Response instead of DWCatalogTablesResponse.
            response = invokeLoadCatalogResourcesV2(param.getCatalogId());
        } catch (Exception e) {
            LogUtil.error("load catalog resources v2 error:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * Rejects only a null parameter or a null catalogId, by throwing IllegalArgumentException; any
     * non-null catalogId is left to the service to judge. The parameter is checked first, so
     * getCatalogId is never called on null.
     */
    private void checkLoadCatalogResourcesParam(LoadCatalogResourcesParam param) {
        if (null == param) {
            throw new IllegalArgumentException("param can not be null.");
        }
        if (null == param.getCatalogId()) {
            throw new IllegalArgumentException("catalogId can not be null.");
        }
    }

    /**
     * 执行数据任务
     */
    @ApiPostMapping(value = "/executeDataTasks", desc = "执行数据任务")
    public CustomApiResult<ExecuteDataTaskResponse> executeDataTasks(@ApiRequestBody @Valid ExecuteDataTaskParam param) {
        ApiResponse<ExecuteDataTaskResponse> response = null;
        try {
            // The initial capacity of 10 is only a sizing hint; the list grows for more tasks. An
            // empty task list sends an empty list to the service.
            List<DataTaskExecuteItem> items = new ArrayList<>(10);
            // Each request task is copied field by field into the DataTaskExecuteItem request
            // type: workspace name, preset, group path and task name. If getTasks returned null,
            // the loop would throw a NullPointerException, which the catch below reports as an
            // ERROR failure.
            for (ExecuteDataTaskParam.DataTaskItem task : param.getTasks()) {
                DataTaskExecuteItem item = new DataTaskExecuteItem();
                item.setWorkspaceName(task.getWorkspaceName());
                item.setPreset(task.getPreset());
                item.setGroupPath(task.getGroupPath());
                item.setTaskName(task.getTaskName());
                items.add(item);
            }
            // All tasks go in one call as a single list argument; for example, two tasks in the
            // request become a two-item list and a single service invocation.
            response = (ApiResponse<ExecuteDataTaskResponse>)
                    DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwExternalService",
                            "executeDataTasks", new Object[]{items});
        } catch (Exception e) {
            LogUtil.error("execute data tasks failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        // A service failure returns its own code and message; no partial data from the response is
        // returned to the caller.
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

}
