/*
 * Checked exception that carries the reason a console login call failed as message text, with an
 * optional cause when an I/O or parse error is wrapped.
 */
package kd.bos.dc.plugin.thirdauth;

/**
 * lingee-console 对接登录过程中的业务异常。
 *
 * <p>由 {@link ConsoleAuthClient} 抛出；{@link LingeeAppAuthtication} 捕获后
 * 以 {@code AppAuthResult#succeed=false} 形式消化。
 * 本类只携带 message，业务语义靠 message 文本承载。</p>
 *
 * <p>典型触发点：</p>
 * <ul>
 *   <li>系统属性未配置 / 空：{@code lingee.server.url} 为空</li>
 *   <li>网关调用失败：网络异常、业务码非 0、响应体为空或非 JSON、data 缺失</li>
 * </ul>
 */
public class ConsoleAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConsoleAuthException(String message) {
        super(message);
    }

    public ConsoleAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
