// A small working replacement of the app's REST backend, written for this project: HTTP on
// loopback, in-memory state. Every endpoint takes POST form fields (the caller's token as the
// form or query field "token") and answers HTTP 200 with {"state": code, "data": ...}, the
// envelope the app reads as ResultData. SMS and e-mail codes are kept and logged; nothing is sent.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cubeserver.CubeTalkServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {

    /** One endpoint: reads the request, answers state and data (data may be null). */
    public interface Handler {
        Object[] handle(Request request);
    }

    /** A request's form and query fields, and the user its token names (null when none). */
    public static class Request {
        public final Map<String, String> fields;
        public final User caller;
        public final byte[] file;

        Request(Map<String, String> fields, User caller, byte[] file) {
            this.fields = fields;
            this.caller = caller;
            this.file = file;
        }

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    public static class User {
        public long id;
        public String cube;
        public String name = "";
        public String mobile = "";
        public String email = "";
        /** The mobile and e-mail that the user's details show; the account's own until changed there. */
        public String profileMobile, profileEmail;
        public String pwd;
        public int sex;
        public String business = "";
        public String industry = "";
        public String birthday = "";
        public String face = "";
        public String clientId = "";
        public String token;
    }

    static final int OK = 200, TOKEN_INVALID = 307, UNAUTHORIZED = 310, ACCOUNT_NOT_EXISTED = 620,
            EMAIL_EXISTED = 2004, EMAIL_TAKEN = 3003, PASSWORD_UNMATCH = 3010, EMAIL_NONEXISTENCE = 3012,
            PWD_ERROR = 3013, MOBILE_REGISTERED = 3020, CODE_TOO_FREQUENT = 3021, CODE_ERROR = 3022;

    public final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>();
    final Map<String, byte[]> faces = new HashMap<>();
    final Map<String, Handler> routes = new HashMap<>();
    final Gson gson = new Gson();
    private final Random random = new Random();
    private long nextId = 10001;
    private HttpServer http;
    private String base;
    final ScheduleRoutes schedules = new ScheduleRoutes(this);
    /** The engine's servers of the same backend (stubs/cubeserver), told of its groups and conferences; null where none runs. */
    public volatile CubeTalkServer engine;

    public ApiServer() {
        route("/auth/signin", this::signIn);
        route("/auth/signout", r -> {
            tokens.remove(r.caller.token);
            r.caller.token = null;
            return answer(OK, tenant(r.caller, null));
        });
        route("/auth/sms/send", r -> {
            Long last = codeTimes.get(r.get("mobile"));
            if (last != null && System.currentTimeMillis() - last < 60000) {
                return answer(CODE_TOO_FREQUENT, null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(r.get("mobile"), code);
            codeTimes.put(r.get("mobile"), System.currentTimeMillis());
            System.out.println("[server] SMS code for " + r.get("mobile") + ": " + code);
            return answer(OK, null);
        });
        route("/auth/sms/check", r -> answer(codeMatches(r.get("mobile"), r.get("verifyCode")) ? OK : CODE_ERROR, null));
        route("/auth/signup/sms", r -> {
            if (find(r.get("mobile")) != null) {
                return answer(MOBILE_REGISTERED, null);
            }
            if (!codeMatches(r.get("mobile"), r.get("verifyCode"))) {
                return answer(CODE_ERROR, null);
            }
            codes.remove(r.get("mobile"));
            User user = newUser(r.get("name"), r.get("pwd"));
            user.mobile = r.get("mobile");
            user.email = r.get("email");
            user.sex = r.get("sex").isEmpty() ? 0 : Integer.parseInt(r.get("sex"));
            return answer(OK, null);
        });
        route("/auth/signup", r -> {
            if (find(r.get("email")) != null) {
                return answer(EMAIL_TAKEN, null);
            }
            newUser(r.get("name"), r.get("pwd")).email = r.get("email");
            System.out.println("[server] activation mail to " + r.get("email"));
            return answer(OK, null);
        });
        route("/auth/email/check", r -> answer(find(r.get("email")) == null ? OK : EMAIL_EXISTED, null));
        route("/auth/retrievepwd", r -> {
            if (find(r.get("email")) == null) {
                return answer(EMAIL_NONEXISTENCE, null);
            }
            System.out.println("[server] password reset mail to " + r.get("email"));
            return answer(OK, null);
        });
        route("/auth/pwd/update/sms", r -> {
            User user = find(r.get("mobile"));
            if (user == null) {
                return answer(ACCOUNT_NOT_EXISTED, null);
            }
            if (!codeMatches(r.get("mobile"), r.get("verifyCode"))) {
                return answer(CODE_ERROR, null);
            }
            codes.remove(r.get("mobile"));
            user.pwd = r.get("password");
            return answer(OK, null);
        });
        route("/auth/updatepwd", r -> {
            if (!r.caller.pwd.equalsIgnoreCase(r.get("oldPwd"))) {
                return answer(PWD_ERROR, null);
            }
            r.caller.pwd = r.get("newPwd");
            return answer(OK, null);
        });
        route("/auth/email", r -> {
            User other = find(r.get("email"));
            if (other != null && other != r.caller) {
                return answer(EMAIL_TAKEN, null);
            }
            r.caller.email = r.get("email");
            System.out.println("[server] binding mail to " + r.get("email"));
            return answer(OK, null);
        });
        route("/auth/mobile", r -> {
            User other = find(r.get("mobile"));
            if (other != null && other != r.caller) {
                return answer(MOBILE_REGISTERED, null);
            }
            if (!codeMatches(r.get("mobile"), r.get("verifyCode"))) {
                return answer(CODE_ERROR, null);
            }
            codes.remove(r.get("mobile"));
            r.caller.mobile = r.get("mobile");
            return answer(OK, userData(r.caller, false));
        });
        route("/tenant/ls", r -> {
            User user = find(r.get("key"));
            return user == null ? answer(ACCOUNT_NOT_EXISTED, null) : answer(OK, userData(user, false));
        });
        route("/tenant", r -> {
            User user = r.fields.containsKey("id") ? users.get(Long.parseLong(r.get("id")))
                    : r.fields.containsKey("cube") ? byCube(r.get("cube"))
                    : find(r.fields.containsKey("email") ? r.get("email") : r.get("mobile"));
            return user == null ? answer(ACCOUNT_NOT_EXISTED, null) : answer(OK, userData(user, false));
        });
        route("/tenant/update", r -> {
            User user = r.caller;
            if (r.fields.containsKey("name")) user.name = r.get("name");
            if (r.fields.containsKey("sex")) user.sex = Integer.parseInt(r.get("sex"));
            if (r.fields.containsKey("business")) user.business = r.get("business");
            if (r.fields.containsKey("industry")) user.industry = r.get("industry");
            if (r.fields.containsKey("birthday")) user.birthday = r.get("birthday");
            if (r.fields.containsKey("mobile")) user.profileMobile = r.get("mobile");
            if (r.fields.containsKey("email")) user.profileEmail = r.get("email");
            return answer(OK, userData(user, true));
        });
        route("/tenant/face/upload", r -> {
            if (r.file == null || r.file.length == 0) {
                return answer(5003, null);
            }
            String name = "face-" + r.caller.id + "-" + System.nanoTime() + ".png";
            faces.put(name, r.file);
            r.caller.face = base + "/face/" + name;
            return answer(OK, userData(r.caller, false));
        });
        new AccountRoutes(this);
        new ConferenceRoutes(this);
        new ContactsRoutes(this);
        new ScanRoutes(this);
        new GroupRoutes(this);
    }

    /** Adds or replaces an endpoint; endpoints that need a caller answer 307 without a valid token. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private Object[] signIn(Request r) {
        User user;
        if (!r.get("email").isEmpty() || !r.get("mobile").isEmpty()) {
            user = find(!r.get("email").isEmpty() ? r.get("email") : r.get("mobile"));
            if (user == null) {
                return answer(ACCOUNT_NOT_EXISTED, null);
            }
            if (!user.pwd.equalsIgnoreCase(r.get("pwd"))) {
                return answer(PASSWORD_UNMATCH, null);
            }
            if (user.token != null) {
                tokens.remove(user.token);
            }
            user.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(user.token, user);
        } else {
            user = tokens.get(r.get("token"));
            if (user == null) {
                return answer(TOKEN_INVALID, null);
            }
        }
        JsonObject data = userData(user, true);
        data.addProperty("lastClientId", user.clientId);
        if (!r.get("clientId").isEmpty()) {
            user.clientId = r.get("clientId");
        }
        data.add("license", license());
        return answer(OK, data);
    }

    User newUser(String name, String pwd) {
        User user = new User();
        user.id = nextId++;
        user.cube = String.valueOf(100000 + user.id);
        user.name = name;
        user.pwd = pwd;
        users.put(user.id, user);
        return user;
    }

    /** The user whose mobile, e-mail or name is the given account. */
    User find(String account) {
        for (User user : users.values()) {
            if (!account.isEmpty() && (account.equals(user.mobile) || account.equalsIgnoreCase(user.email) || account.equals(user.name))) {
                return user;
            }
        }
        return null;
    }

    User byCube(String cube) {
        for (User user : users.values()) {
            if (user.cube.equals(cube)) {
                return user;
            }
        }
        return null;
    }

    /** The licence record a sign-in hands the app. */
    static JsonObject license() {
        JsonObject license = new JsonObject();
        license.addProperty("appid", "garsavan");
        license.addProperty("version", "1");
        license.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        license.addProperty("expires", System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        return license;
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    /** The tenant JSON the app reads as UserEntity; the token only for its owner. */
    public JsonObject tenant(User user, User viewer) {
        JsonObject tenant = new JsonObject();
        tenant.addProperty("id", user.id);
        tenant.addProperty("cube", user.cube);
        tenant.addProperty("name", user.name);
        tenant.addProperty("nickname", user.name);
        tenant.addProperty("mobile", user.mobile);
        tenant.addProperty("email", user.email);
        tenant.addProperty("sex", user.sex);
        tenant.addProperty("face", user.face);
        tenant.addProperty("smallFace", user.face);
        tenant.addProperty("largeFace", user.face);
        tenant.addProperty("mCode", user.cube);
        tenant.addProperty("qrCode", qrCode("/tenantinfo?id=" + user.id + "&device=android"));
        if (viewer == user) {
            tenant.addProperty("token", user.token);
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("mobile", user.profileMobile != null ? user.profileMobile : user.mobile);
        profile.addProperty("email", user.profileEmail != null ? user.profileEmail : user.email);
        profile.addProperty("business", user.business);
        profile.addProperty("industry", user.industry);
        profile.addProperty("birthday", user.birthday);
        tenant.add("profile", profile);
        // Which accounts are verified: non-zero for a bound mobile or e-mail.
        JsonObject auth = new JsonObject();
        auth.addProperty("mobile", user.mobile.isEmpty() ? 0 : 1);
        auth.addProperty("email", user.email.isEmpty() ? 0 : 1);
        tenant.add("auth", auth);
        return tenant;
    }

    /** The address of a QR image of this server's page, which the server draws when it is asked for (GET /qr). */
    String qrCode(String page) {
        return base + "/qr?text=" + URLEncoder.encode(base + page, StandardCharsets.UTF_8);
    }

    private JsonObject userData(User user, boolean own) {
        JsonObject data = new JsonObject();
        if (own) {
            data.addProperty("token", user.token);
        }
        data.add("tenant", tenant(user, own ? user : null));
        return data;
    }

    public static Object[] answer(int state, Object data) {
        return new Object[]{state, data};
    }

    private static final String[] OPEN = {"/auth/signin", "/auth/sms/send", "/auth/sms/check", "/auth/signup/sms",
            "/auth/signup", "/auth/email/check", "/auth/retrievepwd", "/auth/pwd/update/sms", "/tenant/ls",
            "/conference/auth"};

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/face/") && faces.containsKey(path.substring(6))) {
            send(exchange, 200, "image/png", faces.get(path.substring(6)));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/qr")) {
            Map<String, String> query = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            send(exchange, 200, "image/png", qrImage(query.get("text")));
            return;
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            file = filePart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        User caller = tokens.get(fields.get("token"));
        boolean open = false;
        for (String p : OPEN) {
            open |= p.equals(path);
        }
        Object[] result;
        try {
            result = caller == null && !open ? answer(TOKEN_INVALID, null) : handler.handle(new Request(fields, caller, file));
        } catch (RuntimeException e) {
            System.out.println("[server] " + path + " failed: " + e);
            result = answer(300, null);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", (Integer) result[0]);
        Object data = result[1];
        envelope.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        System.out.println("[server] " + path + " -> " + result[0]);
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of the text's QR code, black on white. */
    private static byte[] qrImage(String text) throws IOException {
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The content of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
