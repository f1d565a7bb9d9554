// The groups of the CubeMaster cellet in the engine's talk-server replacement, written for this
// project: groups kept in memory (create, delete, members, masters, display name, get, query).
// Each request is answered as <action>-ack to the sender, and every change is pushed under the
// action's own name to the other sessions of the group's members (the removed ones included).
// The engine's GroupServiceImpl sends the token "YOUR_CUBE_TOKEN"; any other token is refused.
package cubeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MasterCellet {

    static final String CELLET = "CubeMaster";
    static final String TOKEN = "YOUR_CUBE_TOKEN";

    /** One group: its id (name), display name, founder, creation time, masters and members. */
    static class Group {
        String name, displayName, founder;
        long created;
        boolean open;
        final Set<String> masters = new LinkedHashSet<>();
        final Set<String> members = new LinkedHashSet<>();

        JSONObject json() throws JSONException {
            return new JSONObject().put("name", name).put("displayName", displayName).put("founder", founder)
                    .put("created", created).put("open", open)
                    .put("masters", new JSONArray(masters)).put("members", new JSONArray(members));
        }
    }

    /** Changes one group; returns the extra fields of the answer, or null when refused (403). */
    private interface Change {
        JSONObject apply(CubeTalkServer.Peer peer, Group group, JSONObject request) throws JSONException;
    }

    private final CubeTalkServer server;
    public final Map<String, Group> groups = new LinkedHashMap<>();
    private long nextId = 100001;

    public MasterCellet(CubeTalkServer server) {
        this.server = server;
        server.on(CELLET, "create-group", (peer, p) -> {
            JSONObject request = p.optJSONObject("group") != null ? p.getJSONObject("group") : new JSONObject();
            String name = p.has("customId") ? p.getString("customId") : "g" + nextId++;
            if (refused(peer, p, "create-group", request)) {
                return;
            }
            if (groups.containsKey(name)) {
                answer(peer, "create-group", 409, request.put("name", name));
                return;
            }
            Group group = new Group();
            group.name = name;
            group.displayName = request.optString("displayName", name);
            group.founder = peer.cube;
            group.created = System.currentTimeMillis();
            group.open = request.optBoolean("open");
            group.members.add(peer.cube);
            group.members.addAll(list(request, "members"));
            group.masters.add(peer.cube);
            group.masters.addAll(list(request, "masters"));
            groups.put(name, group);
            tell(peer, "create-group", group.json(), group.members);
        });
        server.on(CELLET, "delete-group", (peer, p) -> change(peer, p, "delete-group", (from, group, request) -> {
            if (!group.masters.contains(from.cube)) {
                return null;
            }
            groups.remove(group.name);
            return new JSONObject();
        }));
        server.on(CELLET, "add-member", (peer, p) -> change(peer, p, "add-member", (from, group, request) -> {
            List<String> added = new ArrayList<>();
            for (String member : list(request, "members")) {
                if (group.members.add(member)) {
                    added.add(member);
                }
            }
            return new JSONObject().put("addedMembers", new JSONArray(added));
        }));
        server.on(CELLET, "remove-member", (peer, p) -> change(peer, p, "remove-member", (from, group, request) -> {
            List<String> removed = new ArrayList<>();
            for (String member : list(request, "members")) {
                if (!member.equals(from.cube) && !group.masters.contains(from.cube)) {
                    return null;
                }
                if (group.members.remove(member)) {
                    group.masters.remove(member);
                    removed.add(member);
                }
            }
            return new JSONObject().put("removedMembers", new JSONArray(removed));
        }));
        server.on(CELLET, "add-master", (peer, p) -> change(peer, p, "add-master", (from, group, request) -> {
            if (!group.masters.contains(from.cube)) {
                return null;
            }
            List<String> masters = masters(request);
            group.members.addAll(masters);
            group.masters.addAll(masters);
            return new JSONObject().put("addedMaster", masters.isEmpty() ? null : masters.get(0));
        }));
        server.on(CELLET, "remove-master", (peer, p) -> change(peer, p, "remove-master", (from, group, request) -> {
            List<String> masters = masters(request);
            if (!group.founder.equals(from.cube) || masters.contains(group.founder)) {
                return null;
            }
            group.masters.removeAll(masters);
            return new JSONObject().put("removedMaster", masters.isEmpty() ? null : masters.get(0));
        }));
        server.on(CELLET, "set-grp-dn", (peer, p) -> change(peer, p, "set-grp-dn", (from, group, request) -> {
            group.displayName = request.optString("displayName", group.displayName);
            return new JSONObject();
        }));
        server.on(CELLET, "get-group", (peer, p) -> {
            JSONObject request = new JSONObject().put("name", p.optString("group"));
            if (refused(peer, p, "get-group", request)) {
                return;
            }
            Group group = groups.get(request.getString("name"));
            if (group == null) {
                answer(peer, "get-group", 404, request);
            } else {
                peer.send(CELLET, "get-group-ack", CubeTalkServer.state(200).put("group", group.json()));
            }
        });
        server.on(CELLET, "query-groups", (peer, p) -> {
            if (refused(peer, p, "query-groups", new JSONObject())) {
                return;
            }
            String name = p.has("name") ? p.getString("name") : peer.cube;
            JSONArray list = new JSONArray();
            for (Group group : groups.values()) {
                if (group.members.contains(name)) {
                    list.put(group.json());
                }
            }
            peer.send(CELLET, "query-groups-ack", CubeTalkServer.state(200)
                    .put("groups", new JSONObject().put("size", list.length()).put("list", list)));
        });
    }

    /** Applies a change to the group the request names (404 when none, 403 for a non-member). */
    private void change(CubeTalkServer.Peer peer, JSONObject p, String action, Change change) throws JSONException {
        JSONObject request = p.optJSONObject("group") != null ? p.getJSONObject("group") : new JSONObject();
        if (refused(peer, p, action, request)) {
            return;
        }
        Group group = groups.get(request.optString("name"));
        if (group == null) {
            answer(peer, action, 404, request);
            return;
        }
        Set<String> reached = new LinkedHashSet<>(group.members);
        JSONObject extra = group.members.contains(peer.cube) ? change.apply(peer, group, request) : null;
        if (extra == null) {
            answer(peer, action, 403, request);
            return;
        }
        reached.addAll(group.members);
        JSONObject json = group.json();
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, extra.get(key));
        }
        tell(peer, action, json, reached);
    }

    /** Answers the sender and pushes the change to every other session of the members reached. */
    private void tell(CubeTalkServer.Peer peer, String action, JSONObject json, Set<String> reached)
            throws JSONException {
        peer.send(CELLET, action + "-ack", CubeTalkServer.state(200).put("group", json));
        for (String member : reached) {
            for (CubeTalkServer.Peer other : server.sessions(member)) {
                if (other != peer) {
                    other.send(CELLET, action, CubeTalkServer.state(200).put("group", json));
                }
            }
        }
    }

    /** A request from no session or with another token is answered 401. */
    private boolean refused(CubeTalkServer.Peer peer, JSONObject p, String action, JSONObject request) throws JSONException {
        if (peer.cube != null && TOKEN.equals(p.optString("token"))) {
            return false;
        }
        answer(peer, action, 401, request);
        return true;
    }

    /** A failure answer; it carries the group as asked, which the engine reads before the code. */
    private static void answer(CubeTalkServer.Peer peer, String action, int code, JSONObject request) throws JSONException {
        peer.send(CELLET, action + "-ack", CubeTalkServer.state(code).put("group", request));
    }

    private static List<String> list(JSONObject json, String key) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.getString(i).trim().isEmpty()) {
                names.add(array.getString(i));
            }
        }
        return names;
    }

    /** The masters of an add/remove-master request: one under "master" or several under "masters". */
    private static List<String> masters(JSONObject request) throws JSONException {
        List<String> masters = list(request, "masters");
        if (request.has("master")) {
            masters.add(request.getString("master"));
        }
        return masters;
    }
}
