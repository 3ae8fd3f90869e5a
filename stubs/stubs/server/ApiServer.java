/*
 * Stand-in for the app's web server and e-mail service: one in-process HTTP server on 127.0.0.1:20020
 * answers /api/* for api.server.example, api.example and smarthomeapi.example (the hosts file maps all three
 * to 127.0.0.1), and one on 127.0.0.1:8025 answers /EmailService.svc/SendEmail. It opens the app's
 * {"encryptedString": ...} envelope (AES/CBC, key = first 32 hex chars of SHA-256 of the key text, IV
 * "wrx2XfP&du-taHEY", Base64, as utils/CryptLib and EncryptionDecryption), keeps accounts and each home's
 * rows in memory, and answers {"MESSAGE":{"HTTP_STATUS":n},"data":{...}}. The appliance catalogue and the
 * firmware versions come from catalogue.json beside this class. Mails are kept in a list; none is sent.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    public static final int API_PORT = 20020;
    public static final int MAIL_PORT = 8025;
    // key texts as the app writes them (DataSendingRequestGenerator, RegVerification, WebUrls)
    static final String REQUEST_KEY = "<encryption-key>";
    static final String REGISTRATION_KEY = "<REGISTRATION_API_KEY>";
    static final String EMAIL_KEY = "YOUR_16_CHAR_KEY";
    private static final String IV = "wrx2XfP&du-taHEY";
    // the rows a home keeps, all keyed by the app's "Id"
    private static final String[] TABLES = {"UserInfo", "Room", "UserHomeLink", "UserRoomLink", "Device",
            "DeviceStatus", "Channel", "ChannelStatus", "RgbwStatus", "RouterInfo", "WebBrokerInfo", "CameraConfig",
            "UsageData"};
    private static final String KEEPER = "stubs.server.ApiServer";

    /** One mail handed to the e-mail service. */
    public static final class Mail {
        public final String to, subject, body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Mail{to=" + to + ", subject=" + subject + ", body=" + body + "}";
        }
    }

    private static final class Home {
        final JSONObject home = new JSONObject();
        final Map<String, Map<String, JSONObject>> rows = new LinkedHashMap<>();
        JSONArray nextDevice;

        Map<String, JSONObject> table(String name) {
            return rows.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }

        boolean hasUser(String email) {
            for (JSONObject user : table("UserInfo").values()) {
                if (email.equalsIgnoreCase(user.optString("Email"))) return true;
            }
            return false;
        }
    }

    private static HttpServer api, mailService;
    private static Thread keeper; // stops this copy's servers when interrupted by a copy in another class loader
    private static JSONObject catalogue;
    private static final Map<String, JSONObject> accounts = new LinkedHashMap<>(); // lower-case e-mail -> UserInfo row
    private static final Map<String, Home> homes = new LinkedHashMap<>();          // PassPhrase -> home
    private static final List<Mail> mails = new ArrayList<>();
    private static final List<String> calls = new ArrayList<>();
    private static long nextUserId = 1;

    private ApiServer() {
    }

    /** Starts both servers (once); a server left by another class loader (Robolectric sandbox) is stopped first. */
    public static synchronized void start() throws IOException {
        if (api != null) return;
        for (Thread other : Thread.getAllStackTraces().keySet()) {
            if (other.getName().equals(KEEPER)) {
                other.interrupt();
                try {
                    other.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        catalogue = loadCatalogue();
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", API_PORT), 0);
        api.createContext("/api/", ApiServer::serveApi);
        api.start();
        mailService = HttpServer.create(new InetSocketAddress("127.0.0.1", MAIL_PORT), 0);
        mailService.createContext("/EmailService.svc/SendEmail", ApiServer::serveMail);
        mailService.start();
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stop();
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
    }

    public static synchronized void stop() {
        if (api == null) return;
        api.stop(0);
        mailService.stop(0);
        api = null;
        mailService = null;
        if (keeper != Thread.currentThread()) keeper.interrupt();
        keeper = null;
    }

    /** Forgets all accounts, homes, mails and calls. */
    public static synchronized void reset() {
        accounts.clear();
        homes.clear();
        mails.clear();
        calls.clear();
        nextUserId = 1;
    }

    public static synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** Endpoint names in the order the requests came, e.g. "GetUserInfo", "SendEmail". */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The account kept for this e-mail (a UserInfo row), or null. */
    public static synchronized JSONObject account(String email) throws JSONException {
        JSONObject account = accounts.get(email.toLowerCase());
        return account == null ? null : new JSONObject(account.toString());
    }

    /** What GetUserInfo hands this user, without the password check; null for an unknown e-mail. */
    public static synchronized JSONObject dataSet(String email) throws JSONException {
        JSONObject account = accounts.get(email.toLowerCase());
        return account == null ? null : dataSetOf(account);
    }

    /** Seeds an account as RegisterUser does (row with Email, Password as the app encrypts it, ...). */
    public static synchronized void seedAccount(JSONObject user) throws JSONException {
        register(new JSONObject(user.toString()));
    }

    /** Seeds a home as ConfigurationProcess does (a backup JSON with Home[0].PassPhrase). */
    public static synchronized void seedHome(JSONObject configuration) throws JSONException {
        configure(new JSONObject(configuration.toString()));
    }

    // ---------------------------------------------------------------- HTTP

    private static void serveApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length()).replace("/", "");
        send(exchange, 200, answer(endpoint, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
    }

    /** The reply to one api call: endpoint as in the URL (e.g. "NewRoom"), body the {"encryptedString":..} envelope. */
    private static synchronized String answer(String endpoint, String body) {
        calls.add(endpoint);
        try {
            if (endpoint.equals("GetFirmwareUpdate")) {
                return catalogue.getJSONObject("Firmware").toString();
            }
            String key = endpoint.equals("RegisterUser") ? REGISTRATION_KEY : REQUEST_KEY;
            JSONObject request = new JSONObject(decrypt(new JSONObject(body).getString("encryptedString"), key));
            return handle(endpoint, request).toString();
        } catch (Exception e) {
            // an envelope that does not open or lacks what the endpoint needs
            return "{\"MESSAGE\":{\"HTTP_STATUS\":400}}";
        }
    }

    private static void serveMail(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        int code = 200;
        synchronized (ApiServer.class) {
            calls.add("SendEmail");
            try {
                String message = null;
                for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                    if (pair.startsWith("message=")) {
                        message = URLDecoder.decode(pair.substring("message=".length()), "UTF-8");
                    }
                }
                JSONObject mail = new JSONObject(decrypt(message, EMAIL_KEY));
                mails.add(new Mail(mail.getString("to"), mail.getString("subject"), mail.getString("body")));
            } catch (Exception e) {
                code = 400;
            }
        }
        send(exchange, code, "{\"Status\":" + (code == 200) + "}");
    }

    private static void send(HttpExchange exchange, int code, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private static JSONObject handle(String endpoint, JSONObject request) throws JSONException {
        switch (endpoint) {
            case "IsUserExist":
                return status(accounts.containsKey(email(request)) ? 409 : 200);
            case "RegisterUser":
                return register(request.getJSONArray("UserInfo").getJSONObject(0));
            case "GetUserInfo": {
                JSONObject account = accounts.get(email(request));
                if (account == null || !account.getString("Password").equals(request.getString("Password"))) {
                    return status(404);
                }
                return status(200).put("data", dataSetOf(account));
            }
            case "PasswordRecovery": {
                JSONObject account = accounts.get(email(request));
                if (account == null) return status(404);
                return status(200).put("data", new JSONObject().put("UserName", account.get("UserName"))
                        .put("Password", account.get("Password")));
            }
            case "ChangePassword": {
                JSONObject account = accounts.get(email(request));
                if (account == null) return status(404);
                account.put("Password", request.getString("Password"));
                return status(200);
            }
            case "ConfigurationProcess":
                return configure(request);
            case "GetHomeApplianceList": {
                JSONArray infos = new JSONArray();
                JSONArray all = catalogue.getJSONArray("HomeApplianceInfo");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject info = new JSONObject(all.getJSONObject(i).toString());
                    info.remove("CommandSet");
                    infos.put(info);
                }
                return status(200).put("data", new JSONObject()
                        .put("HomeApplianceType", catalogue.getJSONArray("HomeApplianceType"))
                        .put("HomeApplianceBrand", catalogue.getJSONArray("HomeApplianceBrand"))
                        .put("HomeApplianceInfo", infos));
            }
            case "GetHomeApplianceCommandList":
                return commandList(request.getJSONArray("HomeApplianceInfo").getJSONObject(0));
            case "GetUsageData": {
                Home home = homes.get(passPhrase(request));
                if (home == null) return status(404);
                return status(200).put("data", new JSONObject().put("UsageData", array(home.table("UsageData"))));
            }
            case "DeleteRoom":
            case "DeleteUser":
            case "DeleteDevice":
            case "DeleteChannel":
            case "DeviceRoomUpdate":
                return changeKnownHome(endpoint, request);
            case "UpdateHome":
            case "NewRoom":
            case "NewUser":
            case "NewDevice":
            case "NewChannel":
            case "NewRouter":
            case "NewUsageData":
            case "NewCameraConfig":
                keep(home(request), request, endpoint);
                return status(200);
            default:
                return status(404);
        }
    }

    private static JSONObject register(JSONObject user) throws JSONException {
        String email = email(user);
        if (email.isEmpty() || user.optString("Password").isEmpty()) return status(400);
        if (accounts.containsKey(email)) return status(409);
        user.put("Id", nextUserId++);
        accounts.put(email, user);
        return status(200);
    }

    /** ConfigurationProcess: the full backup of one home replaces what was kept for it. */
    private static JSONObject configure(JSONObject backup) throws JSONException {
        String passPhrase = passPhrase(backup);
        homes.remove(passPhrase);
        Home home = home(backup);
        keep(home, backup, "ConfigurationProcess");
        for (JSONObject user : home.table("UserInfo").values()) {
            if (!accounts.containsKey(email(user)) && !user.optString("Password").isEmpty()) {
                accounts.put(email(user), new JSONObject(user.toString()));
            }
        }
        return status(200);
    }

    /**
     * New* / Update*: merges every row sent into the home, by Id. NewUser also keeps the user's account and
     * replaces the user's links; the user named by NewRoom / NewRouter (the one making the change) is kept as
     * the home's admin when the home has no link for them yet.
     */
    private static void keep(Home home, JSONObject request, String endpoint) throws JSONException {
        boolean newUser = endpoint.equals("NewUser");
        JSONObject homeFields = request.getJSONArray("Home").getJSONObject(0);
        for (Iterator<String> keys = homeFields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            home.home.put(key, homeFields.get(key));
        }
        if (request.has("NextAssociatedDeviceId")) home.nextDevice = request.getJSONArray("NextAssociatedDeviceId");
        if (newUser) {
            JSONObject user = request.getJSONArray("UserInfo").getJSONObject(0);
            JSONObject account = accounts.get(email(user));
            JSONObject kept = new JSONObject(user.toString());
            if (account != null) kept.put("Id", account.get("Id"));
            accounts.put(email(user), kept);
            // the links sent are all the user has now
            removeWhere(home, "UserHomeLink", "User", key(user.opt("Id")));
            removeWhere(home, "UserRoomLink", "User", key(user.opt("Id")));
        }
        for (String table : TABLES) {
            JSONArray sent = request.optJSONArray(table);
            if (sent == null) continue;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject row = sent.getJSONObject(i);
                JSONObject keptRow = home.table(table).computeIfAbsent(key(row.opt("Id")), k -> new JSONObject());
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    keptRow.put(key, row.get(key));
                }
            }
        }
        if (endpoint.equals("NewRoom") || endpoint.equals("NewRouter")) {
            JSONObject user = request.getJSONArray("UserInfo").getJSONObject(0);
            String userId = key(user.opt("Id"));
            boolean linked = false;
            for (JSONObject link : home.table("UserHomeLink").values()) {
                linked |= key(link.opt("User")).equals(userId);
            }
            if (!linked) {
                home.table("UserHomeLink").put("admin-" + userId, new JSONObject().put("Id", 0).put("User", user.get("Id"))
                        .put("Home", home.home.get("Id")).put("IsAdmin", 1).put("IsSynced", 1));
            }
        }
    }

    /** Delete* and DeviceRoomUpdate: only for a home the server knows; deletes take the rows that point at them. */
    private static JSONObject changeKnownHome(String endpoint, JSONObject request) throws JSONException {
        Home home = homes.get(passPhrase(request));
        if (home == null) return status(404);
        switch (endpoint) {
            case "DeleteRoom":
                for (String id : ids(request, "Room")) {
                    home.table("Room").remove(id);
                    removeWhere(home, "UserRoomLink", "Room", id);
                }
                break;
            case "DeleteUser":
                for (String id : ids(request, "UserInfo")) {
                    home.table("UserInfo").remove(id);
                    removeWhere(home, "UserHomeLink", "User", id);
                    removeWhere(home, "UserRoomLink", "User", id);
                }
                break;
            case "DeleteDevice":
                for (String id : ids(request, "Device")) {
                    home.table("Device").remove(id);
                    removeWhere(home, "DeviceStatus", "DeviceTableId", id);
                    removeWhere(home, "RgbwStatus", "DeviceTableId", id);
                    for (String channel : removeWhere(home, "Channel", "DeviceTableId", id)) {
                        removeWhere(home, "ChannelStatus", "ChannelTableId", channel);
                    }
                }
                break;
            case "DeleteChannel":
                for (String id : ids(request, "Channel")) {
                    home.table("Channel").remove(id);
                    removeWhere(home, "ChannelStatus", "ChannelTableId", id);
                }
                break;
            default: // DeviceRoomUpdate
                JSONArray devices = request.getJSONArray("Device");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = home.table("Device").get(key(devices.getJSONObject(i).opt("Id")));
                    if (device == null) return status(404);
                    device.put("Room", devices.getJSONObject(i).get("Room"));
                }
        }
        return status(200);
    }

    private static JSONObject commandList(JSONObject asked) throws JSONException {
        JSONObject model = null;
        JSONArray infos = catalogue.getJSONArray("HomeApplianceInfo");
        for (int i = 0; i < infos.length(); i++) {
            if (infos.getJSONObject(i).getInt("HomeApplianceId") == asked.optInt("HomeApplianceId")) {
                model = infos.getJSONObject(i);
            }
        }
        // 1 = PRESET (a catalogue model); a model the user typed in (DEFAULT/CUSTOM) gets the empty set to learn into
        boolean preset = asked.optInt("HomeApplianceModelCreationType") == 1;
        if (preset && model == null) return status(404);
        String set = preset ? model.getString("CommandSet") : "Default";
        JSONObject commands = new JSONObject(catalogue.getJSONObject("CommandSet").getJSONObject(set).toString());
        commands.put("HomeApplianceId", asked.optInt("HomeApplianceId"));
        commands.put("HomeApplianceTypeName", name("HomeApplianceType", asked.optInt("HomeApplianceTypeId"), "Default"));
        commands.put("HomeApplianceBrandName", preset ? name("HomeApplianceBrand", model.getInt("HomeApplianceBrandId"), "") : "Default");
        commands.put("HomeApplianceModel", preset ? model.getString("HomeApplianceModel") : asked.optString("HomeApplianceModel"));
        return status(200).put("data", new JSONObject().put("HomeApplianceCommandList", new JSONArray().put(commands)));
    }

    /** The data set of §1.4: every home the user belongs to, users completed from their accounts. */
    private static JSONObject dataSetOf(JSONObject account) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray homeArray = new JSONArray();
        JSONArray nextDevice = null;
        for (String table : TABLES) data.put(table, new JSONArray());
        for (Home home : homes.values()) {
            if (!home.hasUser(account.getString("Email"))) continue;
            homeArray.put(withDefaults(home.home, "Name", "Home", "TimeZone", 0.0, "MeshMode", 1, "Phone", "",
                    "PassPhrase", "", "Address1", "", "Address2", "", "Zone", "", "Block", "", "City", "", "ZipCode", 0,
                    "Country", "", "IsDefault", 1, "IsInternet", 1, "IsActive", 1));
            for (String table : TABLES) {
                for (JSONObject row : home.table(table).values()) {
                    data.getJSONArray(table).put(table.equals("UserInfo") ? completeUser(row) : row);
                }
            }
            if (home.nextDevice != null) nextDevice = home.nextDevice;
        }
        if (homeArray.length() == 0) data.getJSONArray("UserInfo").put(account);
        data.put("Home", homeArray);
        data.put("NextAssociatedDeviceId", nextDevice != null ? nextDevice
                : new JSONArray().put(new JSONObject().put("NextDeviceId", 32769).put("IsSynced", 1)));
        return data;
    }

    private static JSONObject completeUser(JSONObject row) throws JSONException {
        JSONObject account = accounts.get(email(row));
        JSONObject user = account != null ? new JSONObject(account.toString()) : withDefaults(row, "UserName", "",
                "Password", "", "MobileNumber", "", "Sex", "", "Country", "", "LoginStatus", 0, "RegStatus", 0);
        return user.put("Id", row.get("Id"));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("MESSAGE", new JSONObject().put("HTTP_STATUS", code));
    }

    private static String email(JSONObject json) {
        return json.optString("Email").trim().toLowerCase();
    }

    private static String passPhrase(JSONObject request) throws JSONException {
        return request.getJSONArray("Home").getJSONObject(0).getString("PassPhrase");
    }

    private static Home home(JSONObject request) throws JSONException {
        return homes.computeIfAbsent(passPhrase(request), k -> new Home());
    }

    private static String key(Object id) {
        return id instanceof Number ? String.valueOf(((Number) id).longValue()) : String.valueOf(id);
    }

    private static List<String> ids(JSONObject request, String table) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray rows = request.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) ids.add(key(rows.getJSONObject(i).opt("Id")));
        return ids;
    }

    /** Removes the rows of table whose column points at id; returns their ids. */
    private static Set<String> removeWhere(Home home, String table, String column, String id) {
        Set<String> removed = new HashSet<>();
        home.table(table).entrySet().removeIf(entry -> {
            Object value = entry.getValue().opt(column);
            boolean match = value instanceof Number && key(value).equals(id);
            if (match) removed.add(entry.getKey());
            return match;
        });
        return removed;
    }

    private static JSONArray array(Map<String, JSONObject> table) {
        return new JSONArray(new ArrayList<>(table.values()));
    }

    private static JSONObject withDefaults(JSONObject row, Object... defaults) throws JSONException {
        JSONObject full = new JSONObject(row.toString());
        for (int i = 0; i < defaults.length; i += 2) {
            String key = (String) defaults[i];
            if (!full.has(key) || full.isNull(key)) full.put(key, defaults[i + 1]);
        }
        return full;
    }

    private static String name(String table, int id, String otherwise) throws JSONException {
        JSONArray rows = catalogue.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("Id") == id) return rows.getJSONObject(i).getString("Name");
        }
        return otherwise;
    }

    /** CryptLib's scheme, opened here without the app's classes. */
    static String decrypt(String base64, String keyText) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b & 0xff));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static JSONObject loadCatalogue() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("catalogue.json");
        if (in == null) in = new FileInputStream(new File("stubs/stubs/server/catalogue.json"));
        try (InputStream stream = in) {
            return new JSONObject(new String(readAll(stream), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("catalogue.json: " + e.getMessage(), e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
