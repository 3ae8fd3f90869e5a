/*
 * Stand-in for the local HTTP API of a smart router or gateway (ConnectivityHandler/ConnectivityManager):
 * one in-process server on 127.0.0.1:<port> answering
 *   POST /cgi-bin/luci/login {"user","password"}                         -> {"sid","token"}  (gateway, LuCI)
 *   GET  /cgi-bin/luci/admin/smarthome/command, Cookie: sysauth=<sid>     -> broker details
 *   GET  /cgi-bin/smarthomeapi.sh, Authorization: Basic base64(user:pass) -> broker details
 * Broker details, as the run sets them: {"local_broker_address":[{"IP","PORT"}],
 * "local_broker_external_address":[{"IP","PORT"}], "mac", "local_broker_user":[{"USER","PASSWORD"}],
 * "web_broker_address":[{"IP","PORT"}]}. Wrong credentials get 403 (LuCI) or 401 (Basic).
 * A run points the app's router address at it with -Dgreenhouse.router.url=http://127.0.0.1:<port> (WebUrls).
 */
package stubs.router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterHttpServer {

    private final HttpServer server;
    private final String loginUser;
    private final String loginPassword;
    private final String apiAuthorization;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private volatile String brokerDetails = "{}";

    /** The LuCI login account, and the account the Basic-auth script accepts. */
    public RouterHttpServer(int port, String loginUser, String loginPassword, String apiUser, String apiPassword)
            throws IOException {
        this.loginUser = loginUser;
        this.loginPassword = loginPassword;
        this.apiAuthorization = "Basic " + Base64.getEncoder().encodeToString(
                (apiUser + ":" + apiPassword).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/cgi-bin/luci/login", this::login);
        server.createContext("/cgi-bin/luci/admin/smarthome/command", this::luciCommand);
        server.createContext("/cgi-bin/smarthomeapi.sh", this::smartHomeApi);
    }

    public RouterHttpServer setBroker(String localIp, int localPort, String externalIp, int externalPort, String mac,
                                      String user, String password, String webIp, int webPort) throws JSONException {
        JSONObject details = new JSONObject();
        details.put("local_broker_address", address(localIp, localPort));
        details.put("local_broker_external_address", address(externalIp, externalPort));
        details.put("mac", mac);
        details.put("local_broker_user", new JSONArray().put(new JSONObject().put("USER", user).put("PASSWORD", password)));
        details.put("web_broker_address", address(webIp, webPort));
        brokerDetails = details.toString();
        return this;
    }

    public RouterHttpServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONArray address(String ip, int port) throws JSONException {
        return new JSONArray().put(new JSONObject().put("IP", ip).put("PORT", port));
    }

    private void login(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            if (!"POST".equals(exchange.getRequestMethod()) || !loginUser.equals(body.optString("user"))
                    || !loginPassword.equals(body.optString("password"))) {
                reply(exchange, 403, "{}");
                return;
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.add(sid);
            reply(exchange, 200, new JSONObject().put("sid", sid).put("token", UUID.randomUUID().toString()).toString());
        } catch (JSONException e) {
            reply(exchange, 400, "{}");
        }
    }

    private void luciCommand(HttpExchange exchange) throws IOException {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        boolean signedIn = cookie.startsWith("sysauth=") && sessions.contains(cookie.substring("sysauth=".length()));
        reply(exchange, signedIn ? 200 : 403, signedIn ? brokerDetails : "{}");
    }

    private void smartHomeApi(HttpExchange exchange) throws IOException {
        boolean authorised = apiAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"));
        reply(exchange, authorised ? 200 : 401, authorised ? brokerDetails : "{}");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
