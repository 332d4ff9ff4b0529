/*
 * STAND-IN, not the real servers: a small working replacement for the company API (JSON over HTTP
 * POST, one "api_action" a call) and its SMS backend (one JSON request a TCP connection), which
 * cannot be had here. It serves the records of wlms-data.json beside it, checks passwords and
 * sessions, filters by what each request asks, remembers the codes it sends, checks the code that
 * the customer gives back and keeps the registrations it completes, for as long as it runs. The
 * app finds it where strings.xml points.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=stubs.StandInServer -Dexec.classpathScope=test
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final String DATA = "stubs/wlms-data.json";

    private final JSONObject data;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final List<HttpServer> apis = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket backend;
    private Thread backendThread;

    public StandInServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(DATA);
        server.startApi(new URL(string(strings, "system_server_primary")).getPort());
        server.startApi(new URL(string(strings, "system_server_secondary")).getPort());
        server.startBackend(Integer.parseInt(string(strings, "system_backend_port")));
        System.out.println("stand-in API and backend listening on 127.0.0.1");
    }

    private static String string(String strings, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!m.find()) throw new IllegalArgumentException("no string " + name);
        return m.group(1);
    }

    /** One API server; call it once for the primary and once for the secondary. */
    public synchronized void startApi(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handleHttp);
        server.start();
        apis.add(server);
    }

    public synchronized void startBackend(int port) throws IOException {
        backend = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = backend;
        backendThread = new Thread(() -> {
            while (!listening.isClosed()) {
                try (Socket socket = listening.accept()) {
                    handleBackend(socket);
                } catch (IOException | JSONException ex) {
                    // a closed listener ends the loop; a bad request only ends its connection
                }
            }
        }, "stand-in backend");
        backendThread.setDaemon(true);
        backendThread.start();
    }

    public void stop() throws IOException, InterruptedException {
        for (HttpServer server : apis) server.stop(0);
        apis.clear();
        if (backend != null) {
            backend.close();
            // the port is free only once the thread blocked in accept has let go of it
            backendThread.join();
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                body = api(new JSONObject(request)).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        } catch (JSONException ex) {
            body = ex.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The app writes its request and waits for the reply without closing its side. */
    private void handleBackend(Socket socket) throws IOException, JSONException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        JSONObject json = null;
        for (int n; json == null && (n = in.read(buffer)) != -1; ) {
            request.write(buffer, 0, n);
            try {
                json = new JSONObject(new String(request.toByteArray(), StandardCharsets.UTF_8));
            } catch (JSONException incomplete) {
                // read on until the object is whole
            }
        }
        if (json == null) return;
        String action = json.getString("api_action");
        JSONObject reply = new JSONObject().put(action, backend(action, json.getJSONObject("api_action_data")).toString());
        socket.getOutputStream().write(reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The last code sent by SMS to that number, as the customer's phone shows it; null when none was. */
    public synchronized String codeSentTo(String msisdn) {
        return sentCodes.get(msisdn);
    }

    /** Sessions logged in and not deleted yet. */
    public synchronized int openSessions() {
        return sessions.size();
    }

    synchronized JSONObject api(JSONObject request) throws JSONException {
        String action = request.getString("api_action");
        JSONObject content = request.optJSONObject("action_content");
        if (content == null) content = new JSONObject();
        if (action.equals("user_log_in")) return logIn(content);
        if (action.equals("delete_user_session")) {
            return sessions.remove(content.optString("session_id")) == null
                    ? failure("Unknown session.") : new JSONObject().put("status", "true");
        }
        JSONObject user = sessions.get(request.optString("session_id"));
        if (user == null) return failure("Invalid or expired session.");
        switch (action) {
            case "system_web_get_user_permission_country": return countries(content.getString("user_id"));
            case "list_global_search": return serialSearch(content.getString("serial"));
            case "list_dealer":
                return list("dealers", content, request, new String[]{"country_id"}, new String[]{"dealer_code", "shop_name"});
            case "list_sales_person":
                return list("sales_people", content, request, new String[]{"country_id", "msisdn"}, new String[0]);
            case "list_raw_messages":
                return list("raw_messages", content, request, new String[]{"country_id", "msisdn"}, new String[0]);
            case "list_model":
                return list("models", content, request, new String[]{"country_id"}, new String[]{"model_name"});
            case "add_web_registration": return registrationCheck(content.getString("imei"));
            default: return failure("Unknown api_action " + action + ".");
        }
    }

    private static JSONObject failure(String description) throws JSONException {
        return new JSONObject().put("status", "false").put("error_description", description);
    }

    private JSONObject logIn(JSONObject content) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(content.optString("username"))
                    && user.getString("password").equals(content.optString("password"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, user);
                JSONArray countries = user.getJSONArray("countries");
                return new JSONObject().put("status", "true").put("language_id", user.getString("language_id"))
                        .put("session_id", session).put("user_type", user.getString("user_type"))
                        .put("country_id", countries.length() > 0 ? countries.getString(0) : "")
                        .put("active", user.getString("active")).put("user_id", user.getString("user_id"));
            }
        }
        return failure("Wrong username or password.");
    }

    private JSONObject countries(String userId) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        JSONArray found = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!user.getString("user_id").equals(userId)) continue;
            JSONArray ids = user.getJSONArray("countries");
            for (int j = 0; j < ids.length(); j++) found.put(data.getJSONObject("countries").getJSONObject(ids.getString(j)));
        }
        if (found.length() == 0) return failure("No country assigned to user " + userId + ".");
        return new JSONObject().put("status", "true").put("permissions", new JSONObject().put("country", oneOrMany(found)));
    }

    /** One match goes as a bare object, several as an array, as the app reads them. */
    private static Object oneOrMany(JSONArray rows) throws JSONException {
        return rows.length() == 1 ? rows.getJSONObject(0) : rows;
    }

    private JSONObject findSerial(String serial) throws JSONException {
        JSONArray serials = data.getJSONArray("serials");
        for (int i = 0; i < serials.length(); i++) {
            if (serials.getJSONObject(i).getString("serial").equals(serial)) return serials.getJSONObject(i);
        }
        return null;
    }

    private JSONObject serialSearch(String serial) throws JSONException {
        JSONObject found = findSerial(serial);
        JSONObject record = new JSONObject();
        String[] fields = {"model", "colour", "import_type", "allocated_country", "activated_country", "serial",
                "active_date", "registered_date", "sold_date", "stolen_date", "file_name"};
        for (String field : fields) record.put(field, found == null ? "" : found.getString(field));
        if (found == null) return new JSONObject().put("status", "true").put("total_records", "0").put("record", record);
        JSONArray history = found.getJSONArray("history");
        if (history.length() > 0) record.put("history_items", new JSONObject().put("history_item", oneOrMany(history)));
        return new JSONObject().put("status", "true").put("total_records", "1").put("record", record);
    }

    /**
     * The rows of one table whose exact fields equal the request's and whose contains fields hold
     * its text, ignoring case; an empty value in the request does not filter. Sorted by the
     * request's order and cut at its limit.
     */
    private JSONObject list(String table, JSONObject content, JSONObject request, String[] exact, String[] contains)
            throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (String field : exact) {
                String wanted = content.optString(field);
                match &= wanted.isEmpty() || wanted.equals(row.optString(field));
            }
            for (String field : contains) {
                String wanted = content.optString(field).toLowerCase();
                match &= row.optString(field).toLowerCase().contains(wanted);
            }
            if (match) found.add(row);
        }
        JSONObject order = request.optJSONObject("order");
        if (order != null) {
            final String column = order.optString("order_column");
            Collections.sort(found, (a, b) -> compare(a.optString(column), b.optString(column)));
            if (order.optString("order_by").equalsIgnoreCase("desc")) Collections.reverse(found);
        }
        int limit = content.optInt("limit", found.size());
        JSONArray records = new JSONArray();
        for (JSONObject row : found.subList(0, Math.min(limit, found.size()))) records.put(row);
        JSONObject reply = new JSONObject().put("status", "true").put("total_records", String.valueOf(records.length()));
        return records.length() == 0 ? reply : reply.put("record", oneOrMany(records));
    }

    private static int compare(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return a.compareTo(b);
    }

    private JSONObject registrationCheck(String imei) throws JSONException {
        JSONObject serial = findSerial(imei);
        String refusal = refusal(serial, imei);
        return new JSONObject().put("result", refusal == null ? "1" : "0")
                .put("remarks", refusal == null ? "IMEI " + imei + " can be registered." : refusal);
    }

    /** Why an IMEI cannot be registered, or null when it can. */
    private static String refusal(JSONObject serial, String imei) throws JSONException {
        if (serial == null) return "IMEI " + imei + " is not known.";
        if (!serial.getString("registered_date").isEmpty()) {
            return "IMEI " + imei + " is already registered to " + serial.optString("registered_msisdn") + ".";
        }
        return null;
    }

    synchronized JSONObject backend(String action, JSONObject request) throws JSONException {
        if (action.equals("send_registration_code_to_customer")) {
            String msisdn = request.getString("msisdn");
            String code = String.format("%04d", random.nextInt(10000));
            sentCodes.put(msisdn, code);
            // the code goes to the customer's phone only; the dealer's app gets the field empty
            return new JSONObject().put("status", "1").put("message", "Registration code sent to " + msisdn + ".").put("code", "");
        }
        if (action.equals("complete_assisted_customer_registration")) {
            String msisdn = request.getString("customer_mobile_number");
            String imei = request.getString("serial");
            JSONObject serial = findSerial(imei);
            String code = sentCodes.get(msisdn);
            String refusal = code == null ? "No registration code was sent to " + msisdn + "."
                    : !code.equals(request.optString("short_code")) ? "Incorrect registration code for " + msisdn + "."
                    : refusal(serial, imei);
            if (refusal != null) return new JSONObject().put("status", "0").put("message", refusal);
            sentCodes.remove(msisdn);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            serial.put("registered_date", today).put("registered_msisdn", msisdn);
            serial.getJSONArray("history").put(new JSONObject().put("country_name", serial.getString("allocated_country"))
                    .put("transaction_date", today).put("msisdn", msisdn)
                    .put("remarks", "Assisted registration, device " + request.optString("device_id"))
                    .put("transaction_type", "REGISTRATION"));
            return new JSONObject().put("status", "1").put("message", "IMEI " + imei + " registered to " + msisdn + ".");
        }
        return new JSONObject().put("status", "0").put("message", "Unknown api_action " + action + ".");
    }
}
