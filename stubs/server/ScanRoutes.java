// Part of the REST server's replacement (stubs/server), written for this project: the QR login.
// A client on a PC asks for a key (issueQrKey) and shows it as a QR code; the app scans it
// (/auth/qr/login with isLogin "false"), then its user confirms ("true") or cancels ("false").
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class ScanRoutes {

    static final int QRCODE_EXPIRES = 7001, QRCODE_SCANNED = 7002;

    /** A key's login: who scanned it (0 while nobody has) and whether that user confirmed. */
    static class QrLogin {
        long scannedBy;
        boolean confirmed;
    }

    private static final Map<ApiServer, ScanRoutes> SERVERS = new WeakHashMap<>();
    private final Map<String, QrLogin> logins = new HashMap<>();

    public ScanRoutes(ApiServer server) {
        server.route("/auth/qr/login", r -> {
            synchronized (logins) {
                QrLogin login = logins.get(r.get("qrKey"));
                if (login == null || login.confirmed || !String.valueOf(r.caller.id).equals(r.get("id"))) {
                    return ApiServer.answer(QRCODE_EXPIRES, null);
                }
                if (login.scannedBy == 0) {
                    login.scannedBy = r.caller.id;
                } else if (login.scannedBy != r.caller.id) {
                    return ApiServer.answer(QRCODE_SCANNED, null);
                } else if ("true".equals(r.get("isLogin"))) {
                    login.confirmed = true;
                } else {
                    logins.remove(r.get("qrKey"));
                }
                return ApiServer.answer(ApiServer.OK, null);
            }
        });
        synchronized (SERVERS) {
            SERVERS.put(server, this);
        }
    }

    /** The QR logins of a server. */
    public static ScanRoutes of(ApiServer server) {
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    /** A new key, as the PC client gets it to show. */
    public String issueQrKey() {
        String key = UUID.randomUUID().toString().replace("-", "");
        synchronized (logins) {
            logins.put(key, new QrLogin());
        }
        return key;
    }

    /** The user signed in on the PC by the key: its id once confirmed, else 0. */
    public long signedInBy(String key) {
        synchronized (logins) {
            QrLogin login = logins.get(key);
            return login != null && login.confirmed ? login.scannedBy : 0;
        }
    }
}
