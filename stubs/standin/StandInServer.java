// Stand-in for TrustMile's REST server and for Google's geocoding server, neither of which can be
// reached here. It keeps accounts, deliveries, preferences, feedback and presence in memory and
// answers each request from what it holds. Couriers' checkpoints come from stubs/data/checkpoints.json,
// geocoding from the places in stubs/data/places.json, and "emails" are printed and kept in an outbox.
// Run alone: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.args=8080
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class StandInServer {

    /**
     * One user's account and everything kept for it.
     */
    public static class Account {
        public String fullName, email, password, apiKey, verifyToken;
        public boolean verified;
        public JsonObject accountAddress, installationInformation = new JsonObject();
        public final Map<String, String> preferences = new LinkedHashMap<>();
        public final List<Delivery> deliveries = new ArrayList<>();
        public final List<JsonObject> feedback = new ArrayList<>();
        public JsonObject presence;
    }

    public static class Delivery {
        public String deliveryId, description, trackingNumber, courierSlug;
        public boolean feedbackLeft;
        public JsonObject feedback;
    }

    /**
     * An "email": to, subject and link.
     */
    public static class Email {
        public final String to, subject, link;

        Email(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String API_KEY_HEADER = "X-Consumer-apiKey";

    private final HttpServer server;
    private final File dir;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Email> outbox = new ArrayList<>();
    private int nextDeliveryId = 1;

    /**
     * Serves on 127.0.0.1 at this port (0 for any free one), reading its data files below dir.
     */
    public StandInServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer(port, new File(System.getProperty("standin.dir", ".")));
        System.out.println("Stand-in server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    public synchronized List<Email> outbox() {
        return new ArrayList<>(outbox);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            // This route is answered before any API key is read, so a key parameter is never
            // checked, unlike Google's geocoding service, which answers REQUEST_DENIED without a
            // valid key.
            if (path.equals("/maps/api/geocode/json")) {
                json(exchange, 200, geocode(query(exchange, "address")));
            } else if (path.equals("/verify")) {
                verify(exchange);
            } else if (path.startsWith("/legal/")) {
                String page = path.equals("/legal/privacy") ? "privacy.html" : "terms.html";
                send(exchange, 200, "text/html; charset=utf-8", read(new File(dir, "stubs/data/" + page)));
            } else if (path.equals("/consumer/signup") && method.equals("POST")) {
                signUp(exchange, body(exchange));
            } else if (path.equals("/consumer/login") && method.equals("POST")) {
                logIn(exchange, body(exchange));
            } else if (path.equals("/consumer/password/forgot") && method.equals("POST")) {
                forgotPassword(exchange, body(exchange));
            } else {
                Account account = accounts.get(keyOwner(exchange.getRequestHeaders().getFirst(API_KEY_HEADER)));
                if (account == null) {
                    error(exchange, 401, "Unknown API key");
                } else {
                    consumer(exchange, method, path, account);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(exchange, 500, String.valueOf(e));
        }
    }

    private void consumer(HttpExchange exchange, String method, String path, Account account) throws IOException {
        String route = method + " " + path;
        if (route.equals("GET /consumer/account")) {
            json(exchange, 200, accountJson(account));
        } else if (route.equals("PUT /consumer/account")) {
            updateAccount(exchange, account, body(exchange));
        } else if (route.equals("DELETE /consumer/account")) {
            if (account.verified) {
                error(exchange, 409, "The account is verified");
            } else {
                accounts.remove(account.email);
                ok(exchange);
            }
        } else if (route.equals("PUT /consumer/verification")) {
            sendVerification(exchange, account);
            ok(exchange);
        } else if (route.equals("POST /consumer/password/reset")) {
            JsonObject body = body(exchange);
            if (!account.password.equals(string(body, "oldPassword"))) {
                error(exchange, 403, "Wrong password");
            } else if (string(body, "newPassword").length() < 8) {
                error(exchange, 422, "Password too short");
            } else {
                account.password = string(body, "newPassword");
                ok(exchange);
            }
        } else if (route.equals("GET /consumer/deliveries")) {
            JsonArray list = new JsonArray();
            for (Delivery delivery : account.deliveries) {
                JsonObject item = deliveryJson(delivery);
                item.remove("trackingEvents");
                list.add(item);
            }
            JsonObject answer = correlated();
            answer.add("deliveries", list);
            json(exchange, 200, answer);
        } else if (route.equals("POST /consumer/deliveries")) {
            addDelivery(exchange, account, body(exchange));
        } else if (route.equals("DELETE /consumer/deliveries")) {
            String id = string(body(exchange), "deliveryID");
            Delivery delivery = find(account, id);
            if (id.isEmpty()) {
                error(exchange, 400, "deliveryID is required");
            } else if (delivery == null) {
                error(exchange, 404, "No such delivery");
            } else {
                account.deliveries.remove(delivery);
                ok(exchange);
            }
        } else if (method.equals("GET") && path.startsWith("/consumer/deliveries/tracking/")) {
            Delivery delivery = find(account, path.substring("/consumer/deliveries/tracking/".length()));
            if (delivery == null) {
                error(exchange, 404, "No such delivery");
            } else {
                JsonObject answer = correlated();
                answer.add("delivery", deliveryJson(delivery));
                json(exchange, 200, answer);
            }
        } else if (method.equals("POST") && path.startsWith("/consumer/deliveries/feedback/")) {
            Delivery delivery = find(account, path.substring("/consumer/deliveries/feedback/".length()));
            if (delivery == null) {
                error(exchange, 404, "No such delivery");
            } else {
                delivery.feedback = body(exchange);
                delivery.feedbackLeft = true;
                ok(exchange);
            }
        } else if (route.equals("POST /consumer/feedback")) {
            account.feedback.add(body(exchange));
            ok(exchange);
        } else if (route.equals("POST /consumer/presence")) {
            account.presence = body(exchange);
            ok(exchange);
        } else {
            error(exchange, 404, "No such resource");
        }
    }

    private void signUp(HttpExchange exchange, JsonObject body) throws IOException {
        String email = string(body, "emailAddress").toLowerCase();
        if (accounts.containsKey(email)) {
            error(exchange, 409, "Email already registered");
        } else if (!EMAIL.matcher(email).matches() || string(body, "password").length() < 8) {
            error(exchange, 422, "Not an email address, or the password is too short");
        } else {
            Account account = new Account();
            account.fullName = string(body, "fullName");
            account.email = email;
            account.password = string(body, "password");
            account.apiKey = UUID.randomUUID().toString();
            if (body.has("installationInformation")) {
                account.installationInformation = body.getAsJsonObject("installationInformation");
            }
            accounts.put(email, account);
            sendVerification(exchange, account);
            JsonObject answer = correlated();
            answer.addProperty("apiKey", account.apiKey);
            json(exchange, 200, answer);
        }
    }

    private void logIn(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = accounts.get(string(body, "emailAddress").toLowerCase());
        if (account == null || !account.password.equals(string(body, "password"))) {
            error(exchange, 403, "Wrong email or password");
            return;
        }
        if (body.has("installationInformation")) {
            account.installationInformation = body.getAsJsonObject("installationInformation");
        }
        JsonObject answer = correlated();
        answer.addProperty("apiKey", account.apiKey);
        answer.addProperty("emailVerified", account.verified);
        json(exchange, 200, answer);
    }

    private void forgotPassword(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = accounts.get(string(body, "emailAddress").toLowerCase());
        if (account == null) {
            error(exchange, 404, "No account with that email");
        } else {
            mail(account.email, "Reset your TrustMile password", baseUrl() + "reset?token=" + UUID.randomUUID());
            ok(exchange);
        }
    }

    private void sendVerification(HttpExchange exchange, Account account) {
        account.verifyToken = UUID.randomUUID().toString();
        mail(account.email, "Verify your TrustMile account", baseUrl() + "verify?token=" + account.verifyToken);
    }

    private void verify(HttpExchange exchange) throws IOException {
        String token = query(exchange, "token");
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.verifyToken)) {
                account.verified = true;
                send(exchange, 200, "text/html; charset=utf-8", "<html><body>Your email address is verified.</body></html>");
                return;
            }
        }
        send(exchange, 404, "text/html; charset=utf-8", "<html><body>This link is not valid.</body></html>");
    }

    private void updateAccount(HttpExchange exchange, Account account, JsonObject body) throws IOException {
        if (body.has("accountAddress")) {
            JsonObject address = body.getAsJsonObject("accountAddress");
            for (String required : new String[]{"countryCode", "suburb", "addressLine1"}) {
                if (string(address, required).isEmpty()) {
                    error(exchange, 422, required + " is required");
                    return;
                }
            }
            account.accountAddress = address;
        }
        if (body.has("fullName")) {
            account.fullName = string(body, "fullName");
        }
        if (body.has("installationInformation")) {
            account.installationInformation = body.getAsJsonObject("installationInformation");
        }
        if (body.has("userPreferences")) {
            for (JsonElement value : body.getAsJsonObject("userPreferences").getAsJsonArray("values")) {
                JsonObject pair = value.getAsJsonObject();
                account.preferences.put(string(pair, "key"), string(pair, "value"));
            }
        }
        ok(exchange);
    }

    private void addDelivery(HttpExchange exchange, Account account, JsonObject body) throws IOException {
        Delivery delivery = new Delivery();
        delivery.trackingNumber = string(body, "trackingNumber");
        delivery.description = string(body, "description");
        delivery.courierSlug = string(body, "courierSlug");
        if (delivery.trackingNumber.isEmpty() || delivery.description.isEmpty() || delivery.courierSlug.isEmpty()) {
            error(exchange, 400, "trackingNumber, description and courierSlug are required");
            return;
        }
        delivery.deliveryId = String.valueOf(nextDeliveryId++);
        account.deliveries.add(delivery);
        JsonObject answer = correlated();
        answer.addProperty("deliveryId", delivery.deliveryId);
        json(exchange, 200, answer);
    }

    private JsonObject accountJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("fullName", account.fullName);
        json.addProperty("emailVerified", account.verified);
        if (account.accountAddress != null) {
            json.add("accountAddress", account.accountAddress);
        }
        JsonArray values = new JsonArray();
        for (Map.Entry<String, String> preference : account.preferences.entrySet()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("key", preference.getKey());
            pair.addProperty("value", preference.getValue());
            values.add(pair);
        }
        JsonObject preferences = new JsonObject();
        preferences.add("values", values);
        json.add("userPreferences", preferences);
        json.add("installationInformation", account.installationInformation);
        JsonObject answer = correlated();
        answer.add("account", json);
        return answer;
    }

    /**
     * The delivery as its courier's checkpoints describe it: the newest one gives its status.
     */
    private JsonObject deliveryJson(Delivery delivery) {
        JsonArray checkpoints = new JsonArray();
        JsonObject byCourier = data("checkpoints.json").getAsJsonObject(delivery.courierSlug);
        if (byCourier != null && byCourier.has(delivery.trackingNumber)) {
            checkpoints = byCourier.getAsJsonArray(delivery.trackingNumber);
        }
        JsonObject latest = null;
        JsonArray events = new JsonArray();
        for (JsonElement element : checkpoints) {
            JsonObject checkpoint = element.getAsJsonObject();
            if (latest == null || string(checkpoint, "checkpoint_time").compareTo(string(latest, "checkpoint_time")) > 0) {
                latest = checkpoint;
            }
            JsonObject event = new JsonObject();
            for (String key : new String[]{"message", "location", "checkpoint_time"}) {
                event.addProperty(key, string(checkpoint, key));
            }
            events.add(event);
        }
        JsonObject json = new JsonObject();
        json.addProperty("deliveryId", delivery.deliveryId);
        json.addProperty("courierName", courierName(delivery.courierSlug));
        json.addProperty("description", delivery.description);
        json.addProperty("trackingNumber", delivery.trackingNumber);
        json.addProperty("latestStatus", latest == null ? "Pending" : string(latest, "message"));
        json.addProperty("isDelivered", latest != null && latest.get("delivered").getAsBoolean());
        json.addProperty("feedbackLeft", delivery.feedbackLeft);
        json.add("trackingEvents", events);
        return json;
    }

    private String courierName(String slug) {
        JsonArray couriers = JsonParser.parseString(read(new File(dir, "src/main/assets/courierList.json"))).getAsJsonArray();
        for (JsonElement courier : couriers) {
            if (string(courier.getAsJsonObject(), "courier_slug").equals(slug)) {
                return string(courier.getAsJsonObject(), "courier_name");
            }
        }
        return slug;
    }

    /**
     * Google's answer for the first listed place that the address names as a whole word.
     */
    private JsonObject geocode(String address) {
        JsonArray results = new JsonArray();
        JsonArray places = data("places.json").getAsJsonArray("places");
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            Pattern name = Pattern.compile("\\b" + Pattern.quote(string(place, "name")) + "\\b", Pattern.CASE_INSENSITIVE);
            // A missing address falls through to ZERO_RESULTS here, whereas Google's service
            // answers INVALID_REQUEST when the address parameter is absent.
            if (address != null && name.matcher(address).find()) {
                JsonObject location = new JsonObject();
                location.add("lat", place.get("lat"));
                location.add("lng", place.get("lng"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                // Each result carries only formatted_address and geometry.location. Google's
                // results also hold address_components, place_id, types and further geometry such
                // as location_type and viewport.
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", string(place, "name") + ", " + string(place, "country"));
                result.add("geometry", geometry);
                results.add(result);
                // The loop stops at the first match, so at most one result comes back, while
                // Google's service may return several for an ambiguous address.
                break;
            }
        }
        JsonObject answer = new JsonObject();
        // Only OK or ZERO_RESULTS are ever sent here. Google's service can also answer with
        // statuses such as OVER_QUERY_LIMIT or REQUEST_DENIED.
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.add("results", results);
        return answer;
    }

    private Delivery find(Account account, String id) {
        for (Delivery delivery : account.deliveries) {
            if (delivery.deliveryId.equals(id)) {
                return delivery;
            }
        }
        return null;
    }

    private String keyOwner(String apiKey) {
        for (Account account : accounts.values()) {
            if (account.apiKey.equals(apiKey)) {
                return account.email;
            }
        }
        return null;
    }

    private void mail(String to, String subject, String link) {
        outbox.add(new Email(to, subject, link));
        System.out.println("EMAIL to=" + to + " subject=\"" + subject + "\" link=" + link);
    }

    private JsonObject data(String name) {
        return JsonParser.parseString(read(new File(dir, "stubs/data/" + name))).getAsJsonObject();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /**
     * The request's JSON object, or an empty one when the body is not a JSON object.
     */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        try {
            JsonElement json = JsonParser.parseString(bytes.toString("UTF-8"));
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonObject correlated() {
        JsonObject answer = new JsonObject();
        answer.addProperty("correlationID", UUID.randomUUID().toString());
        return answer;
    }

    private static void ok(HttpExchange exchange) throws IOException {
        json(exchange, 200, correlated());
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = correlated();
        answer.addProperty("message", message);
        json(exchange, status, answer);
    }

    private static void json(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(json));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
