// Part of the REST backend's replacement (see ApiServer): friends, friend requests, user lists and
// search, and complaints. Friendship is mutual; a request waits (11) until its receiver accepts (12)
// or refuses (13) it. Every tenant these endpoints answer says whether it is the caller's friend.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsRoutes {

    static final int CONTACTS_ADD_FAIL = 3101, CONTACTS_APPLYING = 3104, CONTACTS_APPLY_EXPIRED = 3105;
    static final int WAITING = 11, ACCEPTED = 12, REFUSED = 13;

    /** A friend request: who asked whom, with what message, and how it stands. */
    public static class Apply {
        public long index;
        public long from;
        public long to;
        public String addition;
        public int state = WAITING;
    }

    /** A complaint about a user or a group, as received. */
    public static class Complaint {
        public long reporter;
        public long tenantId;
        public long groupId;
        public List<Integer> causes = new ArrayList<>();
        public String addition;
    }

    public final Set<String> friendships = new HashSet<>();
    public final List<Apply> applies = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    private final ApiServer server;

    public ContactsRoutes(ApiServer server) {
        this.server = server;
        ApiServer.Handler detail = server.routes.get("/tenant");
        server.route("/tenant", r -> {
            Object[] result = detail.handle(r);
            if (result[1] instanceof JsonObject && r.caller != null) {
                JsonObject tenant = ((JsonObject) result[1]).getAsJsonObject("tenant");
                tenant.addProperty("isFriend", areFriends(r.caller.id, tenant.get("id").getAsLong()));
            }
            return result;
        });
        server.route("/tenant/list", r -> {
            JsonArray tenants = new JsonArray();
            for (JsonElement id : server.gson.fromJson(r.get("ids"), JsonArray.class)) {
                ApiServer.User user = server.users.get(id.getAsLong());
                if (user != null) {
                    tenants.add(tenant(user, r.caller));
                }
            }
            JsonObject data = new JsonObject();
            data.add("tenants", tenants);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/tenant/search", r -> {
            String key = r.get("key").toLowerCase();
            JsonArray tenants = new JsonArray();
            for (ApiServer.User user : server.users.values()) {
                if (user != r.caller && !key.isEmpty() && (user.name.toLowerCase().contains(key) || user.email.toLowerCase().contains(key)
                        || user.mobile.contains(key) || user.cube.equals(key))) {
                    tenants.add(tenant(user, r.caller));
                }
            }
            JsonObject data = new JsonObject();
            data.add("tenants", tenants);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/contacts/info", r -> {
            JsonArray contacts = new JsonArray();
            JsonArray ids = new JsonArray();
            for (ApiServer.User user : server.users.values()) {
                if (areFriends(r.caller.id, user.id)) {
                    contacts.add(tenant(user, r.caller));
                    ids.add(user.id);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", contacts.size());
            data.addProperty("count", contacts.size());
            data.add("contactIds", ids);
            data.addProperty("nextContactId", 0);
            data.add("contacts", contacts);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/contacts/apply", r -> {
            ApiServer.User target = server.users.get(Long.parseLong(r.get("id")));
            if (target == null || target == r.caller) {
                return ApiServer.answer(ApiServer.ACCOUNT_NOT_EXISTED, null);
            }
            if (areFriends(r.caller.id, target.id)) {
                return ApiServer.answer(CONTACTS_ADD_FAIL, null);
            }
            for (Apply apply : applies) {
                if (apply.state == WAITING && apply.from == r.caller.id && apply.to == target.id) {
                    return ApiServer.answer(CONTACTS_APPLYING, null);
                }
            }
            Apply apply = new Apply();
            apply.index = applies.size() + 1;
            apply.from = r.caller.id;
            apply.to = target.id;
            apply.addition = r.get("addition");
            applies.add(apply);
            return ApiServer.answer(ApiServer.OK, null);
        });
        server.route("/contacts/apply_history", r -> {
            JsonArray history = new JsonArray();
            for (int i = applies.size() - 1; i >= 0; i--) {
                Apply apply = applies.get(i);
                if (apply.from == r.caller.id || apply.to == r.caller.id) {
                    JsonObject entry = tenant(server.users.get(apply.from == r.caller.id ? apply.to : apply.from), r.caller);
                    entry.addProperty("index", apply.index);
                    entry.addProperty("type", apply.from == r.caller.id ? 1 : 2);
                    entry.addProperty("state", apply.state);
                    entry.addProperty("addition", apply.addition);
                    history.add(entry);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", history.size());
            data.add("history", history);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/contacts/apply_deal", r -> {
            long index = Long.parseLong(r.get("index"));
            int action = Integer.parseInt(r.get("action"));
            Apply apply = index >= 1 && index <= applies.size() ? applies.get((int) index - 1) : null;
            if (apply == null || apply.to != r.caller.id || apply.state != WAITING || (action != ACCEPTED && action != REFUSED)) {
                return ApiServer.answer(CONTACTS_APPLY_EXPIRED, null);
            }
            apply.state = action;
            if (action == ACCEPTED) {
                friendships.add(pair(apply.from, apply.to));
            }
            return ApiServer.answer(ApiServer.OK, null);
        });
        server.route("/contacts/rem/batch", r -> {
            JsonArray removed = new JsonArray();
            for (JsonElement id : server.gson.fromJson(r.get("ids"), JsonArray.class)) {
                if (friendships.remove(pair(r.caller.id, id.getAsLong()))) {
                    removed.add(id.getAsLong());
                }
            }
            JsonObject data = new JsonObject();
            data.add("ids", removed);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/complaint", r -> {
            Complaint complaint = new Complaint();
            complaint.reporter = r.caller.id;
            complaint.tenantId = r.fields.containsKey("tenantId") ? Long.parseLong(r.get("tenantId")) : 0;
            complaint.groupId = r.fields.containsKey("groupId") ? Long.parseLong(r.get("groupId")) : 0;
            for (JsonElement cause : server.gson.fromJson(r.get("causes"), JsonArray.class)) {
                complaint.causes.add(cause.getAsInt());
            }
            complaint.addition = r.get("addtion");
            if (complaint.causes.isEmpty() || (complaint.tenantId == 0 && complaint.groupId == 0)
                    || (complaint.tenantId != 0 && !server.users.containsKey(complaint.tenantId))) {
                return ApiServer.answer(ApiServer.ACCOUNT_NOT_EXISTED, null);
            }
            complaints.add(complaint);
            return ApiServer.answer(ApiServer.OK, null);
        });
    }

    public boolean areFriends(long a, long b) {
        return friendships.contains(pair(a, b));
    }

    private JsonObject tenant(ApiServer.User user, ApiServer.User viewer) {
        JsonObject tenant = server.tenant(user, viewer);
        tenant.addProperty("isFriend", areFriends(viewer.id, user.id));
        return tenant;
    }

    private static String pair(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }
}
