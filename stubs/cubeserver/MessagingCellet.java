// The CubeMessaging cellet of the talk server's replacement (CubeTalkServer), written for this
// project: in memory. It stores each pushed message with its serial and times, keeps what waits
// for each user until that user pulls it, and acts on the stored messages for accept, recall,
// delete, receipt, forward, history and search-msg, pushing notify, recall and receipt to the
// other side, and tells a user who logs in of what waited. A group's members are the users the
// cellet has seen send to that group, or what the REST side tells it of them (groupChanged); a group
// message carries its group as an object, its id and its display name (groupNames, else the id).
// A message to a conference's "c" id reaches the members who joined it (CallCellet).
// It also lends its messages to the HTTP side (CubeHttpServer.Messages): an uploaded file sets
// its message's url, and a file shared from the cloud disk becomes a message.
package cubeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagingCellet implements CubeHttpServer.Messages {

    private static final String CELLET = "CubeMessaging";

    /** The stored messages by serial, in the order they came. */
    public final Map<Long, JSONObject> messages = new LinkedHashMap<>();
    /** The members of each group id, as far as the cellet knows them. */
    public final Map<String, Set<String>> groups = new LinkedHashMap<>();
    /** The display name of each group id, as far as the cellet is told it. */
    public final Map<String, String> groupNames = new LinkedHashMap<>();
    /** Per user, the serials that wait for that user's pull. */
    private final Map<String, Set<Long>> waiting = new LinkedHashMap<>();
    /** Per serial, the users who deleted the message for themselves. */
    private final Map<Long, Set<String>> deleted = new LinkedHashMap<>();
    private final CubeTalkServer talk;
    private long lastSerial;

    public MessagingCellet(CubeTalkServer talk) {
        this.talk = talk;
        talk.http.messages = this;
        // A user who logs in is told of what waited for them meanwhile.
        CubeTalkServer.Action login = talk.actions.get("CubeSignaling/login");
        talk.on("CubeSignaling", "login", (peer, p) -> {
            login.handle(peer, p);
            if (waiting.containsKey(peer.cube)) {
                peer.send(CELLET, "notify", new JSONObject().put("data", new JSONObject()));
            }
        });
        talk.on(CELLET, "push", (peer, p) -> {
            JSONObject message = store(p.getJSONObject("data"), peer.cube);
            peer.send(CELLET, "push-ack", CubeTalkServer.state(200).put("data", message));
            deliver(message);
        });
        talk.on(CELLET, "pull", (peer, p) -> {
            JSONArray found = new JSONArray();
            Set<Long> serials = waiting.remove(peer.cube);
            for (Long sn : serials != null ? serials : new HashSet<Long>()) {
                JSONObject message = messages.get(sn);
                if (message == null || !ready(message)) {
                    waitFor(peer.cube, sn);
                } else if (!deletedBy(sn, peer.cube)) {
                    if (message.getJSONObject("time").optLong("receive", -1) <= 0) {
                        message.getJSONObject("time").put("receive", System.currentTimeMillis());
                    }
                    found.put(message);
                }
            }
            peer.send(CELLET, "pull-ack", CubeTalkServer.state(200)
                    .put("data", new JSONObject().put("messages", found).put("remaining", 0)));
        });
        talk.on(CELLET, "accept", (peer, p) -> {
            JSONObject message = visible(p.getJSONObject("message").optLong("sn"), peer.cube);
            JSONObject ack = CubeTalkServer.state(message != null ? 200 : 404).put("version", "1");
            peer.send(CELLET, "accept-ack", message != null ? ack.put("message", message) : ack);
        });
        talk.on(CELLET, "recall", (peer, p) -> {
            JSONObject message = messages.get(p.getJSONObject("data").optLong("sn"));
            if (message == null || !message.getJSONObject("from").getString("name").equals(peer.cube)) {
                peer.send(CELLET, "recall-ack", CubeTalkServer.state(message == null ? 404 : 403));
                return;
            }
            long now = System.currentTimeMillis();
            message.getJSONObject("time").put("recall", now);
            message.put("recall", now);
            peer.send(CELLET, "recall-ack", CubeTalkServer.state(200).put("data", new JSONObject().put("message", message)));
            for (String receiver : receivers(message)) {
                Set<Long> serials = waiting.get(receiver);
                if (serials != null && serials.remove(message.getLong("sn"))) {
                    continue;
                }
                talk.push(receiver, CELLET, "recall", new JSONObject().put("data", message));
            }
        });
        talk.on(CELLET, "delete", (peer, p) -> {
            long sn = p.getJSONObject("data").optLong("sn");
            boolean found = visible(sn, peer.cube) != null;
            if (found) {
                deleted.computeIfAbsent(sn, k -> new HashSet<>()).add(peer.cube);
            }
            peer.send(CELLET, "delete-ack", CubeTalkServer.state(found ? 200 : 404).put("data", new JSONObject().put("sn", sn)));
        });
        talk.on(CELLET, "receipt", (peer, p) -> {
            JSONObject message = visible(p.getJSONObject("data").optLong("sn"), peer.cube);
            if (message == null || message.getJSONObject("from").getString("name").equals(peer.cube)) {
                peer.send(CELLET, "receipt-ack", CubeTalkServer.state(message == null ? 404 : 403));
                return;
            }
            long now = System.currentTimeMillis();
            message.put("receipted", true).put("receiptTimestamp", now);
            JSONObject receipt = new JSONObject().put("sn", message.getLong("sn")).put("receiptTimestamp", now);
            peer.send(CELLET, "receipt-ack", CubeTalkServer.state(200).put("data", new JSONObject().put("message", receipt)));
            talk.push(message.getJSONObject("from").getString("name"), CELLET, "receipt", new JSONObject().put("data", receipt));
        });
        talk.on(CELLET, "forward", (peer, p) -> {
            JSONObject data = p.getJSONObject("data");
            JSONObject source = visible(data.optLong("sn"), peer.cube);
            if (source == null) {
                peer.send(CELLET, "forward-ack", CubeTalkServer.state(404));
                return;
            }
            JSONArray names = data.optJSONArray("receivers") != null ? data.getJSONArray("receivers") : new JSONArray();
            JSONArray copies = new JSONArray();
            for (int i = 0; i < names.length() && i < 10; i++) {
                JSONObject copy = new JSONObject(source.toString());
                for (String key : new String[]{"sn", "group", "recall", "receipted", "receiptTimestamp"}) {
                    copy.remove(key);
                }
                String to = names.getString(i);
                copy.put("from", new JSONObject().put("name", peer.cube)).put("to", new JSONObject().put("name", to));
                if (to.startsWith("g")) {
                    copy.put("group", to);
                }
                copy.put("time", new JSONObject().put("send", data.optLong("sendTimestamp")));
                JSONObject stored = store(copy, peer.cube);
                copies.put(stored);
                deliver(stored);
            }
            peer.send(CELLET, "forward-ack", CubeTalkServer.state(200)
                    .put("data", new JSONObject().put("source", source).put("messages", copies)));
        });
        talk.on(CELLET, "history", (peer, p) -> {
            JSONObject data = p.getJSONObject("data");
            String conversation = data.optString("conversation", peer.cube);
            long before = data.optLong("timestamp");
            int max = Math.max(1, Math.min(20, data.optInt("max", 20)));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject message : messages.values()) {
                long sn = message.getLong("sn"), sent = message.getJSONObject("time").optLong("send");
                if (visible(sn, peer.cube) != null && (before <= 0 || sent < before)
                        && (conversation.equals(peer.cube) || conversation.equals(chat(message, peer.cube)))) {
                    found.add(message);
                }
            }
            found.sort((a, b) -> Long.compare(a.optJSONObject("time").optLong("send"), b.optJSONObject("time").optLong("send")));
            JSONArray page = new JSONArray();
            for (JSONObject message : found.subList(Math.max(0, found.size() - max), found.size())) {
                page.put(message);
            }
            peer.send(CELLET, "history-ack", CubeTalkServer.state(200).put("data", new JSONObject()
                    .put("conversation", conversation).put("timestamp", before).put("max", max).put("messages", page)));
        });
        talk.on(CELLET, "search-msg", (peer, p) -> {
            JSONObject message = visible(p.getJSONObject("data").optLong("sn"), peer.cube);
            JSONObject ack = CubeTalkServer.state(message != null ? 200 : 404);
            peer.send(CELLET, "search-msg-ack", message != null ? ack.put("data", message) : ack);
        });
    }

    /**
     * Keeps a message from the sender: its serial (a new one when it has none or another sender's
     * message has it; the sender's own resend keeps it) and its times.
     */
    private JSONObject store(JSONObject data, String sender) throws JSONException {
        JSONObject message = new JSONObject(data.toString());
        long sn = message.optLong("sn");
        JSONObject earlier = messages.get(sn);
        if (sn <= 0 || (earlier != null && !earlier.getJSONObject("from").getString("name").equals(sender))) {
            sn = Math.max(lastSerial + 1, System.currentTimeMillis() * 1000);
            while (messages.containsKey(sn)) {
                sn++;
            }
            lastSerial = sn;
        }
        long now = System.currentTimeMillis();
        JSONObject time = message.optJSONObject("time") != null ? message.getJSONObject("time") : new JSONObject();
        if (time.optLong("send") <= 0) {
            time.put("send", now);
        }
        time.put("timestamp", now).put("receive", -1);
        JSONObject from = message.optJSONObject("from") != null ? message.getJSONObject("from") : new JSONObject();
        if (!from.has("name") && sender != null) {
            from.put("name", sender);
        }
        message.put("sn", sn).put("time", time).put("from", from);
        String group = group(message);
        if (group != null) {
            message.put("group", new JSONObject().put("name", group).put("displayName", groupNames.getOrDefault(group, group)));
            message.put("to", new JSONObject().put("name", group));
            groups.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(from.getString("name"));
        }
        messages.put(sn, message);
        return message;
    }

    /** Leaves the message for each receiver and notifies those logged in, once its file is there. */
    private void deliver(JSONObject message) throws JSONException {
        long sn = message.getLong("sn");
        for (String receiver : receivers(message)) {
            waitFor(receiver, sn);
            if (ready(message)) {
                talk.push(receiver, CELLET, "notify", new JSONObject().put("data", new JSONObject().put("sn", sn)));
            }
        }
    }

    private void waitFor(String cube, long sn) {
        waiting.computeIfAbsent(cube, k -> new LinkedHashSet<>()).add(sn);
    }

    /** The group id of a message, or null: its "group", or a receiver whose id starts with "g". */
    private static String group(JSONObject message) throws JSONException {
        if (message.optJSONObject("group") != null) {
            return message.getJSONObject("group").getString("name");
        }
        String group = message.optString("group", "");
        if (!group.isEmpty() && !"null".equals(group)) {
            return group;
        }
        String to = message.optJSONObject("to") != null ? message.getJSONObject("to").optString("name") : "";
        return to.startsWith("g") ? to : null;
    }

    /** A group that the REST side made or changed: its members' cube ids and its name; null members once it is gone. */
    public void groupChanged(String group, String name, Set<String> members) {
        synchronized (talk) {
            if (members == null) {
                groups.remove(group);
                groupNames.remove(group);
            } else {
                groups.put(group, members);
                groupNames.put(group, name);
            }
        }
    }

    /** Who hears the message: the receiver, each joined member of its conference, or each known member of its group, but the sender. */
    private List<String> receivers(JSONObject message) throws JSONException {
        String sender = message.getJSONObject("from").getString("name");
        String group = group(message);
        List<String> found = new ArrayList<>();
        CallCellet.Conference conference = talk.calls.conferences.get(group != null ? group : message.getJSONObject("to").getString("name"));
        if (group == null && conference == null) {
            found.add(message.getJSONObject("to").getString("name"));
        } else {
            for (String member : conference != null ? conference.joined() : groups.get(group)) {
                if (!member.equals(sender)) {
                    found.add(member);
                }
            }
        }
        return found;
    }

    /** The chat a message belongs to for the user: its group, or the other party. */
    private static String chat(JSONObject message, String cube) throws JSONException {
        String group = group(message);
        if (group != null) {
            return group;
        }
        String from = message.getJSONObject("from").getString("name");
        return from.equals(cube) ? message.getJSONObject("to").getString("name") : from;
    }

    /** The stored message if the user sent it or is one of its receivers and has not deleted it. */
    private JSONObject visible(long sn, String cube) throws JSONException {
        JSONObject message = messages.get(sn);
        if (message == null || deletedBy(sn, cube)) {
            return null;
        }
        String group = group(message);
        boolean party = message.getJSONObject("from").getString("name").equals(cube)
                || (group == null ? message.getJSONObject("to").getString("name").equals(cube) : groups.get(group).contains(cube));
        return party ? message : null;
    }

    private boolean deletedBy(long sn, String cube) {
        return deleted.containsKey(sn) && deleted.get(sn).contains(cube);
    }

    /** A file message is ready for its receivers once its file has been uploaded. */
    private static boolean ready(JSONObject message) {
        JSONObject file = message.optJSONObject("file");
        return file == null || file.has("url");
    }

    @Override
    public String find(long sn) {
        synchronized (talk) {
            JSONObject message = messages.get(sn);
            return message == null ? null : message.toString();
        }
    }

    @Override
    public void uploaded(String sender, String receiver, String name, String url) {
        synchronized (talk) {
            try {
                JSONObject found = null;
                for (JSONObject message : messages.values()) {
                    JSONObject file = message.optJSONObject("file");
                    if (file != null && !file.has("url") && name.equals(file.optString("name"))
                            && sender.equals(message.getJSONObject("from").getString("name"))
                            && receiver.equals(message.getJSONObject("to").getString("name"))) {
                        found = message;
                    }
                }
                if (found != null) {
                    found.getJSONObject("file").put("url", url);
                    String type = found.optString("type");
                    if (type.equals("image") || type.equals("video")) {
                        found.getJSONObject("file").put("thumb", url);
                    }
                    deliver(found);
                }
            } catch (JSONException e) {
                System.out.println("[cubeserver] upload of a message file: " + e);
            }
        }
    }

    @Override
    public void send(String message) {
        synchronized (talk) {
            try {
                JSONObject data = new JSONObject(message);
                deliver(store(data, data.getJSONObject("from").getString("name")));
            } catch (JSONException e) {
                System.out.println("[cubeserver] shared file message: " + e);
            }
        }
    }
}
