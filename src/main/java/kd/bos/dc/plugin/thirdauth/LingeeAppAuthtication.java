/*
 * Login extension that takes a request only when it has a non-empty code and a source_platform
 * equal to SOURCE_PLATFORM_LINGEE. It exchanges the code for a token, loads the user's profile and
 * hands back a phone number or email as the login identity. The framework is expected to call
 * isNeedHandle before appAuthtication. ConsoleAuthException and runtime exceptions are logged and
 * turned into a result with succeed false instead of being thrown.
 */
package kd.bos.dc.plugin.thirdauth;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.util.StringUtils;

/**
 * 第三方应用自动登录扩展，通过 Lingee 一次性授权码按手机号 / 邮箱登录。
 *
 * <p>内部使用2个接口</p>
 * <ul>
 *     <li>exchange：POST，用与第三方交互的code获取accessToken</li>
 *     <li>userinfo：GET，用accessToken获取第三方用户信息，用以自动登录</li>
 * </ul>
 *
 * <p>异常处理：</p>
 * <ol>
 *   <li>捕获 {@link ConsoleAuthException} 记 WARN 日志 + 返回 {@code succeed=false}。</li>
 *   <li>运行期异常记 ERROR 日志 + 返回 {@code succeed=false}</li>
 * </ol>
 */
public class LingeeAppAuthtication extends ThirdAppAuthtication {

    /** 登录接口添加的来源参数 （验证取值） */
    public static final String SOURCE_PLATFORM_LINGEE = "lingee";

    private static final Log logger = LogFactory.getLog(LingeeAppAuthtication.class);

    /** 登录 query 参数：一次性授权码 */
    private static final String PARAM_CODE = "code";
    /** 登录 query 参数：来源平台（用于在多个三方应用间分流处理） */
    private static final String PARAM_SOURCE_PLATFORM = "source_platform";

    /**
     * 只有请求里携带 `code` 和 `source_platform=lingee` 时才处理。
     *
     * @param request       DC 登录入口的 HttpServletRequest
     * @param currentCenter 当前登录中心账户
     * @return true = 承接本次登录；false = 让其他 handler 处理
     */
    @Override
    public boolean isNeedHandle(HttpServletRequest request, Account currentCenter) {
        if (request == null) {
            return false;
        }
        String code = request.getParameter(PARAM_CODE);
        String sourcePlatform = request.getParameter(PARAM_SOURCE_PLATFORM);
        // The match ignores case, so "LINGEE" also passes. A missing source_platform yields false
        // without a null error, because the constant is the receiver.
        return StringUtils.isNotEmpty(code) && SOURCE_PLATFORM_LINGEE.equalsIgnoreCase(sourcePlatform);
    }

    /**
     * 与第三方交互认证授权，返回认证结果。
     */
    @Override
    public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter) {
        AppAuthResult result = new AppAuthResult();
        // Starts as failure, so every early return below reports succeed=false with no extra
        // setup.
        result.setSucceed(false);

        // Checks code again so a direct call, or a null request, still fails cleanly without
        // isNeedHandle.
        String code = request == null ? null : request.getParameter(PARAM_CODE);
        if (StringUtils.isEmpty(code)) {
            logger.warn("lingee_sso_missing_code");
            return result;
        }

        // 记录 exchange 结果，用于在 ERROR 日志中标明失败阶段
        ExchangeResult exchangeResult = null;
        try {
            exchangeResult = ConsoleAuthClient.exchange(code);
            // exchange never returns null, but a reply without accessToken still parses, so a null
            // or empty token ends the login here.
            if (exchangeResult == null || StringUtils.isEmpty(exchangeResult.getAccessToken())) {
                logger.warn("lingee_sso_exchange_empty_token");
                return result;
            }

            UserInfoResult userInfo = ConsoleAuthClient.userInfo(exchangeResult.getAccessToken());
            if (userInfo == null) {
                logger.warn("lingee_sso_userinfo_empty");
                return result;
            }

            // Phone takes priority: a user with both logs in by phone, a user with only email logs
            // in by email, and a user with neither fails.
            if (StringUtils.isNotEmpty(userInfo.getPhone())) {
                result.setUserType(UserType.MOBILE_PHONE);
                result.setUserFlag(userInfo.getPhone());
            } else if (StringUtils.isNotEmpty(userInfo.getEmail())) {
                result.setUserType(UserType.EMAIL);
                result.setUserFlag(userInfo.getEmail());
            } else {
                // 既无手机号也无邮箱，无法确定登录用户
                logger.warn("lingee_sso_userinfo_no_phone_no_email");
                return result;
            }
            // succeed is set only after both userType and userFlag are filled.
            result.setSucceed(true);

            // Logs only the account id and the user type, never the phone or email.
            if (logger.isInfoEnabled()) {
                logger.info("lingee_sso_authenticated: dcAccount={}, userType={}",
                    (currentCenter == null ? null : currentCenter.getAccountId()), result.getUserType());
            }
            return result;
        } catch (ConsoleAuthException businessException) {
            // Business failures from either call arrive here. Their message already holds the
            // step-specific text, such as bizCode and message.
            logger.warn("lingee_sso_auth_failed: " + businessException.getMessage(), businessException);
            return result;
        } catch (RuntimeException unexpected) {
            // exchangeResult is still null when the failure came from the exchange step, which
            // lets the context report the stage.
            logger.error(buildUnexpectedErrorContext(request, currentCenter, exchangeResult), unexpected);
            return result;
        }
    }

    /**
     * 拼装运行期未知异常的 ERROR 日志上下文：uri / remoteAddr / dcAccount / stage。
     * 不包含 token / phone / email 等敏感字段。
     */
    private static String buildUnexpectedErrorContext(HttpServletRequest request, Account currentCenter,
        ExchangeResult exchangeResult) {
        StringBuilder sb = new StringBuilder("lingee_sso_auth_unexpected_error");
        if (request != null) {
            sb.append(", uri=").append(request.getRequestURI());
            sb.append(", remoteAddr=").append(request.getRemoteAddr());
        }
        if (currentCenter != null) {
            sb.append(", dcAccount=").append(currentCenter.getAccountId());
        }
        // A non-null exchangeResult means exchange completed, so failures in the token check, the
        // userinfo call or the field mapping are all labelled userinfo.
        sb.append(", stage=").append(exchangeResult == null ? "exchange" : "userinfo");
        return sb.toString();
    }
}
