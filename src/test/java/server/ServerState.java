package server;

import java.util.concurrent.atomic.AtomicInteger;

/** What the account tests read from and put into the REST server's replacement: codes sent, accounts held, requests answered. */
public final class ServerState {

    private ServerState() {
    }

    /** The SMS code the server last sent to the mobile (what its owner reads on the phone), or null. */
    public static String smsCode(ApiServer server, String mobile) {
        return server.codes.get(mobile);
    }

    /** An account that signed up by mobile before this install; answers it. */
    public static ApiServer.User mobileAccount(ApiServer server, String mobile, String pwdMd5) {
        ApiServer.User user = server.newUser(mobile, pwdMd5);
        user.mobile = mobile;
        return user;
    }

    /** Counts the requests to the path the server answers with 200 from now on. */
    public static AtomicInteger okCount(ApiServer server, String path) {
        final ApiServer.Handler handler = server.routes.get(path);
        final AtomicInteger count = new AtomicInteger();
        server.route(path, r -> {
            Object[] answer = handler.handle(r);
            if ((Integer) answer[0] == ApiServer.OK) {
                count.incrementAndGet();
            }
            return answer;
        });
        return count;
    }
}
