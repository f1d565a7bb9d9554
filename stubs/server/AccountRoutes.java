// Part of the REST server's replacement (see ApiServer): the account endpoints beside /auth and
// /tenant. /feedback takes a signed-in user's contact e-mail and text, and logs them.
package server;

class AccountRoutes {

    static final int PARA_INVALID = 300;

    AccountRoutes(ApiServer server) {
        server.route("/feedback", r -> {
            if (r.get("content").trim().isEmpty()) {
                return ApiServer.answer(PARA_INVALID, null);
            }
            System.out.println("[server] feedback from " + r.caller.id + " (" + r.get("email") + "): " + r.get("content"));
            return ApiServer.answer(ApiServer.OK, null);
        });
    }
}
