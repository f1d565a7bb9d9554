// The schedule endpoints of the REST server's replacement (see ApiServer), written for this project:
// in-memory schedules with their founder, members and each invited member's answer. A schedule shows
// in its founder's box and, once accepted, in the box of each member; every invited member finds it
// among their invitations. Lists come in pages of PAGE schedules, newest first; nextScheduleId is the
// cursor of the next page, 0 on the last one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduleRoutes {

    static final int PAGE = 10;
    static final int OPEN = 1000, CLOSED = 1001;
    static final int PENDING = 0, ACCEPTED = 1, REFUSED = 2;
    static final int PARA_INVALID = 300, SUBJECT_EMPTY = 6001, NO_PERMISSION = 6005, HOW_LONG_ILLEGAL = 6007, NOT_INVITED = 6020;

    /** One schedule; members holds the founder and the invited users, invitations each invited user's answer. */
    static class Schedule {
        long scheduleId;
        ApiServer.User founder;
        int status = OPEN;
        int type;
        String subject;
        long startTime, endTime, createTime, updateTime;
        final List<ApiServer.User> members = new ArrayList<>();
        final Map<Long, Integer> invitations = new LinkedHashMap<>();
        final Map<Long, Long> answered = new LinkedHashMap<>();
        JsonElement mailMembers = new JsonArray(), mobileMembers = new JsonArray(), remind = JsonNull.INSTANCE,
                repeat = JsonNull.INSTANCE;
        final JsonArray attachments = new JsonArray();
    }

    final ApiServer server;
    final Map<Long, Schedule> schedules = new LinkedHashMap<>();
    private long nextId = 1;
    private long lastUpdate;

    public ScheduleRoutes(ApiServer server) {
        this.server = server;
        server.route("/schedule/new", this::create);
        server.route("/schedule/box/batch", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : new JsonParser().parse(r.get("scheduleIds")).getAsJsonArray()) {
                Schedule s = schedules.get(id.getAsLong());
                if (s != null && s.members.contains(r.caller)) {
                    list.add(json(s));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", list.size());
            data.add("schedules", list);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/schedule/box/list", r -> {
            List<Schedule> found = new ArrayList<>();
            long updateTime = number(r, "updateTime"), from = number(r, "startTime"), to = number(r, "endTime");
            int status = (int) number(r, "status");
            for (Schedule s : box(r.caller)) {
                if (s.updateTime > updateTime && (from <= 0 || s.startTime >= from) && (to <= 0 || s.startTime <= to)
                        && (status == 0 || s.status == status)) {
                    found.add(s);
                }
            }
            return ApiServer.answer(ApiServer.OK, page(found, number(r, "nextScheduleId"), null));
        });
        server.route("/schedule/box/key", r -> ApiServer.answer(ApiServer.OK,
                page(matching(box(r.caller), r.get("key")), number(r, "nextScheduleId"), null)));
        server.route("/schedule/invitation/list", r -> {
            List<Schedule> found = new ArrayList<>();
            long from = number(r, "startTime"), to = number(r, "endTime");
            for (Schedule s : invitations(r.caller)) {
                if ((from <= 0 || s.startTime >= from) && (to <= 0 || s.startTime <= to)) {
                    found.add(s);
                }
            }
            return ApiServer.answer(ApiServer.OK, page(found, number(r, "nextScheduleId"), null));
        });
        server.route("/schedule/invitation/key", r -> ApiServer.answer(ApiServer.OK,
                page(matching(invitations(r.caller), r.get("key")), number(r, "nextScheduleId"), r.get("key"))));
        server.route("/schedule/invitation/operation", r -> {
            Schedule s = schedules.get(number(r, "scheduleId"));
            int operation = (int) number(r, "operation");
            if (s == null || (operation != ACCEPTED && operation != REFUSED)) {
                return ApiServer.answer(PARA_INVALID, null);
            }
            if (!s.invitations.containsKey(r.caller.id)) {
                return ApiServer.answer(NOT_INVITED, null);
            }
            s.invitations.put(r.caller.id, operation);
            s.answered.put(r.caller.id, System.currentTimeMillis());
            touch(s);
            JsonObject data = new JsonObject();
            data.addProperty("scheduleId", s.scheduleId);
            data.addProperty("subject", s.subject);
            data.add("invitationStatus", invitationStatus(s, r.caller.id));
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/schedule/closure", r -> setStatus(r, CLOSED));
        server.route("/schedule/open", r -> setStatus(r, OPEN));
        server.route("/schedule/destroy/batch", r -> {
            JsonArray deleted = new JsonArray();
            for (JsonElement id : new JsonParser().parse(r.get("scheduleIds")).getAsJsonArray()) {
                Schedule s = schedules.get(id.getAsLong());
                if (s == null || !s.members.contains(r.caller)) {
                    continue;
                }
                if (s.founder == r.caller) {
                    schedules.remove(s.scheduleId);
                } else {
                    // A member who deletes a schedule leaves it; it stays for the others.
                    s.members.remove(r.caller);
                    s.invitations.remove(r.caller.id);
                    touch(s);
                }
                deleted.add(s.scheduleId);
            }
            JsonObject data = new JsonObject();
            data.add("scheduleIds", deleted);
            return ApiServer.answer(ApiServer.OK, data);
        });
    }

    private Object[] create(ApiServer.Request r) {
        if (r.get("subject").trim().isEmpty()) {
            return ApiServer.answer(SUBJECT_EMPTY, null);
        }
        List<ApiServer.User> members = new ArrayList<>();
        if (r.fields.containsKey("members")) {
            for (JsonElement id : new JsonParser().parse(r.get("members")).getAsJsonArray()) {
                ApiServer.User user = server.users.get(id.getAsLong());
                if (user != null && user != r.caller && !members.contains(user)) {
                    members.add(user);
                }
            }
        }
        int type = (int) number(r, "type");
        long start = number(r, "startTime"), end = number(r, "endTime");
        if (type == 10 && end <= start) {
            return ApiServer.answer(HOW_LONG_ILLEGAL, null);
        }
        Schedule s = add(r.caller, type, r.get("subject"), start, end, members);
        s.remind = parse(r.get("remind"));
        s.repeat = parse(r.get("repeat"));
        if (r.fields.containsKey("mailMembers")) s.mailMembers = parse(r.get("mailMembers"));
        if (r.fields.containsKey("mobileMembers")) s.mobileMembers = parse(r.get("mobileMembers"));
        return ApiServer.answer(ApiServer.OK, json(s));
    }

    /** Stores a new open schedule of the founder, each member invited and not yet answering. */
    Schedule add(ApiServer.User founder, int type, String subject, long startTime, long endTime, List<ApiServer.User> members) {
        Schedule s = new Schedule();
        s.scheduleId = nextId++;
        s.founder = founder;
        s.type = type;
        s.subject = subject;
        s.startTime = startTime;
        s.endTime = endTime;
        s.members.add(founder);
        for (ApiServer.User member : members) {
            s.members.add(member);
            s.invitations.put(member.id, PENDING);
        }
        touch(s);
        s.createTime = s.updateTime;
        schedules.put(s.scheduleId, s);
        return s;
    }

    private Object[] setStatus(ApiServer.Request r, int status) {
        Schedule s = schedules.get(number(r, "scheduleId"));
        if (s == null) {
            return ApiServer.answer(PARA_INVALID, null);
        }
        if (!box(r.caller).contains(s)) {
            return ApiServer.answer(NO_PERMISSION, null);
        }
        s.status = status;
        touch(s);
        JsonObject data = new JsonObject();
        data.addProperty("scheduleId", s.scheduleId);
        data.addProperty("status", s.status);
        return ApiServer.answer(ApiServer.OK, data);
    }

    /** The schedules the user made or accepted, newest first. */
    List<Schedule> box(ApiServer.User user) {
        List<Schedule> found = new ArrayList<>();
        for (Schedule s : schedules.values()) {
            if (s.founder == user || (s.invitations.containsKey(user.id) && s.invitations.get(user.id) == ACCEPTED)) {
                found.add(0, s);
            }
        }
        return found;
    }

    /** The schedules the user is invited to, whatever the answer, newest first. */
    List<Schedule> invitations(ApiServer.User user) {
        List<Schedule> found = new ArrayList<>();
        for (Schedule s : schedules.values()) {
            if (s.invitations.containsKey(user.id)) {
                found.add(0, s);
            }
        }
        return found;
    }

    private static List<Schedule> matching(List<Schedule> list, String key) {
        List<Schedule> found = new ArrayList<>();
        for (Schedule s : list) {
            if (!key.isEmpty() && s.subject.toLowerCase().contains(key.toLowerCase())) {
                found.add(s);
            }
        }
        return found;
    }

    /** The page after the cursor (a schedule id, 0 for the first page) of a newest-first list. */
    private JsonObject page(List<Schedule> list, long cursor, String key) {
        JsonArray schedules = new JsonArray();
        long next = 0;
        for (Schedule s : list) {
            if (cursor > 0 && s.scheduleId >= cursor) {
                continue;
            }
            if (schedules.size() == PAGE) {
                next = s.scheduleId + 1;
                break;
            }
            schedules.add(json(s));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.addProperty("count", schedules.size());
        data.add("schedules", schedules);
        data.addProperty("nextScheduleId", next);
        if (key != null) {
            data.addProperty("key", key);
        }
        return data;
    }

    /** The schedule JSON the app reads as Schedule. */
    JsonObject json(Schedule s) {
        JsonObject json = new JsonObject();
        json.addProperty("scheduleId", s.scheduleId);
        json.addProperty("founderId", s.founder.id);
        json.addProperty("founderName", s.founder.name);
        json.addProperty("status", s.status);
        json.addProperty("type", s.type);
        json.addProperty("subject", s.subject);
        json.addProperty("startTime", s.startTime);
        json.addProperty("endTime", s.endTime);
        json.addProperty("createTime", s.createTime);
        json.addProperty("updateTime", s.updateTime);
        JsonArray members = new JsonArray();
        JsonArray statuses = new JsonArray();
        for (ApiServer.User member : s.members) {
            members.add(server.tenant(member, null));
            if (s.invitations.containsKey(member.id)) {
                statuses.add(invitationStatus(s, member.id));
            }
        }
        json.add("members", members);
        json.add("mailMembers", s.mailMembers);
        json.add("mobileMembers", s.mobileMembers);
        json.add("remind", s.remind);
        json.add("repeat", s.repeat);
        json.add("attachments", s.attachments);
        json.add("invitationStatuses", statuses);
        return json;
    }

    private static JsonObject invitationStatus(Schedule s, long tenantId) {
        JsonObject status = new JsonObject();
        status.addProperty("tenantId", tenantId);
        status.addProperty("status", s.invitations.get(tenantId));
        status.addProperty("timestamp", s.answered.containsKey(tenantId) ? s.answered.get(tenantId) : s.createTime);
        return status;
    }

    /** Marks a change; update times only grow, so "changed after" finds every later change. */
    void touch(Schedule s) {
        lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate + 1);
        s.updateTime = lastUpdate;
    }

    private static long number(ApiServer.Request r, String field) {
        return r.get(field).isEmpty() ? 0 : Long.parseLong(r.get(field));
    }

    private static JsonElement parse(String json) {
        return json.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(json);
    }
}
