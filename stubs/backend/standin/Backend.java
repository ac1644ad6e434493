/*
 * Stand-in for the visitor-desk backend, which cannot be had here: a small in-memory HTTP server,
 * seeded from stubs/backend/seed.json, that does the work of every URL the app's repositories
 * call (OTP login, masters, employees, visitors, check-in and check-out, badges, deliveries), of
 * the S3 photo upload (objects are stored and served back, also under the file host's paths, with
 * a placeholder for the client logo) and, as a plain stand-in for the Cognito sign-in service, of
 * the identity and credentials calls the AWS SDK makes.
 * Start it with: main(port); the app reaches it through the system property backend.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * handle and every public accessor lock the same instance, so a test reading OTPs, logs or objects
 * never sees a request half-applied.
 */
public class Backend {
    private final HttpServer server;
    private final JSONObject seed;
    private final JSONObject company;
    /**
     * Starts as the seed's visitors and grows through visitor_add; logs gets one entry per
     * check-in and deliveries one per delivery_add.
     */
    private final List<JSONObject> visitors = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<JSONObject> deliveries = new ArrayList<>();
    /**
     * Both OTP maps are keyed by mobile number alone, so a new request for the same number
     * replaces the pending code.
     */
    private final Map<String, String> loginOtps = new HashMap<>();
    private final Map<String, String> visitorOtps = new HashMap<>();
    /**
     * Uploaded bytes keyed by the URL-decoded request path without its leading slash.
     */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter issues ids for visitors, visitor logs and deliveries, so ids are unique across
     * all three; a first new visitor gets 1000 and its log 1001.
     */
    private int nextId = 1000;

    public Backend(int port) throws IOException, JSONException {
        // The seed path is relative, so the process must run from the project root; a missing file
        // or a seed without company or visitors throws here.
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        company = seed.getJSONObject("company");
        // These are the seed's own JSONObject instances, so later edits through visitor_add also
        // change the parsed seed.
        for (int i = 0; i < seed.getJSONArray("visitors").length(); i++) visitors.add(seed.getJSONArray("visitors").getJSONObject(i));
        // Binds the loopback interface only; with port 0 the system picks a free port, which url()
        // then reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single root context sends every path to handle, which does all routing itself.
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        // Uses port 8089 when no argument is given; a non-numeric argument throws
        // NumberFormatException.
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Gives the latest code issued for the number, or null if none was issued or a successful
     * verify removed it.
     */
    public synchronized String loginOtp(String mobile) {
        return loginOtps.get(mobile);
    }

    public synchronized String visitorOtp(String mobile) {
        return visitorOtps.get(mobile);
    }

    /**
     * Copies the list, but the JSONObjects in it are shared, so changing one changes the backend's
     * state.
     */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<JSONObject> deliveries() {
        return new ArrayList<>(deliveries);
    }

    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    /**
     * Routing order matters: any /passport/ path is a form call whatever its method, then any
     * request with X-Amz-Target is a Cognito call, then PUT is an upload and anything else is an
     * object read.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            // The raw path keeps percent-escapes, which only the object branches decode.
            String path = ex.getRequestURI().getRawPath();
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            if (path.startsWith("/passport/")) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                // The company code is checked before any call; a mismatch still returns HTTP 200,
                // with ack "0".
                Object answer = company.getString("company_code").equals(form.get("company_code"))
                        ? passport(path.substring("/passport/".length()), form) : fail("Invalid company code");
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (target != null) {
                send(ex, 200, "application/x-amz-json-1.1", cognito(target, new JSONObject(new String(body, StandardCharsets.UTF_8))));
            } else if (ex.getRequestMethod().equals("PUT")) {
                // The x-amz-decoded-content-length header marks an aws-chunked upload, whose
                // signed framing must be stripped before storing.
                byte[] data = ex.getRequestHeaders().containsKey("x-amz-decoded-content-length") ? decodeChunks(body) : body;
                // For example, PUT /bucket/photos/a%20b.jpg stores under "bucket/photos/a b.jpg".
                objects.put(URLDecoder.decode(path.substring(1), "UTF-8"), data);
                // The ETag is the hex MD5 of the stored bytes, quoted as S3 returns it.
                ex.getResponseHeaders().add("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(data)) + "\"");
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                // An object by its full key, or as the file host serves it: the company's bucket
                // under the same path, and a placeholder for the client logo.
                String key = URLDecoder.decode(path.substring(1), "UTF-8");
                // Tries the key as given, then prefixed with s3URL and a slash, so a file-host URL
                // finds an object uploaded under the bucket's full key.
                byte[] data = objects.containsKey(key) ? objects.get(key) : objects.get(company.getString("s3URL") + "/" + key);
                // The logo file is served only when no object is stored under that key and the
                // path equals the path of client_logo.
                if (data == null && path.equals(URI.create(company.getString("client_logo")).getRawPath())) {
                    data = Files.readAllBytes(Paths.get("stubs/backend/logo.png"));
                }
                if (data == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/octet-stream", data);
            }
        } catch (Exception e) {
            // Any failure, including JSONException from missing seed or form fields, becomes HTTP
            // 500 whose body is the exception's text.
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Dispatches on the path after /passport/ and returns a JSONObject, or a JSONArray for
     * current_visitors; outcome is carried in ack ("1" ok, "0" failed, "2" known visitor), never
     * in the HTTP status.
     */
    private Object passport(String call, Map<String, String> f) throws JSONException {
        switch (call) {
            case "Login": {
                // An unregistered mobile fails before any OTP is issued or stored.
                if (user(f.get("mobile_no")) == null) return fail("Mobile no is not registered");
                String otp = otp();
                loginOtps.put(f.get("mobile_no"), otp);
                // The OTP is returned in the reply itself, so a client or test can read it without
                // an SMS.
                return ok("OTP sent").put("otp", otp);
            }
            case "Login/verify_otp_and_login": {
                JSONObject user = user(f.get("mobile_no"));
                String otp = loginOtps.get(f.get("mobile_no"));
                // An unknown user, no pending OTP and a wrong OTP all give the same message.
                if (user == null || otp == null || !otp.equals(f.get("login_otp"))) return fail("Invalid OTP");
                // Removing the code makes it single-use: a second verify with it fails.
                loginOtps.remove(f.get("mobile_no"));
                JSONObject answer = ok("Logged in");
                // user.get throws if a seed user lacks one of these keys, which ends in HTTP 500.
                for (String key : new String[]{"user_id", "mobile_no", "email_id", "full_name"}) answer.put(key, user.get(key));
                for (String key : new String[]{"company_name", "s3URL", "identity_pool_id", "client_logo", "bg_color"}) answer.put(key, company.get(key));
                return answer;
            }
            case "FetchMaster": {
                JSONObject answer = new JSONObject();
                for (String key : new String[]{"location_master", "purpose_master", "courier_master", "vendor_master"}) answer.put(key, seed.getJSONArray(key));
                return answer;
            }
            case "FetchMaster/get_employee_data": {
                JSONArray employees = new JSONArray();
                JSONArray all = seed.getJSONArray("employee_master");
                for (int i = 0; i < all.length(); i++) {
                    // A missing location_id form field compares against null and yields an empty
                    // list.
                    if (all.getJSONObject(i).getString("location_id").equals(f.get("location_id"))) employees.put(all.getJSONObject(i));
                }
                return new JSONObject().put("employee_master", employees);
            }
            case "Visitor/check_visitor_mobile": {
                // A code is issued and stored even for an unknown number; a known visitor's fields
                // are copied through toString, so adding ack and otp leaves the stored visitor
                // unchanged.
                String otp = otp();
                visitorOtps.put(f.get("mobile_no"), otp);
                JSONObject visitor = visitor(f.get("country_code"), f.get("mobile_no"));
                if (visitor == null) return new JSONObject().put("ack", "1").put("otp", otp).put("msg", "OTP sent to +" + f.get("country_code") + " " + f.get("mobile_no"));
                return new JSONObject(visitor.toString()).put("ack", "2").put("otp", otp);
            }
            case "Visitor/visitor_add": {
                // Finds the visitor by country code and mobile or creates one, then overwrites
                // name, company and photo; org.json's put with a null value removes the key, so a
                // missing form field drops that field.
                JSONObject visitor = visitor(f.get("country_code"), f.get("mobile_no"));
                if (visitor == null) {
                    visitor = new JSONObject().put("id", String.valueOf(nextId++)).put("cDetails_id", company.getString("cDetails_id"))
                            .put("country_code", f.get("country_code")).put("mobile_no", f.get("mobile_no"));
                    visitors.add(visitor);
                }
                visitor.put("name", f.get("name")).put("company_name", f.get("company_name")).put("photo", f.get("photo"));
                JSONObject log = new JSONObject().put("id", String.valueOf(nextId++)).put("cDetails_id", company.getString("cDetails_id"))
                        .put("visitors_id", visitor.getString("id")).put("purpose_master_id", f.get("purpose_master_id"))
                        .put("employee_master_id", f.get("employee_master_id")).put("location_id", f.get("location_id"))
                        .put("log_from", "app").put("checkin_date", now()).put("purpose_detail", f.get("purpose_detail"))
                        .put("photo", f.get("photo")).put("badge_printed", false).put("checked_out", false);
                logs.add(log);
                return ok("Visitor checked in").put("visitors_log_id", log.getString("id")).put("visitors_id", visitor.getString("id"));
            }
            case "Visitor/current_visitors": {
                JSONArray open = new JSONArray();
                for (JSONObject log : logs) {
                    // A log is open while checked_out is false and its location_id matches; each
                    // copy gets visitor_details, which is omitted if no visitor has that id.
                    if (!log.getBoolean("checked_out") && log.getString("location_id").equals(f.get("location_id"))) {
                        open.put(new JSONObject(log.toString()).put("visitor_details", visitorById(log.getString("visitors_id"))));
                    }
                }
                return open;
            }
            case "Visitor/checkout_visitor": {
                JSONObject log = log(f.get("jfp_visitors_log_id"));
                // Checking out twice fails, since checked_out is already true.
                if (log == null || log.getBoolean("checked_out")) return fail("Visitor is not checked in");
                log.put("checked_out", true).put("checkout_date", now());
                return ok("Visitor checked out");
            }
            case "Visitor/print_badge_visitor": {
                JSONObject log = log(f.get("jfp_visitors_log_id"));
                if (log == null) return fail("Unknown visitor log");
                // Badges can be marked printed any number of times, even after checkout.
                log.put("badge_printed", true);
                return ok("Badge printed");
            }
            case "Delivery/delivery_add": {
                JSONObject delivery = new JSONObject().put("id", String.valueOf(nextId++)).put("date", now());
                // Form fields are copied after id and date, so a field named date or id replaces
                // the server's value, and company_code is stored too.
                for (Map.Entry<String, String> e : f.entrySet()) delivery.put(e.getKey(), e.getValue());
                deliveries.add(delivery);
                return ok("Delivery recorded");
            }
            default:
                // An unknown call still gets HTTP 200, with ack "0".
                return fail("Unknown call " + call);
        }
    }

    /**
     * A target ending in .GetId returns an identity; every other target is answered with
     * credentials.
     */
    private byte[] cognito(String target, JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        if (target.endsWith(".GetId")) {
            if (!company.getString("identity_pool_id").equals(request.optString("IdentityPoolId"))) {
                answer.put("__type", "ResourceNotFoundException").put("message", "Unknown identity pool");
            } else {
                // The identity keeps the pool id's part before the first colon, e.g. pool
                // "eu-west-1:abc" gives "eu-west-1:" followed by a random UUID.
                answer.put("IdentityId", company.getString("identity_pool_id").split(":")[0] + ":" + UUID.randomUUID());
            }
        } else {
            // The access key is "ASIA" plus two four-digit codes, twelve characters; Expiration is
            // one hour ahead in epoch seconds.
            answer.put("IdentityId", request.optString("IdentityId")).put("Credentials", new JSONObject()
                    .put("AccessKeyId", "ASIA" + otp() + otp()).put("SecretKey", UUID.randomUUID().toString())
                    .put("SessionToken", UUID.randomUUID().toString()).put("Expiration", System.currentTimeMillis() / 1000 + 3600));
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject user(String mobile) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // Linear scan of the seed users; the first match wins.
            if (users.getJSONObject(i).getString("mobile_no").equals(mobile)) return users.getJSONObject(i);
        }
        return null;
    }

    private JSONObject visitor(String countryCode, String mobile) throws JSONException {
        for (JSONObject v : visitors) {
            // Both the country code and the mobile number must match.
            if (v.getString("country_code").equals(countryCode) && v.getString("mobile_no").equals(mobile)) return v;
        }
        return null;
    }

    private JSONObject visitorById(String id) throws JSONException {
        for (JSONObject v : visitors) if (v.getString("id").equals(id)) return v;
        return null;
    }

    private JSONObject log(String id) throws JSONException {
        for (JSONObject log : logs) if (log.getString("id").equals(id)) return log;
        return null;
    }

    private String otp() {
        // Always four digits, from 1000 to 9999.
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private static String now() {
        // Local time zone, to the second; a new formatter per call, since SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok(String msg) throws JSONException {
        // Success replies carry msg, failures carry error, both with ack as a string.
        return new JSONObject().put("ack", "1").put("msg", msg);
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("ack", "0").put("error", error);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, so an empty body gives an empty
            // map; a repeated name keeps its last value, and URLDecoder turns '+' into a space.
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Undoes S3's aws-chunked body encoding: "hex-size;chunk-signature=...\r\n data \r\n", ending in size 0. */
    private static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (body[eol] != '\r') eol++;
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            // Example: "5;chunk-signature=ab\r\nhello\r\n0;chunk-signature=cd\r\n\r\n" reads size
            // 5, copies "hello" from after the first CRLF, then skips the data and its CRLF to the
            // next header, whose size 0 stops the loop.
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and every byte gives two
        // digits.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body; otherwise the exact length is sent.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
