// The calls and conferences of the talk server's replacement (see CubeTalkServer), written for this
// project. Calls are relayed between the sessions of two accounts over CubeSignaling: invite, answer,
// candidate, bye, cancel, consult and reply, with the SDP the engine made (no media flows here).
// Conferences are kept by their group id (CubeMaster apply-conference / close-conference,
// CubeSignaling query-conference and the "conference" commands), each change pushed to the members
// who joined. Each member who queries a conference is handed a SIP number and password in it, with
// which SipServer lets him register and call the conference's number.
package cubeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CallCellet {

    static final int OK = 200, NOT_REACHABLE = 408, NOT_FOUND = 404, BUSY = 486;
    /** Cancel reasons the engine tells apart: answered, or refused, on another device of the same account. */
    static final int ANSWERED_ELSEWHERE = 900, REFUSED_ELSEWHERE = 901;

    /** A call between two accounts; callee is null until one of the callee's devices answers. */
    static class Call {
        final String caller, callee;
        final CubeTalkServer.Peer from;
        CubeTalkServer.Peer answered;

        Call(String caller, String callee, CubeTalkServer.Peer from) {
            this.caller = caller;
            this.callee = callee;
            this.from = from;
        }

        String other(String cube) {
            return caller.equals(cube) ? callee : caller;
        }
    }

    /** A conference room of a group: its number, founder, presenters and each member's status. */
    public static class Conference {
        String group, id, founder;
        long created;
        long expired;
        final List<String> presenters = new ArrayList<>();
        final Map<String, JSONObject> status = new LinkedHashMap<>();
        /** Each member's SIP number and password, by cube id. */
        final Map<String, String> sipNumber = new LinkedHashMap<>(), sipPassword = new HashMap<>();

        public JSONObject json() throws JSONException {
            JSONObject json = new JSONObject().put("group", group).put("id", id).put("host", "127.0.0.1")
                    .put("founder", founder).put("created", created).put("expired", expired)
                    .put("presenters", new JSONArray(presenters));
            JSONObject states = new JSONObject();
            for (Map.Entry<String, JSONObject> member : status.entrySet()) {
                states.put(member.getKey(), member.getValue());
            }
            return json.put("status", states).put("sipNumber", new JSONObject(sipNumber))
                    .put("sipPassword", new JSONObject(sipPassword));
        }

        /** The members who joined and did not quit. */
        List<String> joined() {
            List<String> joined = new ArrayList<>();
            for (Map.Entry<String, JSONObject> member : status.entrySet()) {
                if (member.getValue().optBoolean("joined")) {
                    joined.add(member.getKey());
                }
            }
            return joined;
        }
    }

    private final CubeTalkServer server;
    /** Each running call, under both of its accounts. */
    final Map<String, Call> calls = new HashMap<>();
    public final Map<String, Conference> conferences = new HashMap<>();
    private final Random random = new Random();

    public CallCellet(CubeTalkServer server) {
        this.server = server;
        server.on("CubeSignaling", "invite", this::invite);
        server.on("CubeSignaling", "answer", this::answer);
        server.on("CubeSignaling", "candidate", (peer, p) -> {
            Call call = calls.get(peer.cube);
            if (call != null) {
                push(call, call.other(peer.cube), "candidate", new JSONObject().put("peer", peer.cube)
                        .put("candidate", p.get("candidate")));
            }
        });
        server.on("CubeSignaling", "bye", (peer, p) -> end(peer, "bye"));
        server.on("CubeSignaling", "cancel", (peer, p) -> end(peer, "cancel"));
        server.on("CubeSignaling", "consult", (peer, p) -> {
            Call call = calls.get(peer.cube);
            peer.send("CubeSignaling", "consult-ack", CubeTalkServer.state(call != null ? OK : NOT_FOUND));
            if (call != null) {
                push(call, call.other(peer.cube), "consult", new JSONObject().put("peer", peer.cube).put("payload", p.get("payload")));
            }
        });
        // A reply reaches its receiver as reply-ack, which the engine acknowledges back; that
        // acknowledgement reaches the first sender as the reply that stops its timer.
        server.on("CubeSignaling", "reply", (peer, p) -> server.push(p.optString("to"), "CubeSignaling", "reply-ack",
                new JSONObject().put("from", peer.cube).put("to", p.optString("to"))));
        server.on("CubeSignaling", "reply-ack", (peer, p) -> server.push(p.optString("to"), "CubeSignaling", "reply",
                new JSONObject().put("from", peer.cube).put("to", p.optString("to"))));

        server.on("CubeMaster", "apply-conference", (peer, p) -> {
            Conference c = open(p.getString("group"), peer.cube);
            JSONObject conference = p.optJSONObject("conference");
            if (conference != null && conference.optLong("expired") > 0) {
                c.expired = conference.getLong("expired");
            }
            JSONObject group = new JSONObject().put("name", c.group).put("founder", c.founder).put("created", c.created)
                    .put("members", new JSONArray(c.joined())).put("attachment", new JSONObject().put("conference", c.json()));
            peer.send("CubeMaster", "apply-conference-ack", CubeTalkServer.state(OK).put("group", group));
        });
        server.on("CubeMaster", "close-conference", (peer, p) -> {
            Conference c = conferences.remove(p.getString("group"));
            JSONObject closed = CubeTalkServer.state(c != null ? OK : NOT_FOUND).put("group", p.getString("group"));
            peer.send("CubeMaster", "close-conference-ack", closed);
            if (c != null) {
                for (String member : c.joined()) {
                    if (!member.equals(peer.cube)) {
                        server.push(member, "CubeMaster", "close-conference", closed);
                    }
                }
            }
        });
        server.on("CubeSignaling", "query-conference", (peer, p) -> {
            Conference c = open(p.getString("group"), peer.cube);
            if (!c.sipNumber.containsKey(peer.cube)) {
                c.sipNumber.put(peer.cube, c.id + String.format("%02d", c.sipNumber.size() + 1));
                c.sipPassword.put(peer.cube, String.valueOf(100000 + random.nextInt(900000)));
            }
            peer.send("CubeSignaling", "query-conference-ack", CubeTalkServer.state(OK).put("conference", c.json()));
        });
        server.on("CubeSignaling", "conference", this::command);
    }

    private void invite(CubeTalkServer.Peer peer, JSONObject p) throws JSONException {
        String callee = p.getString("callee");
        int code = calls.containsKey(callee) ? BUSY : server.sessions(callee).isEmpty() ? NOT_REACHABLE : OK;
        if (calls.containsKey(peer.cube)) {
            code = BUSY;
        }
        JSONObject ack = CubeTalkServer.state(code).put("callee", callee);
        if (code != OK) {
            peer.send("CubeSignaling", "invite-ack", ack.put("reason", new JSONObject().put("code", code)));
            return;
        }
        Call call = new Call(peer.cube, callee, peer);
        calls.put(peer.cube, call);
        calls.put(callee, call);
        peer.send("CubeSignaling", "invite-ack", ack.put("calleeData", new JSONObject().put("name", callee).toString()));
        server.push(callee, "CubeSignaling", "invite", new JSONObject().put("caller", peer.cube)
                .put("callerData", new JSONObject().put("name", peer.cube).toString()).put("sdp", p.getString("sdp")));
    }

    private void answer(CubeTalkServer.Peer peer, JSONObject p) throws JSONException {
        Call call = calls.get(peer.cube);
        if (call == null || !peer.cube.equals(call.callee) || call.answered != null
                || !call.caller.equals(p.optString("caller"))) {
            peer.send("CubeSignaling", "answer-ack", CubeTalkServer.state(NOT_FOUND).put("caller", p.optString("caller")));
            return;
        }
        call.answered = peer;
        peer.send("CubeSignaling", "answer-ack", CubeTalkServer.state(OK).put("caller", call.caller));
        call.from.send("CubeSignaling", "answer", new JSONObject().put("callee", call.callee).put("sdp", p.getString("sdp")));
        for (CubeTalkServer.Peer other : server.sessions(call.callee)) {
            if (other != peer) {
                other.send("CubeSignaling", "cancel", cancel(call.caller, ANSWERED_ELSEWHERE));
            }
        }
    }

    /**
     * Bye or cancel from either side: the sender gets its ack, the other side hears it (its other
     * devices too when the callee refuses on one of them), and the call is over.
     */
    private void end(CubeTalkServer.Peer peer, String action) throws JSONException {
        Call call = calls.get(peer.cube);
        peer.send("CubeSignaling", action + "-ack", CubeTalkServer.state(call != null ? OK : NOT_FOUND));
        if (call == null) {
            return;
        }
        calls.remove(call.caller);
        calls.remove(call.callee);
        String other = call.other(peer.cube);
        JSONObject params = action.equals("bye") ? CubeTalkServer.state(OK).put("call", peer.cube) : cancel(peer.cube, 0);
        push(call, other, action, params);
        if (peer.cube.equals(call.callee) && action.equals("cancel")) {
            for (CubeTalkServer.Peer device : server.sessions(call.callee)) {
                if (device != peer) {
                    device.send("CubeSignaling", "cancel", cancel(call.caller, REFUSED_ELSEWHERE));
                }
            }
        }
    }

    private static JSONObject cancel(String call, int reason) throws JSONException {
        return CubeTalkServer.state(OK).put("call", call).put("reason", new JSONObject().put("code", reason));
    }

    /** Sends to the call's side of the account: the caller's device, or the callee's (the one that answered, else all). */
    private void push(Call call, String cube, String action, JSONObject params) {
        if (cube.equals(call.caller)) {
            call.from.send("CubeSignaling", action, params);
        } else if (call.answered != null) {
            call.answered.send("CubeSignaling", action, params);
        } else {
            server.push(cube, "CubeSignaling", action, params);
        }
    }

    /** The group's conference, opened with a four-digit number when there is none yet. */
    Conference open(String group, String founder) {
        Conference c = conferences.get(group);
        if (c == null) {
            c = new Conference();
            c.group = group;
            c.founder = founder;
            c.created = System.currentTimeMillis();
            c.expired = 72000;
            c.presenters.add(founder);
            do {
                c.id = String.valueOf(1000 + random.nextInt(9000));
            } while (byNumber(c.id) != null);
            conferences.put(group, c);
        }
        return c;
    }

    /** The conference with that number, or null. */
    Conference byNumber(String id) {
        for (Conference c : conferences.values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** One "conference" command: the member's status changes and every joined member hears it. */
    private void command(CubeTalkServer.Peer peer, JSONObject p) throws JSONException {
        JSONObject request = p.getJSONObject("request");
        String cmd = request.optString("cmd"), member = request.optString("member");
        Conference c = conferences.get(request.optString("group"));
        JSONObject status = c == null ? null : c.status.get(member);
        boolean allowed = c != null && (member.equals(peer.cube) && (cmd.equals("join") || cmd.equals("quit"))
                || c.presenters.contains(peer.cube) && status != null);
        if (allowed && cmd.equals("join") && status != null && status.optBoolean("kicked")) {
            allowed = false;
        }
        if (!allowed) {
            peer.send("CubeSignaling", "conference-ack", CubeTalkServer.state(c == null ? NOT_FOUND : 403)
                    .put("cmd", request).put("response", new JSONObject()));
            return;
        }
        List<String> hearers = c.joined();
        long now = System.currentTimeMillis();
        switch (cmd) {
            case "join":
                c.status.put(member, new JSONObject().put("joined", true).put("joinTime", now).put("canWatch", true)
                        .put("video", request.optBoolean("video")));
                break;
            case "quit":
                if (status != null) {
                    status.put("joined", false).put("quitTime", now);
                }
                break;
            case "mute":
                status.put("canSpeak", !request.optBoolean("mute"));
                break;
            case "vmute":
                status.put("canWatch", !request.optBoolean("vmute"));
                break;
            case "deaf":
                status.put("canHear", !request.optBoolean("deaf"));
                break;
            case "presenter":
                c.presenters.remove(member);
                if (request.optBoolean("presenter")) {
                    c.presenters.add(member);
                }
                break;
            case "floor":
                for (JSONObject other : c.status.values()) {
                    other.put("hasFloor", false);
                }
                status.put("hasFloor", true);
                break;
            case "kick":
                status.put("joined", false).put("kicked", true).put("quitTime", now);
                break;
            default:
                peer.send("CubeSignaling", "conference-ack", CubeTalkServer.state(400).put("cmd", request).put("response", new JSONObject()));
                return;
        }
        JSONObject conference = c.json();
        peer.send("CubeSignaling", "conference-ack", CubeTalkServer.state(OK).put("cmd", request).put("response", conference));
        for (String joined : c.joined()) {
            if (!hearers.contains(joined)) {
                hearers.add(joined);
            }
        }
        for (String hearer : hearers) {
            server.push(hearer, "CubeSignaling", "conference", new JSONObject().put("conference", conference)
                    .put("cmd", cmd).put("name", member));
        }
    }
}
