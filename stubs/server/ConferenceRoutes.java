// The conference side of the REST server's replacement (see ApiServer), written for this project:
// conferences kept in memory, each with its number, its cube id (a "c" id, which the engine calls
// as a conference) and its state (1000 pending, 1001 running, 1002 cancelled, 1010 ended, from
// the clock unless cancelled or ended). A conference's files are the file SNs the app hands in,
// each answered with the name, size and time that the engine's cloud disk holds under its SN
// (ApiServer.engine; the SN alone where none is known). Where the engine's servers run, each member
// is sent a new_conference notice from Me助 (cube "10000") when a conference is arranged.
// Each conference is also a schedule of its members (ScheduleRoutes), closed once it is cancelled or ended.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

public class ConferenceRoutes {

    public static class Conference {
        public long id;
        public String cube;
        public String conNo;
        public String subject;
        public String password = "";
        public long founderId;
        public long groupId;
        public long startTime;
        public int howLong;
        public long createTime;
        public long updateTime;
        /** 1002 once cancelled, 1010 once ended; 0 while the clock decides. */
        public int endState;
        public final List<Long> members = new ArrayList<>();
        public final List<String> mailMembers = new ArrayList<>();
        public final List<String> mobileMembers = new ArrayList<>();
        public final List<String> attachments = new ArrayList<>();
        /** The schedule its members see it as. */
        ScheduleRoutes.Schedule scheduled;

        public int state() {
            long now = System.currentTimeMillis();
            return endState != 0 ? endState : now < startTime ? 1000 : now < startTime + howLong * 60000L ? 1001 : 1010;
        }
    }

    static final int SUBJECT_EMPTY = 6001, PASSWORD_ERROR = 6004, NO_PERMISSION = 6005, HOW_LONG_ILLEGAL = 6007,
            NONEXISTENCE = 6010, MEMBER_MIN_LIMIT = 6012;

    private static final Map<ApiServer, ConferenceRoutes> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    public final Map<Long, Conference> conferences = new LinkedHashMap<>();
    private final ApiServer server;
    private final Random random = new Random();
    private long nextId = 1;

    public ConferenceRoutes(ApiServer server) {
        this.server = server;
        ALL.put(server, this);
        server.route("/v2/conference/create", this::create);
        server.route("/v2/conference/batch", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement key : array(r.get("ids").isEmpty() ? r.get("cubes") : r.get("ids"))) {
                for (Conference c : conferences.values()) {
                    if (key.getAsString().equals(String.valueOf(c.id)) || key.getAsString().equals(c.cube)) {
                        list.add(entity(c));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", list.size());
            data.add("conferences", list);
            return ApiServer.answer(ApiServer.OK, data);
        });
        server.route("/conference/cancel", r -> end(r, r.get("conferenceId"), 1002));
        server.route("/conference/closure", r -> end(r, r.get("conferenceId"), 1010));
        server.route("/conference/auth", this::auth);
        server.route("/schedule/attachments/new", r -> attachments(r, true));
        server.route("/schedule/attachments/remove", r -> attachments(r, false));
    }

    /** The conference side of the given server. */
    public static ConferenceRoutes of(ApiServer server) {
        return ALL.get(server);
    }

    private Object[] create(ApiServer.Request r) {
        if (r.get("subject").trim().isEmpty()) {
            return ApiServer.answer(SUBJECT_EMPTY, null);
        }
        if (r.get("howLong").isEmpty() || Integer.parseInt(r.get("howLong")) <= 0) {
            return ApiServer.answer(HOW_LONG_ILLEGAL, null);
        }
        Conference c = new Conference();
        c.members.add(r.caller.id);
        for (JsonElement id : array(r.get("members"))) {
            if (server.users.containsKey(id.getAsLong()) && !c.members.contains(id.getAsLong())) {
                c.members.add(id.getAsLong());
            }
        }
        for (JsonElement mail : array(r.get("mailMembers"))) {
            c.mailMembers.add(mail.getAsString());
        }
        for (JsonElement mobile : array(r.get("mobileMembers"))) {
            c.mobileMembers.add(mobile.getAsString());
        }
        if (c.members.size() + c.mailMembers.size() + c.mobileMembers.size() < 2) {
            return ApiServer.answer(MEMBER_MIN_LIMIT, null);
        }
        for (JsonElement sn : array(r.get("attachments"))) {
            c.attachments.add(sn.getAsString());
        }
        c.id = nextId++;
        do {
            c.conNo = String.valueOf(10000000 + random.nextInt(90000000));
        } while (byNumber(c.conNo) != null);
        c.cube = "c" + c.conNo;
        c.subject = r.get("subject").trim();
        c.password = r.get("password");
        c.founderId = r.caller.id;
        c.groupId = r.get("groupId").isEmpty() ? 0 : Long.parseLong(r.get("groupId"));
        c.startTime = Long.parseLong(r.get("startTime"));
        c.howLong = Integer.parseInt(r.get("howLong"));
        c.createTime = c.updateTime = System.currentTimeMillis();
        conferences.put(c.id, c);
        List<ApiServer.User> invited = new ArrayList<>();
        for (long member : c.members.subList(1, c.members.size())) {
            invited.add(server.users.get(member));
        }
        c.scheduled = server.schedules.add(r.caller, 10, c.subject, c.startTime, c.startTime + c.howLong * 60000L, invited);
        mirror(c);
        if (server.engine != null) {
            JsonObject header = new JsonObject();
            header.addProperty("type", "notify");
            header.addProperty("operate", "new_conference");
            header.addProperty("conference", entity(c).toString());
            for (long member : c.members) {
                JsonObject notice = new JsonObject();
                notice.addProperty("type", "custom");
                notice.add("header", header);
                notice.add("from", server.gson.toJsonTree(Collections.singletonMap("name", "10000")));
                notice.add("to", server.gson.toJsonTree(Collections.singletonMap("name", server.users.get(member).cube)));
                server.engine.messaging.send(notice.toString());
            }
        }
        return ApiServer.answer(ApiServer.OK, entity(c));
    }

    /**
     * Cancel (pending only; the founder's call) or end (pending or running; a member's call, as the
     * engine may have made another member presenter).
     */
    private Object[] end(ApiServer.Request r, String id, int state) {
        Conference c = conferences.get(Long.parseLong(id));
        if (c == null) {
            return ApiServer.answer(NONEXISTENCE, null);
        }
        boolean allowed = state == 1002 ? c.founderId == r.caller.id && c.state() == 1000
                : c.members.contains(r.caller.id) && (c.state() == 1000 || c.state() == 1001);
        if (!allowed) {
            return ApiServer.answer(NO_PERMISSION, null);
        }
        c.endState = state;
        c.updateTime = System.currentTimeMillis();
        mirror(c);
        JsonObject data = new JsonObject();
        data.addProperty("conferenceId", c.id);
        data.addProperty("conState", state);
        return ApiServer.answer(ApiServer.OK, data);
    }

    /** A guest (or a known account) joins by number: the account's tenant, signed in, with the conference. */
    private Object[] auth(ApiServer.Request r) {
        Conference c = byNumber(r.get("conNo"));
        if (c == null) {
            return ApiServer.answer(NONEXISTENCE, null);
        }
        if (!c.password.isEmpty() && !md5(c.password).equalsIgnoreCase(r.get("conPassword"))) {
            return ApiServer.answer(PASSWORD_ERROR, null);
        }
        ApiServer.User user = server.find(r.get("userName"));
        if (user == null) {
            user = server.newUser(r.get("displayName"), "");
            if (r.get("userName").contains("@")) {
                user.email = r.get("userName");
            } else {
                user.mobile = r.get("userName");
            }
        }
        if (user.token == null) {
            user.token = UUID.randomUUID().toString().replace("-", "");
            server.tokens.put(user.token, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.addProperty("lastClientId", user.clientId);
        data.add("tenant", server.tenant(user, user));
        data.add("conference", entity(c));
        data.add("license", ApiServer.license());
        return ApiServer.answer(ApiServer.OK, data);
    }

    /** Adds or removes a conference's files (scheduleId is the conference id): its founder's call. */
    private Object[] attachments(ApiServer.Request r, boolean add) {
        Conference c = conferences.get(Long.parseLong(r.get("scheduleId")));
        if (c == null) {
            return ApiServer.answer(NONEXISTENCE, null);
        }
        if (c.founderId != r.caller.id) {
            return ApiServer.answer(NO_PERMISSION, null);
        }
        for (JsonElement sn : array(r.get("attachments"))) {
            c.attachments.remove(sn.getAsString());
            if (add) {
                c.attachments.add(sn.getAsString());
            }
        }
        c.updateTime = System.currentTimeMillis();
        mirror(c);
        return ApiServer.answer(ApiServer.OK, schedule(c));
    }

    /** Its schedule follows the conference: closed once cancelled or ended, holding the conference as it is now. */
    private void mirror(Conference c) {
        JsonObject now = schedule(c);
        c.scheduled.status = now.get("status").getAsInt();
        if (c.scheduled.attachments.size() > 0) {
            c.scheduled.attachments.remove(0);
        }
        c.scheduled.attachments.addAll(now.getAsJsonArray("attachments"));
        server.schedules.touch(c.scheduled);
    }

    Conference byNumber(String conNo) {
        for (Conference c : conferences.values()) {
            if (c.conNo.equals(conNo)) {
                return c;
            }
        }
        return null;
    }

    /** The conference as the app reads it (ConferenceEntity). */
    public JsonObject entity(Conference c) {
        JsonObject json = new JsonObject();
        json.addProperty("conferenceId", c.id);
        json.addProperty("groupId", c.groupId);
        json.addProperty("founderId", c.founderId);
        json.addProperty("cube", c.cube);
        json.addProperty("conNo", c.conNo);
        json.addProperty("face", "");
        json.addProperty("qrCode", c.conNo);
        json.addProperty("url", "");
        json.addProperty("subject", c.subject);
        json.addProperty("needPassword", !c.password.isEmpty());
        json.addProperty("password", c.password);
        JsonObject presenter = new JsonObject();
        presenter.addProperty("id", c.founderId);
        presenter.addProperty("name", server.users.get(c.founderId).name);
        json.add("presenter", presenter);
        json.add("members", members(c));
        json.add("mailMembers", server.gson.toJsonTree(c.mailMembers));
        json.add("mobileMembers", server.gson.toJsonTree(c.mobileMembers));
        json.addProperty("startTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(c.startTime)));
        json.addProperty("startTimestamp", c.startTime);
        json.addProperty("howLong", c.howLong);
        json.addProperty("conState", c.state());
        json.addProperty("createTimestamp", c.createTime);
        json.addProperty("updateTimestamp", (int) (c.updateTime / 1000));
        json.addProperty("open", false);
        JsonArray files = new JsonArray();
        for (String sn : c.attachments) {
            JsonObject file = server.engine != null ? server.engine.http.file(sn) : null;
            if (file == null) {
                file = new JsonObject();
                file.addProperty("sn", sn);
                file.addProperty("name", sn);
            }
            file.addProperty("conferenceId", String.valueOf(c.id));
            files.add(file);
        }
        json.add("attachments", files);
        return json;
    }

    /**
     * The conference as a schedule of its members (Schedule, type 10): the schedule id is the
     * conference id, and its one attachment holds the conference.
     */
    public JsonObject schedule(Conference c) {
        JsonObject json = new JsonObject();
        json.addProperty("scheduleId", c.id);
        json.addProperty("founderId", c.founderId);
        json.addProperty("founderName", server.users.get(c.founderId).name);
        json.addProperty("status", c.state() == 1002 || c.state() == 1010 ? ScheduleRoutes.CLOSED : ScheduleRoutes.OPEN);
        json.addProperty("type", 10);
        json.addProperty("subject", c.subject);
        json.addProperty("startTime", c.startTime);
        json.addProperty("endTime", c.startTime + c.howLong * 60000L);
        json.addProperty("createTime", c.createTime);
        json.addProperty("updateTime", c.updateTime);
        json.add("members", members(c));
        json.add("mailMembers", server.gson.toJsonTree(c.mailMembers));
        json.add("mobileMembers", server.gson.toJsonTree(c.mobileMembers));
        JsonArray attachments = new JsonArray();
        JsonObject attachment = new JsonObject();
        attachment.add("conference", entity(c));
        attachments.add(attachment);
        json.add("attachments", attachments);
        JsonArray statuses = new JsonArray();
        for (long member : c.members) {
            JsonObject status = new JsonObject();
            status.addProperty("tenantId", member);
            status.addProperty("status", member == c.founderId ? 1 : 0);
            status.addProperty("timestamp", c.createTime);
            statuses.add(status);
        }
        json.add("invitationStatuses", statuses);
        return json;
    }

    private JsonArray members(Conference c) {
        JsonArray members = new JsonArray();
        for (long id : c.members) {
            members.add(server.tenant(server.users.get(id), null));
        }
        return members;
    }

    private static String md5(String text) {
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

    private static JsonArray array(String json) {
        return json.isEmpty() ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
    }
}
