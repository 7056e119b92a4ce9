/*
 * Base of the data-warehouse OpenAPI controllers. It holds the helpers QingDwController inherits:
 * the success check on an ApiResponse, the check of a table query, and the calls that dispatch to
 * the QingDwExternalService of the qing_dw app, each to the service method named after the helper.
 * The helpers keep no state.
 */
package kd.bos.qing.dw.plugin;

import com.alibaba.fastjson.JSON;
import com.kingdee.bos.qing.dw.model.DwDBQueryAuthResult;
import com.kingdee.bos.qing.dw.model.QueryMode;
import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesResponse;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesV2Response;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;
import com.kingdee.bos.qing.util.LogUtil;

import java.util.List;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.qing.dw.plugin.model.request.QueryDwBaseParam;
import kd.bos.qing.dw.plugin.model.response.DataCloudAppAuth;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 数据云Controller基类
 */
public abstract class AbstractDwBaseController {

    private static final String APP_ID = "qing_dw";

    private static final String SERVICE_NAME = "QingDwExternalService";

    /**
     * A null response counts as failure, so an invoke result can be passed in directly. Success
     * means the envelope's code equals ApiCode.SUCCESS's code, whatever data it carries.
     */
    protected boolean isResponseSuccess(ApiResponse<?> response) {
        return response != null && response.getCode() == ApiResponse.ApiCode.SUCCESS.getCode();
    }

    /**
     * The checks run in a fixed order: null param, then empty dataspaceName, then empty tableName.
     * Each throws IllegalArgumentException with its own message. The controller test expects the
     * tableName message back under error code 500.
     */
    protected void checkParams(QueryDwBaseParam param) {
        if (null == param) {
            throw new IllegalArgumentException("param can not be null.");
        }
        if (StringUtils.isEmpty(param.getDataspaceName())) {
            throw new IllegalArgumentException("dataspaceName can not be empty.");
        }
        if (StringUtils.isEmpty(param.getTableName())) {
            throw new IllegalArgumentException("tableName can not be empty.");
        }
    }

    /**
     * These helpers only pick the service method name and pass their arguments on in order. The
     * generic return type is a caller-side promise that invoke does not check.
     */
    protected ApiResponse<AbstractNode> getDwTables() {
        return invoke("getDwTables");
    }

    protected ApiResponse<DWTableMeta> getTableMeta(String dataspaceName, String tableName, Boolean preset) {
        return invoke("getTableMeta", dataspaceName, tableName, preset);
    }

    protected ApiResponse<List<DWCatalogNode>> invokeLoadCatalogTree() {
        return invoke("loadCatalogTree");
    }

    protected ApiResponse<DWCatalogTablesResponse> invokeLoadCatalogResources(Long catalogId) {
        return invoke("loadCatalogResources", catalogId);
    }

    protected ApiResponse<DWCatalogTablesV2Response> invokeLoadCatalogResourcesV2(Long catalogId) {
        return invoke("loadCatalogResourcesV2", catalogId);
    }

    /**
     * Failures come back as a CustomApiResult instead of an exception. A dispatch exception is
     * logged and becomes a fail carrying ApiCode.ERROR's code as text and the exception message. A
     * successful envelope yields its data, and any other envelope passes its own code and message
     * through.
     */
    protected CustomApiResult<DwDBQueryAuthResult> doAuthDwDBQueryAccessToken(QueryMode queryMode) {
        ApiResponse<DwDBQueryAuthResult> response = null;
        try {
            response = invoke("getDwDBQueryAccessToken", queryMode);
        } catch (Exception e) {
            LogUtil.error("get dw db query access token error:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }
        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        }
        return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
    }

    /**
     * 初始化K_AGENT第三方应用，服务返回失败时抛出异常
     */
    protected DataCloudAppAuth initDataCloudAppAuth() {
        // Unlike doAuthDwDBQueryAccessToken, a failure here is thrown. The message is fixed when
        // nothing came back and is the service's own message otherwise.
        ApiResponse<Object> response = invoke("initDataCloudAppAuth");
        if (!isResponseSuccess(response)) {
            throw new IllegalStateException(response == null ? "init DataCloud app auth returned nothing"
                : response.getMessage());
        }
        // The data is typed only as Object. It is written to JSON text and parsed again, so
        // whatever map or bean the service returned is bound onto appId and appSecret.
        return JSON.parseObject(JSON.toJSONString(response.getData()), DataCloudAppAuth.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> ApiResponse<T> invoke(String methodName, Object... params) {
        return (ApiResponse<T>)DispatchServiceHelper.invokeBOSService(APP_ID, SERVICE_NAME, methodName, params);
    }
}
