/*
 * Stand-in for the platform that loads the two plug-ins: a Jetty server that does its part and no
 * more. GET /login runs the lingee login extension as the login entry does; POST /qing_dw/<mapping>
 * binds the JSON body to the QingDwController method of that path, as the OpenAPI host does, with
 * the QingDwExternalService stand-in registered for the qing_dw app.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.plugin.thirdauth.LingeeAppAuthtication;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.qing.dw.plugin.QingDwController;
import kd.bos.servicehelper.DispatchServiceHelper;

public final class HostRunner {

    private HostRunner() {
    }

    /**
     * Starts the lingee console stand-in on lingee.console.port (default 8091), points
     * lingee.server.url at it unless set, and serves the host on host.port (default 8090).
     */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("lingee.server.url") == null) {
            int consolePort = LingeeConsole.start(Integer.getInteger("lingee.console.port", 8091)).getAddress().getPort();
            System.setProperty("lingee.server.url", "http://localhost:" + consolePort);
        }
        Server server = start(Integer.getInteger("host.port", 8090));
        System.out.println("host runner on " + server.getURI() + ", lingee console on "
            + System.getProperty("lingee.server.url"));
        server.join();
    }

    /** Starts the host on the port, 0 for a free one. */
    public static Server start(int port) throws Exception {
        DispatchServiceHelper.register("qing_dw", "QingDwExternalService", new QingDwExternalService());
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new LoginServlet()), "/login");
        context.addServlet(new ServletHolder(new ApiServlet(new QingDwController())), "/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    private static void writeJson(HttpServletResponse response, int status, Object body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSON.toJSONString(body));
    }

    private static final class LoginServlet extends HttpServlet {

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            LingeeAppAuthtication authtication = new LingeeAppAuthtication();
            Account account = new Account();
            JSONObject body = new JSONObject();
            body.put("handled", authtication.isNeedHandle(request, account));
            if (body.getBooleanValue("handled")) {
                AppAuthResult result = authtication.appAuthtication(request, account);
                body.put("succeed", result.isSucceed());
                body.put("userType", result.getUserType());
                body.put("userFlag", result.getUserFlag());
            }
            writeJson(response, 200, body);
        }
    }

    private static final class ApiServlet extends HttpServlet {

        private final Object controller;
        private final Map<String, Method> methodsByPath = new HashMap<>();

        ApiServlet(Object controller) {
            this.controller = controller;
            String app = controller.getClass().getAnnotation(ApiController.class).value();
            for (Method method : controller.getClass().getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                if (mapping != null) {
                    methodsByPath.put("/" + app + mapping.value(), method);
                }
            }
        }

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            Method method = methodsByPath.get(request.getRequestURI());
            if (method == null) {
                writeJson(response, 404, "no API at " + request.getRequestURI());
                return;
            }
            String body = request.getReader().lines().collect(Collectors.joining("\n"));
            Object[] args = new Object[method.getParameterCount()];
            if (args.length == 1) {
                args[0] = JSON.parseObject(body, method.getGenericParameterTypes()[0]);
            }
            try {
                writeJson(response, 200, method.invoke(controller, args));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
