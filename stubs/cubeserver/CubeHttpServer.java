// A small working replacement of the cube engine's HTTP servers, written for this project: loopback,
// in-memory. One port serves the message files (/message/upload/, the upload progress, the files by
// their url), each user's cloud disk (/file/*, /storage/sharing/*; the user is the cube id in the
// "account" or "from" field) and the whiteboard documents (/sharing/*, user in "name"). It speaks
// plain HTTP/1.1 itself, one request a connection, because the whiteboard reads its session cookie
// under the exact header name "Set-Cookie", which com.sun.net.httpserver writes as "Set-cookie".
// A message file is tied to its message through the talk side, which lends its stored messages
// (Messages). Documents are not rendered: a document's one page is the document itself.
package cubeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CubeHttpServer {

    /** What the talk side lends for message files; null while this server runs alone. */
    public interface Messages {
        /** The stored message (JSON text) with this serial, or null. */
        String find(long sn);

        /** The file of a message from sender to receiver is stored and served at url. */
        void uploaded(String sender, String receiver, String name, String url);

        /** Gives a new message (JSON text, no serial yet) its serial and time, stores it and notifies its receiver. */
        void send(String message);
    }

    public volatile Messages messages;

    static final int FOLDER = 1, OK = 200, BAD = 400, NOT_EXIST = 612, EXISTS = 614;

    /** A cloud-disk entry: a folder, or a file with its bytes (null until its upload arrives). */
    static class Entry {
        String sn, owner, name;
        int type;
        byte[] data;
        long size, createTime = System.currentTimeMillis();
        Entry parent;
        final List<Entry> children = new ArrayList<>();
    }

    /** A whiteboard upload session (its JSESSIONID): the document it received. */
    static class Session {
        long read, length;
        JsonObject file;
        boolean document;
    }

    /** One request: its fields (query and url-encoded form), headers (lower-case names) and body parts. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> texts = new HashMap<>();
        String method, path, fileName;
        byte[] file;

        String get(String name) {
            String value = fields.containsKey(name) ? fields.get(name) : texts.get(name);
            return value == null ? "" : value;
        }
    }

    private final Map<String, Entry> roots = new HashMap<>();
    private final Map<String, Entry> entries = new HashMap<>();
    private final Map<String, byte[]> served = new HashMap<>();
    private final Map<String, String> messageFiles = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> documents = new HashMap<>();
    private long next = 100000;
    private ServerSocket server;
    private String base;

    public CubeHttpServer() {
    }

    public int start(int port) throws IOException {
        final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = socket;
        base = "http://127.0.0.1:" + socket.getLocalPort();
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread thread = new Thread(() -> {
                        try (Socket c = client) {
                            serve(new BufferedInputStream(c.getInputStream()), c.getOutputStream());
                        } catch (IOException | RuntimeException e) {
                            System.out.println("[cubehttp] " + e);
                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "cube-http");
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        server = null;
    }

    /** Reads one HTTP request from in and answers it on out; another server may hand its HTTP connections here. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.split(" ").length < 2) {
            return;
        }
        Request r = new Request();
        r.method = line.split(" ")[0];
        String target = line.split(" ")[1];
        r.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        parseForm(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "", r.fields);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                byte[] chunk = new byte[n];
                data.readFully(chunk);
                body.write(chunk);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
            }
        } else if (r.headers.containsKey("content-length")) {
            byte[] all = new byte[Integer.parseInt(r.headers.get("content-length"))];
            data.readFully(all);
            body.write(all);
        }
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseParts(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), r);
        } else {
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), r.fields);
        }
        Object[] reply;
        synchronized (this) {
            try {
                reply = answer(r);
            } catch (RuntimeException e) {
                System.out.println("[cubehttp] " + r.path + " failed: " + e);
                reply = new Object[]{500, json(BAD, null)};
            }
        }
        System.out.println("[cubehttp] " + r.method + " " + r.path + " -> " + reply[0]);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply[0] + (reply[0].equals(200) ? " OK" : " Error") + "\r\n");
        byte[] content = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1].toString().getBytes(StandardCharsets.UTF_8);
        head.append("Content-Type: ").append(reply[1] instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        head.append("\r\nContent-Length: ").append(content.length).append("\r\nConnection: close\r\n");
        for (int i = 2; i < reply.length; i++) {
            head.append(reply[i]).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    private Object[] answer(Request r) {
        String path = r.path.endsWith("/") && r.path.length() > 1 ? r.path.substring(0, r.path.length() - 1) : r.path;
        if (served.containsKey(path)) {
            return new Object[]{200, served.get(path)};
        }
        switch (path) {
            case "/message/upload":
                return messageUpload(r);
            case "/message/upload/progress":
                return messageProgress(r);
            case "/sharing/uploadprocess":
            case "/sharing/convertprocess":
                return whiteboardProcess(r, path.endsWith("convertprocess"));
            case "/sharing/uploadfile":
                return whiteboardUpload(r);
            case "/sharing/list":
            case "/sharing/search":
                JsonArray list = new JsonArray();
                for (JsonObject file : documents.getOrDefault(r.get("name"), new ArrayList<>())) {
                    if (file.get("origin").getAsString().toLowerCase(Locale.ROOT).contains(r.get("key").toLowerCase(Locale.ROOT))) {
                        list.add(file);
                    }
                }
                JsonObject found = new JsonObject();
                found.add("list", list);
                return ok(json(OK, found));
            case "/file/downloader":
                Entry file = entries.get(r.get("sn"));
                if (file == null || file.data == null) {
                    return new Object[]{404, json(NOT_EXIST, null)};
                }
                return new Object[]{200, file.data, "Content-Disposition: attachment; filename=" + encode(file.name)};
            default:
                if (!path.startsWith("/file/") && !path.startsWith("/storage/sharing/")) {
                    return new Object[]{404, json(404, null)};
                }
                String account = path.equals("/storage/sharing/message") ? r.get("from") : r.get("account");
                return account.isEmpty() || account.equals("null") ? ok(json(BAD, null)) : ok(disk(path, r, account));
        }
    }

    /** The cloud disk of one user. */
    private JsonObject disk(String path, Request r, String account) {
        Entry entry = entries.get(r.get("sn"));
        Entry own = entry != null && entry.owner.equals(account) && (entry.data != null || entry.type == FOLDER) ? entry : null;
        switch (path) {
            case "/file/list": {
                Entry folder = folder(account, r.get("sn"));
                if (folder == null) {
                    return json(NOT_EXIST, null);
                }
                JsonObject data = new JsonObject();
                if (folder.parent != null) {
                    data.add("parent", file(folder));
                }
                JsonArray files = new JsonArray();
                for (Entry child : folder.children) {
                    if (child.type == FOLDER || child.data != null) {
                        files.add(file(child));
                    }
                }
                data.add("files", files);
                return json(OK, data);
            }
            case "/file/info":
                if (own == null && !r.get("fileName").isEmpty()) {
                    own = byName(root(account), r.get("fileName"));
                }
                return own == null ? json(NOT_EXIST, null) : json(OK, file(own));
            case "/file/mkdir": {
                Entry parent = folder(account, r.get("parentSN"));
                if (parent == null || r.get("name").isEmpty()) {
                    return json(parent == null ? NOT_EXIST : BAD, null);
                }
                if (child(parent, r.get("name")) != null) {
                    return json(EXISTS, null);
                }
                return json(OK, file(add(parent, r.get("name"), FOLDER, null)));
            }
            case "/file/rename": {
                if (own == null || r.get("name").isEmpty() || own.parent == null) {
                    return json(own == null ? NOT_EXIST : BAD, null);
                }
                Entry same = child(own.parent, r.get("name"));
                if (same != null && same != own) {
                    return json(EXISTS, null);
                }
                own.name = r.get("name");
                own.type = own.type == FOLDER ? FOLDER : typeOf(own.name);
                return json(OK, file(own));
            }
            case "/file/move": {
                Entry to = folder(account, r.get("toSN"));
                Entry src = entries.get(r.get("fromSN"));
                for (Entry up = to; up != null && src != null; up = up.parent) {
                    if (up == src) {
                        return json(BAD, null);
                    }
                }
                if (src == null || !src.owner.equals(account) || to == null) {
                    return json(NOT_EXIST, null);
                }
                src.parent.children.remove(src);
                src.parent = to;
                to.children.add(src);
                return json(OK, file(src));
            }
            case "/file/delete/batch": {
                JsonArray removed = new JsonArray();
                for (JsonElement sn : new JsonParser().parse(r.get("sns").isEmpty() ? "[]" : r.get("sns")).getAsJsonArray()) {
                    Entry gone = entries.get(sn.getAsString());
                    if (gone != null && gone.owner.equals(account)) {
                        gone.parent.children.remove(gone);
                        forget(gone);
                        removed.add(gone.sn);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("sns", removed);
                return json(OK, data);
            }
            case "/file/uploader": {
                Entry parent = !r.get("parentSN").isEmpty() ? folder(account, r.get("parentSN"))
                        : !r.get("folderName").isEmpty() ? path(account, r.get("folderName")) : root(account);
                if (parent == null || !r.get("action").equals("prepareUpload")) {
                    return json(parent == null ? NOT_EXIST : BAD, null);
                }
                JsonObject ids = new JsonObject();
                for (JsonElement element : new JsonParser().parse(r.get("newFiles")).getAsJsonArray()) {
                    JsonObject wanted = element.getAsJsonObject();
                    Entry pending = add(parent, wanted.get("fileName").getAsString(), typeOf(wanted.get("fileName").getAsString()), null);
                    ids.addProperty(wanted.get("tmpId").getAsString(), pending.sn);
                }
                JsonObject answer = json(OK, null);
                answer.add("fileIds", ids);
                if (parent.parent != null) {
                    answer.add("parent", file(parent));
                }
                return answer;
            }
            case "/file/uploader/part": {
                Entry pending = entries.get(r.get("fileId"));
                if (pending == null || !pending.owner.equals(account) || r.file == null) {
                    return json(pending == null ? NOT_EXIST : BAD, null);
                }
                pending.data = r.file;
                pending.size = r.file.length;
                return json(OK, file(pending));
            }
            case "/file/new": {
                Entry parent = !r.get("parentSN").isEmpty() ? folder(account, r.get("parentSN")) : path(account, r.get("parentFileName"));
                if (entry == null || entry.data == null || parent == null) {
                    return json(NOT_EXIST, null);
                }
                Entry copy = add(parent, entry.name, entry.type, entry.data);
                JsonObject data = new JsonObject();
                data.add("file", file(copy));
                data.add("parent", file(parent));
                return json(OK, data);
            }
            case "/storage/sharing/file":
                return entry == null || entry.data == null ? json(NOT_EXIST, null) : json(OK, document(account, entry.name, entry.data));
            case "/storage/sharing/message": {
                if (entry == null || entry.data == null || r.get("to").isEmpty() || messages == null) {
                    return json(entry == null ? NOT_EXIST : BAD, null);
                }
                JsonObject message = new JsonObject();
                message.addProperty("type", "file");
                message.add("from", name(account));
                message.add("to", name(r.get("to")));
                if (r.get("to").startsWith("g")) {
                    message.addProperty("group", r.get("to"));
                }
                JsonObject file = new JsonObject();
                file.addProperty("name", entry.name);
                file.addProperty("size", entry.size);
                file.addProperty("modified", entry.createTime);
                file.addProperty("url", base + "/file/downloader?sn=" + entry.sn);
                message.add("file", file);
                messages.send(message.toString());
                return json(OK, null);
            }
            default:
                return json(404, null);
        }
    }

    /** The multipart upload of a message's file: parts tracker ("sender,receiver"), type, name and file. */
    private Object[] messageUpload(Request r) {
        String[] tracker = r.get("tracker").split(",");
        if (r.file == null || tracker.length != 2 || r.fileName == null) {
            return new Object[]{400, json(BAD, null)};
        }
        String path = "/message/files/" + (next++) + "/" + encode(r.fileName);
        served.put(path, r.file);
        messageFiles.put(r.get("tracker") + "," + r.fileName, path);
        if (messages != null) {
            messages.uploaded(tracker[0], tracker[1], r.fileName, base + path);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", base + path);
        return ok(state(OK, data));
    }

    /** How far the file of message sn has come; once it is stored, the message carries its url. */
    private Object[] messageProgress(Request r) {
        String text = messages == null || r.get("sn").isEmpty() ? null : messages.find(Long.parseLong(r.get("sn")));
        if (text == null) {
            return ok(state(NOT_EXIST, null));
        }
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        JsonObject file = message.getAsJsonObject("file");
        String path = messageFiles.get(r.get("tracker") + "," + file.get("name").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("total", path == null ? file.get("size").getAsLong() : served.get(path).length);
        data.addProperty("processed", path == null ? 0 : served.get(path).length);
        if (path != null) {
            file.addProperty("url", base + path);
            if (!file.has("thumb") && ("image".equals(message.get("type").getAsString()) || "video".equals(message.get("type").getAsString()))) {
                file.addProperty("thumb", base + path);
            }
        }
        data.add("message", message);
        return ok(state(OK, data));
    }

    /** The whiteboard's upload and conversion polls; the first call, with no cookie, opens a session. */
    private Object[] whiteboardProcess(Request r, boolean converting) {
        String id = cookie(r);
        Session session = sessions.get(id);
        if (session == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            sessions.put(id, new Session());
            return new Object[]{200, json(OK, new JsonObject()), "Set-Cookie: JSESSIONID=" + id + "; Path=/"};
        }
        JsonObject data = new JsonObject();
        data.addProperty("bytesread", session.read);
        data.addProperty("contentlength", session.length);
        if (session.file != null) {
            data.add("file", session.file);
            data.addProperty("converting", session.document);
            if (converting) {
                data.addProperty("conversion", 8);
            }
        }
        return ok(json(OK, data));
    }

    private Object[] whiteboardUpload(Request r) {
        Session session = sessions.get(cookie(r));
        if (session == null || r.file == null || r.get("name").isEmpty()) {
            return new Object[]{session == null ? 403 : 400, json(BAD, null)};
        }
        session.file = document(r.get("name"), r.fileName, r.file);
        session.read = session.length = r.file.length;
        int type = typeOf(r.fileName);
        session.document = type >= 2 && type <= 5 || type == 12;
        JsonObject data = new JsonObject();
        data.add("file", session.file);
        return ok(json(OK, data));
    }

    /** A whiteboard document of the account, served under its alias; its one page is the file itself. */
    private JsonObject document(String account, String name, byte[] content) {
        String alias = (next++) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        served.put("/sharing/files/" + alias, content);
        JsonObject file = new JsonObject();
        file.addProperty("account", account);
        file.addProperty("origin", name);
        file.addProperty("alias", alias);
        file.addProperty("url", base + "/sharing/files/" + alias);
        file.addProperty("size", content.length);
        JsonArray urls = new JsonArray();
        urls.add(base + "/sharing/files/" + alias);
        file.add("urls", urls);
        documents.computeIfAbsent(account, a -> new ArrayList<>()).add(file);
        return file;
    }

    private Entry root(String account) {
        return roots.computeIfAbsent(account, a -> {
            Entry root = new Entry();
            root.sn = "root";
            root.owner = a;
            root.name = "";
            root.type = FOLDER;
            return root;
        });
    }

    /** The account's folder with this sn; an empty sn or "root" is the top level. */
    private Entry folder(String account, String sn) {
        if (sn.isEmpty() || sn.equals("root")) {
            return root(account);
        }
        Entry folder = entries.get(sn);
        return folder != null && folder.owner.equals(account) && folder.type == FOLDER ? folder : null;
    }

    /** The folder at a path like "a/b" under the top level, made where missing. */
    private Entry path(String account, String path) {
        Entry folder = root(account);
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                Entry child = child(folder, name);
                folder = child != null && child.type == FOLDER ? child : add(folder, name, FOLDER, null);
            }
        }
        return folder;
    }

    private static Entry child(Entry folder, String name) {
        for (Entry child : folder.children) {
            if (child.name.equals(name) && (child.type == FOLDER || child.data != null)) {
                return child;
            }
        }
        return null;
    }

    private static Entry byName(Entry folder, String name) {
        for (Entry child : folder.children) {
            Entry found = child.name.equals(name) && (child.type == FOLDER || child.data != null) ? child : byName(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Entry add(Entry parent, String name, int type, byte[] data) {
        Entry entry = new Entry();
        entry.sn = String.valueOf(next++);
        entry.owner = parent.owner;
        entry.name = name;
        entry.type = type;
        entry.data = data;
        entry.size = data == null ? 0 : data.length;
        entry.parent = parent;
        parent.children.add(entry);
        entries.put(entry.sn, entry);
        return entry;
    }

    private void forget(Entry entry) {
        entries.remove(entry.sn);
        for (Entry child : entry.children) {
            forget(child);
        }
    }

    /** The cloud disk's file under the SN (as file(Entry) answers it), or null when none is known. */
    public synchronized JsonObject file(String sn) {
        Entry entry = entries.get(sn);
        return entry == null ? null : file(entry);
    }

    /** The file JSON the engine parses: sn, name, type, size, createTime, permission. */
    private static JsonObject file(Entry entry) {
        JsonObject file = new JsonObject();
        file.addProperty("sn", entry.sn);
        file.addProperty("name", entry.name);
        file.addProperty("type", entry.type);
        file.addProperty("size", entry.size);
        file.addProperty("createTime", entry.createTime);
        file.addProperty("permission", 0);
        return file;
    }

    /** The file type code of FileType, from the name's extension. */
    static int typeOf(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String[][] types = {{"2", "pdf"}, {"3", "doc", "docx"}, {"4", "xls", "xlsx"}, {"5", "ppt", "pptx"},
                {"11", "jpg", "jpeg", "png", "gif", "bmp", "webp"}, {"12", "rtf", "wps", "odt"},
                {"13", "mp4", "3gp", "avi", "mov", "mkv"}, {"14", "mp3", "wav", "amr", "aac", "m4a"},
                {"15", "apk"}, {"16", "zip", "rar", "7z"}};
        for (String[] type : types) {
            for (int i = 1; i < type.length; i++) {
                if (type[i].equals(ext)) {
                    return Integer.parseInt(type[0]);
                }
            }
        }
        return 99;
    }

    private static JsonObject name(String cube) {
        JsonObject name = new JsonObject();
        name.addProperty("name", cube);
        return name;
    }

    /** {state: code, data} as the cloud disk and whiteboard calls read it. */
    private static JsonObject json(int state, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** {state: {code}, data} as the message calls read it. */
    private static JsonObject state(int code, JsonElement data) {
        JsonObject answer = json(0, data);
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        answer.add("state", state);
        return answer;
    }

    private static Object[] ok(JsonObject body) {
        return new Object[]{200, body};
    }

    private static String cookie(Request r) {
        for (String part : r.headers.getOrDefault("cookie", "").split(";")) {
            if (part.trim().startsWith("JSESSIONID=")) {
                return part.trim().substring(11);
            }
        }
        return "";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to texts; the part with a file name is the file. */
    private static void parseParts(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            int name = headers.indexOf("name=\"");
            if (name < 0) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int file = headers.indexOf("filename=\"");
            if (file >= 0) {
                r.fileName = new String(headers.substring(file + 10, headers.indexOf('"', file + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.texts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** One line in ISO-8859-1 without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
