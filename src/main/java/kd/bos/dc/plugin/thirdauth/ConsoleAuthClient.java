/*
 * Static HTTP client that turns a one-time authorization code into tokens, then fetches the
 * signed-in user's profile with the access token. Both calls build the URL from a tenant system
 * property plus a fixed path and read the reply as text. They pass that text to a shared parser
 * that requires a top-level JSON object, then demand business code 0 and a non-null data object
 * before copying fields into a result bean. Callers must run exchange first, since userInfo needs
 * its access token, and no state is kept between calls. Every failure, from missing configuration
 * to bad JSON, comes out as the checked ConsoleAuthException.
 */
package kd.bos.dc.plugin.thirdauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.StringUtils;

/**
 * lingee-console 网关授权码交换 + 用户详情查询的 HTTP 客户端。
 *
 * <ul>
 *   <li>{@code POST /console/api/open/auth/token/exchange} —— 用 lingee 回传的
 *     一次性授权码换取 {@code accessToken / refreshToken / expiresAt}。</li>
 *   <li>{@code GET /console/api/open/auth/token/userinfo} —— 用 accessToken
 *     查询登录用户的基础信息，拿到登录路由所需的 {@code phone / email}。</li>
 * </ul>
 *
 * <p>请求不做签名，只发 {@code Content-Type} / {@code Authorization}。</p>
 *
 * <p><b>无状态静态工具类</b>：基地址从系统属性
 * {@code lingee.server.url} 读取，本类不持有任何实例状态。</p>
 *
 * <p>错误模型：</p>
 * <ul>
 *   <li>基地址系统属性未配置 / 空串：抛 {@link ConsoleAuthException}；</li>
 *   <li>HTTP 网络异常：wrap 成 {@link ConsoleAuthException} 抛出；</li>
 *   <li>HTTP 请求返回但业务码非成功（{@code code != 0}）：包装 bizCode + message
 *     抛出 {@link ConsoleAuthException}；</li>
 *   <li>响应体为空或非 JSON：抛出 {@link ConsoleAuthException}，message 中附带响应体前 200 字符。</li>
 * </ul>
 */
public final class ConsoleAuthClient {

    /**
     * Shared by both calls to log I/O failures together with the URL; only the exchange path also
     * logs non-zero business codes.
     */
    private static final Log logger = LogFactory.getLog(ConsoleAuthClient.class);

    /**
     * 系统属性：lingee-console 网关基地址，不含 {@code /console} 路径前缀（统一由本类拼接）。
     */
    private static final String SYS_PROP_CONSOLE_BASE_URL = "lingee.server.url";

    /** 授权码交换 path */
    private static final String PATH_TOKEN_EXCHANGE = "/console/api/open/auth/token/exchange";

    /** 用户详情 path */
    private static final String PATH_TOKEN_USERINFO = "/console/api/open/auth/token/userinfo";

    /** 授权码交换时固定 Content-Type */
    private static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    /** 默认连接超时（ms） */
    private static final int DEFAULT_CONN_TIMEOUT_MS = 5_000;

    /** 默认读取超时（ms） */
    private static final int DEFAULT_SO_TIMEOUT_MS = 10_000;

    /** 响应体日志截断长度 */
    private static final int MAX_ERROR_BODY_LEN = 200;

    // JSON 字段名
    private static final String FIELD_CODE = "code";
    /**
     * Both replies use the envelope {code, message, data}, and data is read only after code is
     * exactly 0.
     */
    private static final String FIELD_DATA = "data";
    /**
     * Message is read only to build error text, so it may be null in those messages when the
     * server omits it.
     */
    private static final String FIELD_MESSAGE = "message";

    private ConsoleAuthClient() {
        // 禁止实例化
    }

    /**
     * 调用网关授权码交换接口。
     *
     * @param code lingee 回传的一次性授权码
     * @return 交换结果包含 accessToken/refreshToken 与租户侧用户标识
     * @throws ConsoleAuthException 授权码为空、基地址缺失、网络异常、响应体无法解析、
     *     {@code code != 0} 或 data 为空时抛出
     */
    public static ExchangeResult exchange(String code) throws ConsoleAuthException {
        // Null and empty codes are rejected before any configuration lookup or network call.
        if (StringUtils.isEmpty(code)) {
            throw new ConsoleAuthException("authcode is empty");
        }

        // Throws if the base-URL property is unset, before any header or body is built.
        String url = buildUrl(PATH_TOKEN_EXCHANGE);

        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", CONTENT_TYPE_JSON);

        // The body is the one-key map {"code": <code>}, which postAppJson sends as JSON.
        Map<String, Object> body = new HashMap<>(2);
        body.put("code", code);

        String httpResult;
        try {
            // Uses a 5 s connect limit and a 10 s read limit; only IOException is converted here,
            // and unchecked exceptions pass straight to the caller.
            httpResult = HttpClientUtils.postAppJson(url, headers, body, DEFAULT_CONN_TIMEOUT_MS,
                DEFAULT_SO_TIMEOUT_MS);
        } catch (IOException ioe) {
            logger.warn("lingee_sso_exchange_io_error: url=" + url, ioe);
            throw new ConsoleAuthException("call console exchange failed: " + ioe.getMessage(), ioe);
        }

        // Empty or non-object replies fail inside parseResponse, so root is never null below.
        JSONObject root = parseResponse(httpResult, url);

        Integer bizCode = root.getInteger(FIELD_CODE);
        // A missing code counts as failure, the same as any non-zero value; for example
        // {"code":401,"message":"x"} throws with bizCode=401, message=x.
        if (bizCode == null || bizCode.intValue() != 0) {
            String msg = root.getString(FIELD_MESSAGE);
            logger.warn("lingee_sso_exchange_biz_error: code={}, msg={}", bizCode, msg);
            throw new ConsoleAuthException("console exchange returned bizCode=" + bizCode + ", message=" + msg);
        }

        // A missing data key yields null and fails here, even when code was 0.
        JSONObject data = root.getJSONObject(FIELD_DATA);
        if (data == null) {
            throw new ConsoleAuthException("console exchange returned empty data");
        }

        ExchangeResult ret = new ExchangeResult();
        // accessToken may still be null at this point; the caller checks it before calling
        // userInfo.
        ret.setAccessToken(data.getString("accessToken"));
        ret.setRefreshToken(data.getString("refreshToken"));
        // getLongValue gives 0 when expiresAt is absent, while the ids below use getLong and stay
        // null when absent.
        ret.setExpiresAt(data.getLongValue("expiresAt"));
        ret.setSysUserId(data.getLong("sysUserId"));
        ret.setTenantId(data.getLong("tenantId"));
        ret.setUserId(data.getLong("userId"));
        return ret;
    }

    /**
     * 调用用户详情接口，用 accessToken 拿登录人基础信息（手机号 / 邮箱 / 用户名等）。
     *
     * <p>{@code GET /console/api/open/auth/token/userinfo}，
     * header {@code Authorization: Bearer <accessToken>}，不带 body。
     * 响应外层 {@code {code,message,data}}，
     * {@code code==0} 业务成功，{@code data} 含 sysUserId / userId / tenantCode
     * / username / truename / phone / email / customerTid 等字段。</p>
     *
     * @param accessToken {@link #exchange} 拿到的 access_token
     * @return 用户详情（phone/email 都可能为 null）
     * @throws ConsoleAuthException 基地址缺失、网络异常、响应体无法解析、或 {@code code != 0}
     */
    public static UserInfoResult userInfo(String accessToken) throws ConsoleAuthException {
        if (StringUtils.isEmpty(accessToken)) {
            throw new ConsoleAuthException("accessToken is empty");
        }

        String url = buildUrl(PATH_TOKEN_USERINFO);
        String httpResult;
        HttpURLConnection conn = null;
        try {
            // Sends a plain HttpURLConnection GET with a bearer header. conn is declared outside
            // the try so the finally block can release it.
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(DEFAULT_CONN_TIMEOUT_MS);
            conn.setReadTimeout(DEFAULT_SO_TIMEOUT_MS);
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            conn.setRequestProperty("Accept", "application/json");
            conn.setUseCaches(false);
            // getResponseCode sends the request. For a non-2xx status the error stream is read
            // instead, so the server's JSON error body still reaches the business-code check
            // below.
            int status = conn.getResponseCode();
            InputStream in = (status >= 200 && status < 300) ? conn.getInputStream() : conn.getErrorStream();
            // The error stream can be null when no body came back; raising IOException sends that
            // case through the same wrapping as network failures.
            if (in == null) {
                throw new IOException("console userinfo returned no body, status=" + status);
            }
            try (BufferedReader br =
                new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder(256);
                char[] buf = new char[1024];
                int n;
                // Reads 1024-char chunks until read returns -1, always decoding as UTF-8 whatever
                // charset the response declares.
                while ((n = br.read(buf)) > 0) {
                    sb.append(buf, 0, n);
                }
                httpResult = sb.toString();
            }
        } catch (IOException ioe) {
            logger.warn("lingee_sso_userinfo_io_error: url=" + url, ioe);
            throw new ConsoleAuthException("call console userinfo failed: " + ioe.getMessage(), ioe);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        JSONObject root = parseResponse(httpResult, url);
        Integer bizCode = root.getInteger(FIELD_CODE);
        // Unlike exchange, a business failure here is thrown without a log line; the caller logs
        // the exception message.
        if (bizCode == null || bizCode.intValue() != 0) {
            String msg = root.getString(FIELD_MESSAGE);
            throw new ConsoleAuthException("console userinfo returned bizCode=" + bizCode + ", message=" + msg);
        }

        JSONObject data = root.getJSONObject(FIELD_DATA);
        if (data == null) {
            throw new ConsoleAuthException("console userinfo returned empty data");
        }

        UserInfoResult info = new UserInfoResult();
        // Fields are copied as they are, so phone and email may be null; the caller tries phone
        // first, then email.
        info.setSysUserId(data.getLong("sysUserId"));
        info.setTenantId(data.getLong("tenantId"));
        info.setUserId(data.getLong("userId"));
        info.setTenantCode(data.getString("tenantCode"));
        info.setUsername(data.getString("username"));
        info.setTruename(data.getString("truename"));
        info.setPhone(data.getString("phone"));
        info.setEmail(data.getString("email"));
        info.setCustomerTid(data.getString("customerTid"));
        return info;
    }

    /**
     * 拼装完整请求 URL。基地址从系统属性读，去掉末尾的 "/"。
     */
    private static String buildUrl(String path) throws ConsoleAuthException {
        String base = readBaseUrl();
        if (StringUtils.isEmpty(base)) {
            throw new ConsoleAuthException("system property [" + SYS_PROP_CONSOLE_BASE_URL + "] is not configured");
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private static String readBaseUrl() {
        // Reads the per-tenant value with an empty default, so an unset property arrives as an
        // empty string and buildUrl rejects it.
        return SystemPropertyUtil.getTenantProperty(SYS_PROP_CONSOLE_BASE_URL, "");
    }

    /**
     * 把 HTTP 响应体解析为 JSONObject；非 JSON 时统一包装成 {@link ConsoleAuthException}。
     *
     * @param httpResult HTTP 返回的原始串
     * @param url        仅用于错误提示
     * @return 顶层 JSON
     * @throws ConsoleAuthException 空串或解析失败
     */
    private static JSONObject parseResponse(String httpResult, String url) throws ConsoleAuthException {
        // Empty bodies are rejected before parsing, and the message names the URL rather than the
        // body.
        if (StringUtils.isEmpty(httpResult)) {
            throw new ConsoleAuthException("console returned empty body, url=" + url);
        }
        try {
            Object parsed = JSON.parse(httpResult);
            // Valid JSON that is not an object, such as "[1]" or "42", is rejected, because the
            // callers need named fields.
            if (!(parsed instanceof JSONObject)) {
                throw new ConsoleAuthException("console returned non-json body: " + truncate(httpResult));
            }
            return (JSONObject)parsed;
        } catch (ConsoleAuthException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ConsoleAuthException(
                "parse console response failed: " + e.getMessage() + ", body=" + truncate(httpResult), e);
        }
    }

    /**
     * 截断：超过 {@link #MAX_ERROR_BODY_LEN} 字符的响应体截短并附说明；
     * 空串/null 原样返回。
     */
    private static String truncate(String s) {
        // Null stays null, so error messages show the text "null".
        if (s == null) {
            return null;
        }
        if (s.length() <= MAX_ERROR_BODY_LEN) {
            return s;
        }
        // A 250-char body keeps its first 200 characters and gets "...[truncated 50 chars]"
        // appended.
        return s.substring(0, MAX_ERROR_BODY_LEN) + "...[truncated " + (s.length() - MAX_ERROR_BODY_LEN) + " chars]";
    }
}
