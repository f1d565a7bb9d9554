// Part of the small working SIP user agent of this project (see UserAgent): one SIP text message,
// read from and written to a stream connection (start line, headers, an optional body).
package sipstack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SipMessage {

    public final String startLine;
    final List<String[]> headers = new ArrayList<>();
    public String body = "";

    public SipMessage(String startLine) {
        this.startLine = startLine;
    }

    public SipMessage add(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    /** The first value of the header, or null. */
    public String header(String name) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    boolean isResponse() {
        return startLine.startsWith("SIP/2.0 ");
    }

    int status() {
        return Integer.parseInt(startLine.split(" ")[1]);
    }

    String reason() {
        return startLine.substring(startLine.indexOf(' ', 8) + 1);
    }

    /** The method of a request, or the method a response answers (from CSeq). */
    String method() {
        return isResponse() ? header("CSeq").split(" ")[1] : startLine.split(" ")[0];
    }

    /** The parameter of a header, e.g. the tag of From or To; null when absent. */
    static String param(String value, String name) {
        for (String part : value.split(";")) {
            if (part.trim().startsWith(name + "=")) {
                return part.trim().substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The user part of a header's or a request line's SIP URI. */
    public static String user(String value) {
        int start = value.indexOf("sip:") + 4;
        return value.substring(start, value.indexOf('@', start));
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** A response to the request; the tag is added to To when it has none. */
    public static SipMessage response(SipMessage request, int status, String reason, String tag) {
        SipMessage response = new SipMessage("SIP/2.0 " + status + " " + reason);
        String to = request.header("To");
        if (tag != null && param(to, "tag") == null) {
            to += ";tag=" + tag;
        }
        return response.add("Via", request.header("Via")).add("From", request.header("From")).add("To", to)
                .add("Call-ID", request.header("Call-ID")).add("CSeq", request.header("CSeq"));
    }

    /** The quoted value of a parameter of a header such as Authorization; "" when absent. */
    public static String quoted(String header, String name) {
        int start = header.indexOf(name + "=\"");
        return start < 0 ? "" : header.substring(start + name.length() + 2, header.indexOf('"', start + name.length() + 2));
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] bytes() {
        StringBuilder text = new StringBuilder(startLine).append("\r\n");
        for (String[] header : headers) {
            text.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        text.append("Content-Length: ").append(content.length).append("\r\n\r\n").append(body);
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The next message of the stream, or null at its end. */
    public static SipMessage read(InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
        } while (line != null && line.isEmpty());
        if (line == null) {
            return null;
        }
        SipMessage message = new SipMessage(line);
        int length = 0;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            } else {
                message.add(name, value);
            }
        }
        byte[] content = new byte[length];
        for (int read = 0, n; read < length; read += n) {
            if ((n = in.read(content, read, length - read)) < 0) {
                return null;
            }
        }
        message.body = new String(content, StandardCharsets.UTF_8);
        return message;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return null;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }
}
