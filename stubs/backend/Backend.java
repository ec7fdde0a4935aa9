/*
 * Stand-in of the app's backend (the server behind utils.CommonURL): HTTP API, uploaded files and the
 * /testWS WebSocket on one port, state in memory. Api holds the endpoints and the state.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public final class Backend {

    static final Api API = new Api();
    private static Server server;

    private Backend() {
    }

    /**
     * Starts the stand-in on a free loopback port and points the app at it through the system
     * property doting.server; call it before CommonURL is first used. Once started (by this or by
     * another class loader, e.g. Robolectric's sandbox), later calls only return the same port.
     */
    public static synchronized int start() {
        String port = System.getProperty("doting.backend.port");
        if (port == null) {
            port = String.valueOf(run("127.0.0.1", 0));
            System.setProperty("doting.backend.port", port);
        }
        System.setProperty("doting.server", "127.0.0.1:" + port);
        return Integer.parseInt(port);
    }

    /** Runs the stand-in alone: args [port (default 7000) [host (default 127.0.0.1)]]. */
    public static void main(String[] args) throws Exception {
        int p = run(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 7000);
        System.out.println("backend stand-in listening on port " + p);
        server.join();
    }

    private static int run(String host, int p) {
        Server s = new Server();
        ServerConnector c = new ServerConnector(s);
        c.setHost(host);
        c.setPort(p);
        s.addConnector(c);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        ServletHolder http = new ServletHolder(new Http());
        http.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir"), -1, -1, 64 << 20));
        ctx.addServlet(http, "/");
        ctx.addServlet(new ServletHolder(new Ws()), "/testWS");
        s.setHandler(ctx);
        try {
            s.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        server = s;
        return c.getLocalPort();
    }

    /** One uploaded file part. */
    static final class Upload {
        final String part, name;
        final byte[] bytes;

        Upload(String part, String name, byte[] bytes) {
            this.part = part;
            this.name = name;
            this.bytes = bytes;
        }

        /** "file" and "mFile" come first, then "mFile1" .. "mFile8". */
        int order() {
            String n = part.replaceAll("\\D", "");
            return n.isEmpty() ? 0 : Integer.parseInt(n);
        }
    }

    /** Every API call (JSON body, multipart, or query parameters) and GET of the stored files. */
    static final class Http extends HttpServlet {
        @Override
        protected void service(HttpServletRequest q, HttpServletResponse r) throws IOException {
            String path = q.getServletPath() + (q.getPathInfo() == null ? "" : q.getPathInfo());
            if (path.startsWith("/files/")) {
                byte[] b = API.file(path);
                if (b == null) {
                    r.sendError(404);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(path);
                r.setContentType(type == null ? "application/octet-stream" : type);
                r.setContentLength(b.length);
                r.getOutputStream().write(b);
                return;
            }
            String out;
            int code = 200;
            try {
                JSONObject p = new JSONObject();
                List<Upload> files = new ArrayList<Upload>();
                String ct = q.getContentType();
                if (ct != null && ct.startsWith("multipart/")) {
                    for (Part part : q.getParts()) {
                        byte[] b = read(part.getInputStream());
                        if (part.getSubmittedFileName() == null) {
                            p.put(part.getName(), new String(b, StandardCharsets.UTF_8));
                        } else {
                            files.add(new Upload(part.getName(), part.getSubmittedFileName(), b));
                        }
                    }
                    files.sort((a, b) -> a.order() - b.order());
                } else {
                    String body = new String(read(q.getInputStream()), StandardCharsets.UTF_8).trim();
                    if (!body.isEmpty()) {
                        p.putAll(JSON.parseObject(body));
                    }
                }
                if (q.getQueryString() != null) {
                    for (String kv : q.getQueryString().split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) {
                            p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                        }
                    }
                }
                out = API.handle(path, p, files, q.getHeader("x-auth-token"));
                if (out == null) {
                    code = 404;
                    out = "{\"status\":-1,\"msg\":\"no such endpoint\"}";
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = "{\"status\":-1,\"msg\":" + JSON.toJSONString(String.valueOf(e)) + "}";
            }
            r.setStatus(code);
            r.setContentType("application/json;charset=utf-8");
            r.getOutputStream().write(out.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The WebSocket at /testWS; the user is the owner of the x-auth-token header. */
    static final class Ws extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory f) {
            f.getPolicy().setIdleTimeout(24L * 3600 * 1000);
            f.setCreator((req, resp) -> {
                Integer user = API.userOf(req.getHeader("x-auth-token"));
                return API.new Sock(user == null ? -1 : user);
            });
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            o.write(buf, 0, n);
        }
        return o.toByteArray();
    }
}
