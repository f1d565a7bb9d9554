// The REST server replacement's group endpoints (/group/*), written for this project: groups kept
// in memory with their members, aliases and notices. Every endpoint needs the caller's token.
// Where the engine's servers run (ApiServer.engine), they learn each group's members and name.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupRoutes {

    static final int GROUP_NOT_EXIST = 4004;

    static class Group {
        long id;
        String cube;
        long founderId;
        String name = "";
        long timestamp;
        long updateTimestamp;
        final Map<Long, String> members = new LinkedHashMap<>();  // id -> alias
        final List<JsonObject> notices = new ArrayList<>();        // newest first
    }

    private final ApiServer server;
    final Map<Long, Group> groups = new LinkedHashMap<>();
    private long nextId = 1, nextNoticeId = 1;

    GroupRoutes(ApiServer server) {
        this.server = server;
        server.route("/group/create", r -> {
            Group group = new Group();
            group.id = nextId++;
            group.cube = "g" + (500000 + group.id);
            group.founderId = r.caller.id;
            group.name = r.get("name");
            group.timestamp = group.updateTimestamp = System.currentTimeMillis();
            group.members.put(r.caller.id, "");
            addMembers(group, r.get("members"));
            groups.put(group.id, group);
            tellEngine(group);
            return ApiServer.answer(ApiServer.OK, group(group, r.caller));
        });
        server.route("/group/detail", r -> {
            Group group = find(r);
            return group == null ? ApiServer.answer(GROUP_NOT_EXIST, null) : ApiServer.answer(ApiServer.OK, group(group, r.caller));
        });
        server.route("/group/list", r -> {
            JsonArray list = new JsonArray();
            for (Group group : groups.values()) {
                if (group.members.containsKey(r.caller.id)) {
                    list.add(group(group, r.caller));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", list.size());
            data.add("groups", list);
            return ApiServer.answer(ApiServer.OK, data);
        });
        // The founder deletes the group; any other member leaves it.
        server.route("/group/delete", r -> {
            Group group = mine(r);
            if (group == null) {
                return ApiServer.answer(GROUP_NOT_EXIST, null);
            }
            if (group.founderId == r.caller.id) {
                groups.remove(group.id);
            } else {
                group.members.remove(r.caller.id);
            }
            tellEngine(group);
            JsonObject data = new JsonObject();
            data.addProperty("id", group.id);
            data.addProperty("tenantId", r.caller.id);
            data.addProperty("cube", group.cube);
            return ApiServer.answer(ApiServer.OK, data);
        });
        // A new name (founder only), or the caller's alias in the group.
        server.route("/group/update", r -> {
            Group group = mine(r);
            if (group == null) {
                return ApiServer.answer(GROUP_NOT_EXIST, null);
            }
            if (r.fields.containsKey("name")) {
                if (group.founderId != r.caller.id) {
                    return ApiServer.answer(ApiServer.UNAUTHORIZED, null);
                }
                group.name = r.get("name");
            }
            if (r.fields.containsKey("myAlias")) {
                group.members.put(r.caller.id, r.get("myAlias"));
            }
            group.updateTimestamp = System.currentTimeMillis();
            tellEngine(group);
            return ApiServer.answer(ApiServer.OK, group(group, r.caller));
        });
        server.route("/group/add_members", r -> {
            Group group = mine(r);
            if (group == null) {
                return ApiServer.answer(GROUP_NOT_EXIST, null);
            }
            JsonObject data = changed(group, "addMembers", addMembers(group, r.get("addMembers")));
            tellEngine(group);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/group/rem_members", r -> {
            Group group = mine(r);
            if (group == null) {
                return ApiServer.answer(GROUP_NOT_EXIST, null);
            }
            if (group.founderId != r.caller.id) {
                return ApiServer.answer(ApiServer.UNAUTHORIZED, null);
            }
            JsonArray removed = new JsonArray();
            for (long id : server.gson.fromJson(r.get("remMembers"), long[].class)) {
                if (id != group.founderId && group.members.remove(id) != null) {
                    removed.add(id);
                }
            }
            group.updateTimestamp = System.currentTimeMillis();
            tellEngine(group);
            return ApiServer.answer(ApiServer.OK, changed(group, "remMembers", removed));
        });
        // A new notice (noticeId left out), or an edit of the notice named by noticeId.
        server.route("/group/notices/update", r -> {
            Group group = mine(r);
            if (group == null) {
                return ApiServer.answer(GROUP_NOT_EXIST, null);
            }
            JsonObject notice = null;
            for (JsonObject n : group.notices) {
                notice = n.get("noticeId").getAsString().equals(r.get("noticeId")) ? n : notice;
            }
            if (notice == null) {
                notice = new JsonObject();
                notice.addProperty("noticeId", nextNoticeId++);
                group.notices.add(0, notice);
            }
            notice.addProperty("content", r.get("content"));
            notice.addProperty("publishId", r.caller.id);
            notice.addProperty("timestamp", System.currentTimeMillis());
            group.updateTimestamp = System.currentTimeMillis();
            JsonObject data = new JsonObject();
            data.addProperty("id", group.id);
            data.add("notices", notices(group));
            return ApiServer.answer(ApiServer.OK, data);
        });
    }

    /** The engine's servers learn the group's members (by cube id) and name, or that it is gone. */
    private void tellEngine(Group group) {
        if (server.engine != null) {
            Set<String> cubes = new LinkedHashSet<>();
            for (long id : group.members.keySet()) {
                cubes.add(server.users.get(id).cube);
            }
            server.engine.messaging.groupChanged(group.cube, group.name, groups.containsKey(group.id) ? cubes : null);
        }
    }

    private Group find(ApiServer.Request r) {
        if (r.fields.containsKey("id")) {
            return groups.get(Long.parseLong(r.get("id")));
        }
        for (Group group : groups.values()) {
            if (group.cube.equals(r.get("cube"))) {
                return group;
            }
        }
        return null;
    }

    /** The group of the request, when the caller is one of its members. */
    private Group mine(ApiServer.Request r) {
        Group group = find(r);
        return group != null && group.members.containsKey(r.caller.id) ? group : null;
    }

    /** Adds the known users among the JSON array of ids; answers those that were not members yet. */
    private JsonArray addMembers(Group group, String ids) {
        JsonArray added = new JsonArray();
        for (long id : server.gson.fromJson(ids, long[].class)) {
            if (server.users.containsKey(id) && !group.members.containsKey(id)) {
                group.members.put(id, "");
                added.add(id);
            }
        }
        group.updateTimestamp = System.currentTimeMillis();
        return added;
    }

    private JsonObject changed(Group group, String field, JsonArray ids) {
        JsonObject data = new JsonObject();
        data.addProperty("id", group.id);
        data.addProperty("cube", group.cube);
        data.addProperty("face", "");
        data.add(field, ids);
        data.add("members", members(group));
        return data;
    }

    private static JsonArray members(Group group) {
        JsonArray members = new JsonArray();
        for (Map.Entry<Long, String> member : group.members.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("groupId", group.id);
            m.addProperty("id", member.getKey());
            m.addProperty("alias", member.getValue());
            members.add(m);
        }
        return members;
    }

    private static JsonArray notices(Group group) {
        JsonArray notices = new JsonArray();
        for (JsonObject notice : group.notices) {
            notices.add(notice.deepCopy());
        }
        return notices;
    }

    /** The group JSON the app reads as GroupEntity, with the viewer's own alias. */
    private JsonObject group(Group group, ApiServer.User viewer) {
        JsonObject g = new JsonObject();
        g.addProperty("id", group.id);
        g.addProperty("cube", group.cube);
        g.addProperty("founderId", group.founderId);
        g.addProperty("name", group.name);
        g.addProperty("face", "");
        g.addProperty("qrCode", server.qrCode("/groupinfo?id=" + group.id + "&device=android"));
        g.add("members", members(group));
        JsonArray managers = new JsonArray();
        managers.add(group.founderId);
        g.add("managers", managers);
        g.add("notices", notices(group));
        String alias = group.members.get(viewer.id);
        g.addProperty("myAlias", alias == null ? "" : alias);
        g.addProperty("timestamp", group.timestamp);
        g.addProperty("updateTimestamp", group.updateTimestamp);
        g.addProperty("muteNotifications", false);
        g.addProperty("stickyOnTop", false);
        return g;
    }
}
