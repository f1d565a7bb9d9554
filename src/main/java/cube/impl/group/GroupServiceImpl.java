/*
 * Implements the group service on top of the Cell Cloud talk layer, exchanging JSON-carrying
 * action dialects with the cellet named "CubeMaster". Each outgoing request checks the connection,
 * builds a JSON payload, attaches the shared static token and sends it, returning only whether it
 * was sent. Incoming dialogues from that cellet are routed by action name to process methods.
 * These read a "state" code and a "group" object, rebuild a Group through the static resolvers,
 * and notify either every registered GroupListener or the single query or details listener stored
 * by the last matching request. The static resolvers turn server JSON into Conference, member map,
 * Flag and Group objects, yielding null when parsing fails.
 */
package cube.impl.group;

import android.content.Context;

import cube.service.CubeEngine;
import cube.service.conference.Conference;
import cube.service.conference.Conference.Member;
import cube.service.conference.Conference.Member.Flag;
import cube.service.group.Group;
import cube.service.group.GroupDetailsListener;
import cube.service.group.GroupError;
import cube.service.group.GroupListener;
import cube.service.group.GroupQueryListener;
import cube.service.group.GroupService;
import cube.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the TalkService singleton in the constructor and removed in stop(); between
 * those calls every dialogue reaching the singleton passes through dialogue() here.
 */
public class GroupServiceImpl
        implements GroupService, TalkListener {

    /**
     * Only "id" is mandatory; a missing id returns null at once. Every other key is optional and
     * keeps the default declared below. Any exception while reading a present key, such as
     * "expired" holding a non-numeric string, is swallowed and the whole conference becomes null
     * rather than partly filled. Example: {"id":"c1","host":"h"} yields a Conference with id c1,
     * host h, expired 3,600,000, created equal to the current time and null members.
     */
    public static Conference resolveConferenceContext(JSONObject json) {
        try {
            // 会议号
            String id = null;
            // 会议持有者
            String host = null;
            // 会议超期时间
            long expired = 60 * 60 * 1000;
            // 视频尺寸
            String video = null;
            // 创建时间
            long created = System.currentTimeMillis();
            // 演讲者
            String presenter = null;
            // 成员列表
            ConcurrentHashMap<String, Member> members = null;
            // 是否录制
            boolean isRecording = false;
            int rate;
            // 会议室名称
            String name = null;
            // 会议时长
            long runTime = 0;
            // SIP 号码
            String sipNumber = null;
            // 截图
            String captured = null;

            // Without an id the conference cannot be built, so absence is signalled by returning
            // null instead of throwing.
            if(json.has("id"))
                id = json.getString("id");
            else
                return null;
            if(json.has("host"))
                host = json.getString("host");
            if(json.has("expired"))
                expired = json.getLong("expired");
            if(json.has("videoSize"))
                video = json.getString("videoSize");
            if(json.has("created"))
                created = json.getLong("created");
            if(json.has("presenter"))
                presenter = json.getString("presenter");
            // The whole object is passed, not the array, because resolveMembersContext looks up
            // "members" itself; if any entry there fails, it returns null and the conference is
            // built with null members.
            if(json.has("members"))
                members = GroupServiceImpl.resolveMembersContext(json);
            if(json.has("recording"))
                isRecording = json.getBoolean("recording");
            if(json.has("rate"))
                rate = json.getInt("rate");
            if(json.has("name"))
                name = json.getString("name");
            if(json.has("runTime"))
                runTime = json.getLong("runTime");
            if(json.has("sipNum"))
                sipNumber = json.getString("sipNum");
            if(json.has("captured"))
                captured = json.getString("captured");

            // The constructor takes host after expired and video after created, so this order
            // differs from the order the fields were read; the remaining fields are applied
            // through setters and may stay null.
            Conference conf = new Conference(id, expired, host, created, video,
                    presenter, members);
            conf.setRecording(isRecording);
            conf.setRunTime(runTime);
            conf.setName(name);
            conf.setSipNumber(sipNumber);
            conf.setCaptured(captured);
            return conf;
        } catch (Exception e) {
        }
        // Reached only when one of the getters above threw.
        return null;
    }

    /**
     * Every one of the eleven booleans defaults to false when its key is absent, so an empty
     * object gives a Flag with all flags off. A present key whose value cannot be read as a
     * boolean makes the method return null instead.
     */
    private static Flag resolveFlagContext(JSONObject json) {
        Flag flag = null;

        try {
            // 通话状态
            boolean muteDetect = false;
            boolean talking = false;
            boolean endConference = false;
            boolean canHear = false;
            boolean isModerator = false;
            boolean hasVideo = false;
            boolean isGhost = false;
            boolean canSpeak = false;
            boolean hasFloor = false;
            boolean videoBridge = false;
            boolean tvmute = false;

            if(json.has("muteDetect"))
                muteDetect = json.getBoolean("muteDetect");
            if(json.has("talking"))
                talking = json.getBoolean("talking");
            if(json.has("endConference"))
                endConference = json.getBoolean("endConference");
            if(json.has("canHear"))
                canHear = json.getBoolean("canHear");
            if(json.has("isModerator"))
                isModerator = json.getBoolean("isModerator");
            if(json.has("hasVideo"))
                hasVideo = json.getBoolean("hasVideo");
            if(json.has("isGhost"))
                isGhost = json.getBoolean("isGhost");
            if(json.has("canSpeak"))
                canSpeak = json.getBoolean("canSpeak");
            if(json.has("hasFloor"))
                hasFloor = json.getBoolean("hasFloor");
            if(json.has("videoBridge"))
                videoBridge = json.getBoolean("videoBridge");
            if(json.has("tvmute"))
                tvmute = json.getBoolean("tvmute");

            // Argument order here is the Flag constructor's order, not the order the keys were
            // read; adding a field means inserting it at the matching constructor position, not at
            // the end of the reads.
            flag = new Flag(canHear, canSpeak, muteDetect, talking, hasVideo,
                    videoBridge, hasFloor, isModerator, endConference,
                    isGhost, tvmute);
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Requires "name"; without it, or on any exception, the result is null. Absent "masters" or
     * "members" leave those lists null rather than empty, so callers can tell a missing key from
     * an empty array. Example: {"name":"g1","members":["a","b"]} builds Group("g1", "g1", null,
     * now, null, ["a","b"]) through the six-argument constructor.
     */
    public static Group resolveGroupContext(JSONObject json) {
        Group group = null;

        try {
            String name = null;
            String displayName = null;
            String founder = null;
            long created = System.currentTimeMillis();
            List<String> masters = null;
            List<String> members = null;

            // The group name is its identifier in every outgoing request (delete, add, remove,
            // details), so a group without one is rejected.
            if(json.has("name")) {
                name = json.getString("name");
            }
            else {
                return null;
            }

            // When the server sends no display name, the name doubles as it, so displayName is
            // never null in a returned Group.
            if(json.has("displayName")) {
                displayName = json.getString("displayName");
            }
            else {
                displayName = name;
            }

            if(json.has("founder")) {
                founder = json.getString("founder");
            }

            if(json.has("created")) {
                created = json.getLong("created");
            }

            // The list is created only when the key exists, keeping null distinct from an empty
            // array for the Group constructor.
            if(json.has("masters")) {
                masters = new ArrayList<>();
                JSONArray array = json.getJSONArray("masters");
                for(int i = 0; i < array.length(); ++i) {
                    String cubeId = array.getString(i);
                    if(null != cubeId) {
                        masters.add(cubeId);
                    }
                }
            }

            if(json.has("members")) {
                members = new ArrayList<>();
                JSONArray array = json.getJSONArray("members");
                for(int i = 0; i < array.length(); ++i) {
                    String cubeId = array.getString(i);
                    if(null != cubeId) {
                        members.add(cubeId);
                    }
                }
            }

            // A nested conference that fails to parse comes back null, yet the group is still
            // built through the seven-argument constructor with a null conference.
            if(json.has("conference")) {
                Conference conf = GroupServiceImpl.resolveConferenceContext(json.getJSONObject("conference"));
                group = new Group(name, displayName, founder, created, masters, members, conf);
            }
            else {
                group = new Group(name, displayName, founder, created, masters, members);
            }
        } catch (Exception e) {
        }

        // Null when "name" was missing or any getter threw.
        return group;
    }

    /**
     * Reads the "members" array of the given object and keys each Member by its "caller" address.
     * Numeric fields default to -1 and displayName and flag to null when absent. A later entry
     * with the same caller overwrites an earlier one. Because ConcurrentHashMap rejects null keys,
     * an entry without "caller" makes put throw, and like any other failure this discards the
     * whole map, returning null rather than the entries read so far.
     */
    private static ConcurrentHashMap<String, Member> resolveMembersContext(JSONObject json) {
        ConcurrentHashMap<String, Member> members = new ConcurrentHashMap<String, Member>();
        try {
            JSONArray array = json.getJSONArray("members");
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                // Each array element must itself be a JSON object; a string or number here throws
                // and ends the loop.
                JSONObject mJo = array.getJSONObject(i);

                // 主键
                String address = null;
                // 成员序号
                int index = -1;
                // 电话呼叫信息
                int joinTime = -1;
                int lastTalking = -1;
                String displayName = null;
                Flag flag = null;

                // 呼叫账号
                if(mJo.has("caller"))
                    address = mJo.getString("caller");
                // 成员序号
                if(mJo.has("id"))
                    index = mJo.getInt("id");
                // 电话呼叫信息
                if(mJo.has("joinTime"))
                    joinTime = mJo.getInt("joinTime");
                if(mJo.has("lastTalking"))
                    lastTalking = mJo.getInt("lastTalking");
                // 成员显示昵称
                if(mJo.has("displayName"))
                    displayName = mJo.getString("displayName");
                // 通话状态
                if(mJo.has("flag")) {
                    // A "flag" value that is not an object throws here; a readable object whose
                    // values fail conversion instead yields a null flag from resolveFlagContext.
                    JSONObject flagJo = mJo.getJSONObject("flag");
                    flag = GroupServiceImpl.resolveFlagContext(flagJo);
                }

                // Member takes index first and address second, the reverse of the order the keys
                // were read.
                Member member = new Member(index, address, displayName, joinTime, lastTalking, flag);
                // Keyed by caller address, so the map holds one member per distinct address and
                // its size can be smaller than the array length.
                members.put(address, member);
            }
        } catch (Exception e) {
            // A failure anywhere in the array replaces the partially filled map with null.
            members = null;
        }

        return members;
    }

    /**
     * Static, so it is shared by every instance; each constructor call with a non-null token
     * overwrites it for all of them, and every outgoing dialect carries whatever value it holds
     * when sent.
     */
    private static String TOKEN = "YOUR_TOKEN";
    /**
     * Plain ArrayList: listeners are notified in registration order, the same listener may be
     * added twice and then receives each callback twice, and adding or removing a listener from
     * inside a callback would throw ConcurrentModificationException during the for-each
     * notification loops.
     */
    private List<GroupListener> groupListeners = new ArrayList<>();
    /**
     * Holds one listener only; each queryGroups call replaces it, and it is not cleared after a
     * reply, so a later reply also reaches it.
     */
    private GroupQueryListener groupQueryListener = null;
    /**
     * Same single-slot behaviour as groupQueryListener, replaced by each queryGroupDetails call.
     */
    private GroupDetailsListener groupDetailsListener = null;


    /**
     * The hasListener check keeps a repeated registration of this instance from adding a second
     * entry, so each dialogue is delivered once. A null token leaves the shared TOKEN unchanged.
     */
    public GroupServiceImpl(Context context, String token) {
        if (!TalkService.getInstance().hasListener(this)) {
            TalkService.getInstance().addListener(this);
        }

        if (null != token) {
            TOKEN = token;
        }
    }

    /**
     * Connection events are ignored; each request method instead checks isCalled before sending.
     */
    @Override
    public void contacted(String identifier, String tag) {

    }

    @Override
    public void quitted(String identifier, String tag) {

    }

    /**
     * Only dialogues from "CubeMaster" that carry an ActionDialect are handled; anything else
     * returns silently. Both the plain actions, which the server may push, and the "-ack" replies
     * to requests sent from here lead to the same listener callbacks, so listeners cannot tell
     * which side started the change. The checks are separate ifs, but since the action strings are
     * all distinct at most one handler runs per dialogue.
     */
    @Override
    public void dialogue(String identifier, Primitive primitive) {
        if (!identifier.equals("CubeMaster")) {
            // 如果非来自服务节点的消息不处理
            return;
        }

        if (primitive.isDialectal()) {
            Dialect dialect = primitive.getDialect();
            if (dialect instanceof ActionDialect) {
                ActionDialect actionDialect = (ActionDialect) dialect;
                String action = actionDialect.getAction();
                if (action.equals("create-group")) {
                    this.processCreateGroup(actionDialect);
                }
                if (action.equals("delete-group")) {
                    this.processDeleteGroup(actionDialect);
                }
                if (action.equals("add-member")) {
                    this.processAddMember(actionDialect);
                }
                if (action.equals("remove-member")) {
                    this.processRemoveMember(actionDialect);
                }
                if (action.equals("apply-conference")) {
                }
                if (action.equals("create-group-ack")) {
                    this.processCreateGroupAck(actionDialect);
                }
                if (action.equals("delete-group-ack")) {
                    this.processDeleteGroupAck(actionDialect);
                }
                if (action.equals("add-member-ack")) {
                    this.processAddMemberAck(actionDialect);
                }
                if (action.equals("remove-member-ack")) {
                    this.processRemoveMemberAck(actionDialect);
                }
                if (action.equals("query-groups-ack")) {
                    this.processQueryGroupsAck(actionDialect);
                }
                if (action.equals("get-group-ack")) {
                    this.processGroupDetailsAck(actionDialect);
                }
            }
        }
    }

    @Override
    public void failed(String identifier, TalkServiceFailure failure) {
        if (!failure.getSourceCelletIdentifierList().contains("CubeMaster")) {
            // 如果非服务节点受到的错误不处理
            return;
        }
    }

    /**
     * Returns false without sending when the talk service is not connected to "CubeMaster"; true
     * means only that the request was sent, with the outcome arriving later as onGroupCreated or
     * onGroupError. A null members list throws NullPointerException out of this method, since only
     * JSONException is caught.
     */
    @Override
    public boolean createGroup(String displayName, List<String> members) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();
        JSONArray membersJa = new JSONArray();
        try {
            // The current session's own cube id always goes first, so the creator is a member; it
            // is not removed from the caller's list, so passing it again sends it twice.
            membersJa.put(CubeEngine.getInstance().getSession().getCubeId());
            for (int i = 0; i < members.size(); ++i) {
                // Null and blank entries are skipped. Example: members ["b", " ", null] become the
                // array [selfId, "b"].
                if (null != members.get(i) && !"".equals(members.get(i).trim())) {
                    membersJa.put(members.get(i));
                }
            }

            groupJo.put("displayName", displayName);
            if (membersJa.length() > 0) {
                groupJo.put("members", membersJa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("create-group");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Same as the two-argument form plus a masters array. The name argument is sent under the
     * "displayName" key, as in the other create variants, and the creator's id is added to members
     * but not to masters. A null masters list throws NullPointerException.
     */
    @Override
    public boolean createGroup(String name, List<String> members, List<String> masters) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();
        JSONArray membersJa = new JSONArray();
        JSONArray mastersJa = new JSONArray();

        try {
            membersJa.put(CubeEngine.getInstance().getSession().getCubeId());
            for (int i = 0; i < members.size(); ++i) {
                if (null != members.get(i) && !"".equals(members.get(i).trim())) {
                    membersJa.put(members.get(i));
                }
            }

            // Same null and blank filtering as members; when nothing survives, the "masters" key
            // is omitted rather than sent empty.
            for (int i = 0; i < masters.size(); ++i) {
                if (null != masters.get(i) && !"".equals(masters.get(i).trim())) {
                    mastersJa.put(masters.get(i));
                }
            }

            groupJo.put("displayName", name);
            if (membersJa.length() > 0) {
                groupJo.put("members", membersJa);
            }

            if (mastersJa.length() > 0) {
                groupJo.put("masters", mastersJa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("create-group");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Identical payload to the two-argument form, with customId sent as a separate dialect
     * parameter beside the group JSON rather than inside it.
     */
    @Override
    public boolean createGroup(String customId, String displayName, List<String> members) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();
        JSONArray membersJa = new JSONArray();

        try {
            membersJa.put(CubeEngine.getInstance().getSession().getCubeId());
            for (int i = 0; i < members.size(); ++i) {
                if (null != members.get(i) && !"".equals(members.get(i).trim())) {
                    membersJa.put(members.get(i));
                }
            }

            groupJo.put("displayName", displayName);
            if (membersJa.length() > 0) {
                groupJo.put("members", membersJa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("create-group");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("customId", customId);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Combines the masters handling of the three-argument form with the separate customId
     * parameter.
     */
    @Override
    public boolean createGroup(String customId, String name, List<String> members, List<String> masters) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();
        JSONArray membersJa = new JSONArray();
        JSONArray mastersJa = new JSONArray();

        try {
            membersJa.put(CubeEngine.getInstance().getSession().getCubeId());
            for (int i = 0; i < members.size(); ++i) {
                if (null != members.get(i) && !"".equals(members.get(i).trim())) {
                    membersJa.put(members.get(i));
                }
            }

            for (int i = 0; i < masters.size(); ++i) {
                if (null != masters.get(i) && !"".equals(masters.get(i).trim())) {
                    mastersJa.put(masters.get(i));
                }
            }

            groupJo.put("displayName", name);
            if (membersJa.length() > 0) {
                groupJo.put("members", membersJa);
            }

            if (mastersJa.length() > 0) {
                groupJo.put("masters", mastersJa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("create-group");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("customId", customId);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * The group is identified here by its "name" key; the outcome arrives as onGroupDeleted or
     * onGroupError through the delete-group replies.
     */
    @Override
    public boolean deleteGroup(String name) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();

        try {
            groupJo.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("delete-group");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Unlike creation, the own cube id is not added. When every entry is null or blank, the
     * "members" key is omitted but the request is still sent and the method still returns true.
     */
    @Override
    public boolean addMembers(String name, List<String> members) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();
        JSONArray membersJa = new JSONArray();
        try {
            for (int i = 0; i < members.size(); ++i) {
                if (null != members.get(i) && !"".equals(members.get(i).trim())) {
                    membersJa.put(members.get(i));
                }
            }

            groupJo.put("name", name);
            if (membersJa.length() > 0) {
                groupJo.put("members", membersJa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("add-member");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Mirrors addMembers with the "remove-member" action; the reply's "removedMembers" array
     * becomes the delta passed to onMemberRemoved.
     */
    @Override
    public boolean removeMembers(String name, List<String> members) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        JSONObject groupJo = new JSONObject();
        JSONArray membersJa = new JSONArray();
        try {
            for (int i = 0; i < members.size(); ++i) {
                if (null != members.get(i) && !"".equals(members.get(i).trim())) {
                    membersJa.put(members.get(i));
                }
            }

            groupJo.put("name", name);
            if (membersJa.length() > 0) {
                groupJo.put("members", membersJa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("remove-member");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("group", groupJo);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Takes effect for the next dialogue processed; duplicates are not checked.
     */
    @Override
    public void addGroupListener(GroupListener listener) {
        this.groupListeners.add(listener);
    }


    /**
     * Removes the first matching entry only, so a listener added twice stays registered once.
     */
    @Override
    public void removeGroupListener(GroupListener listener) {
        this.groupListeners.remove(listener);
    }

    /**
     * The listener is stored before sending so the reply handled by processQueryGroupsAck can
     * reach it; a second call before the first reply arrives redirects both replies to the newer
     * listener. The query is scoped by the session's own cube id sent as "name".
     */
    @Override
    public boolean queryGroups(GroupQueryListener listener) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        this.groupQueryListener = listener;

        // 节点名称
        String name = CubeEngine.getInstance().getSession().getCubeId();

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("query-groups");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("name", name);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * Unlike the other requests, the group name is sent as a plain string parameter "group" rather
     * than a JSON object, and the failure branch of processGroupDetailsAck reads it back the same
     * way.
     */
    @Override
    public boolean queryGroupDetails(String name, GroupDetailsListener listener) {
        if (!TalkService.getInstance().isCalled("CubeMaster")) {
            return false;
        }

        this.groupDetailsListener = listener;

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("get-group");
        dialect.appendParam("token", TOKEN);
        dialect.appendParam("group", name);
        TalkService.getInstance().talk("CubeMaster", dialect);

        return true;
    }

    /**
     * The group is parsed before the state code is checked, so error callbacks also receive it,
     * possibly null if the server's group object lacked a name. The members list is rebuilt
     * straight from the JSON and is passed as an empty list, never null, when the key is absent. A
     * JSONException, for example a missing "code" or "desc", is only logged and no listener is
     * notified.
     */
    private void processCreateGroup(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);
            // 成员列表
            List<String> members = new ArrayList<>();

            int code = stateJo.getInt("code");
            // 200 is the only code treated as success; every other value, including other 2xx
            // codes, goes to onGroupError with the server's "desc" text.
            if (code == 200) {
                // 成功
                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int i = 0; i < membersJa.length(); ++i) {
                        members.add(membersJa.getString(i));
                    }
                }

                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupCreated(group, members);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                // The size check only skips an empty loop; iteration itself would do nothing on an
                // empty list.
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Server-pushed deletion: success calls onGroupDeleted with the parsed group, any other code
     * calls onGroupError; the group may be null if the JSON has no name.
     */
    private void processDeleteGroup(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupDeleted(group);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Passes two lists to listeners: "members" is the group's full membership after the change and
     * "addedMembers" only the ids added. Either list is empty when its key is absent.
     */
    private void processAddMember(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);
            // 成员列表
            List<String> members = new ArrayList<>();
            List<String> addedMembers = new ArrayList<>();

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int i = 0; i < membersJa.length(); ++i) {
                        members.add(membersJa.getString(i));
                    }
                }
                if (groupJo.has("addedMembers")) {
                    JSONArray addedMembersJa = groupJo.getJSONArray("addedMembers");
                    for (int i = 0; i < addedMembersJa.length(); ++i) {
                        addedMembers.add(addedMembersJa.getString(i));
                    }
                }

                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onMemberAdded(group, members, addedMembers);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Same shape as processAddMember, with "removedMembers" as the delta and onMemberRemoved as
     * the success callback.
     */
    private void processRemoveMember(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);
            // 成员列表
            List<String> members = new ArrayList<>();
            List<String> removedMembers = new ArrayList<>();

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int i = 0; i < membersJa.length(); ++i) {
                        members.add(membersJa.getString(i));
                    }
                }
                if (groupJo.has("removedMembers")) {
                    JSONArray removedMembersJa = groupJo.getJSONArray("removedMembers");
                    for (int i = 0; i < removedMembersJa.length(); ++i) {
                        removedMembers.add(removedMembersJa.getString(i));
                    }
                }

                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onMemberRemoved(group, members, removedMembers);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Reply to this client's own create-group request; apart from the notify comment it matches
     * processCreateGroup step for step, so listeners get onGroupCreated either way.
     */
    private void processCreateGroupAck(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);
            // 成员列表
            List<String> members = new ArrayList<>();

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int i = 0; i < membersJa.length(); ++i) {
                        members.add(membersJa.getString(i));
                    }
                }

                // 通知监听器
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupCreated(group, members);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Reply to deleteGroup, handled exactly like the pushed delete-group action.
     */
    private void processDeleteGroupAck(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupDeleted(group);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Reply to removeMembers, handled exactly like the pushed remove-member action.
     */
    private void processRemoveMemberAck(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);
            // 成员列表
            List<String> members = new ArrayList<>();
            List<String> removedMembers = new ArrayList<>();

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int i = 0; i < membersJa.length(); ++i) {
                        members.add(membersJa.getString(i));
                    }
                }
                if (groupJo.has("removedMembers")) {
                    JSONArray removedMembersJa = groupJo.getJSONArray("removedMembers");
                    for (int i = 0; i < removedMembersJa.length(); ++i) {
                        removedMembers.add(removedMembersJa.getString(i));
                    }
                }

                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onMemberRemoved(group, members, removedMembers);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Reply to addMembers, handled exactly like the pushed add-member action.
     */
    private void processAddMemberAck(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // 读取组信息
            JSONObject groupJo = dialect.getParamAsJSON("group");
            Group group = GroupServiceImpl.resolveGroupContext(groupJo);
            // 成员列表
            List<String> members = new ArrayList<>();
            List<String> addedMembers = new ArrayList<>();

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int i = 0; i < membersJa.length(); ++i) {
                        members.add(membersJa.getString(i));
                    }
                }
                if (groupJo.has("addedMembers")) {
                    JSONArray addedMembersJa = groupJo.getJSONArray("addedMembers");
                    for (int i = 0; i < addedMembersJa.length(); ++i) {
                        addedMembers.add(addedMembersJa.getString(i));
                    }
                }

                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onMemberAdded(group, members, addedMembers);
                    }
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));
                if (this.groupListeners.size() > 0) {
                    for (GroupListener l : this.groupListeners) {
                        l.onGroupError(group, error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Builds a map from each parsed Group to its member ids and hands it to the single query
     * listener. The loop bound is the server's "size" field, not the array length: a size larger
     * than the list makes getJSONObject throw, the exception is only logged and the listener gets
     * no call, while a smaller size ignores the trailing entries. On any non-200 code the listener
     * receives the empty map, so failure looks the same as having no groups.
     */
    private void processQueryGroupsAck(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");
            // Created before the code check so the failure branch can pass the same, still empty,
            // map.
            Map<Group, List<String>> map = new HashMap<Group, List<String>>();

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                JSONObject groupListJo = dialect.getParamAsJSON("groups");
                int size = groupListJo.getInt("size");
                JSONArray groupListJa = groupListJo.getJSONArray("list");

                for (int i = 0; i < size; ++i) {
                    JSONObject groupJo = groupListJa.getJSONObject(i);
                    // An entry without "name" yields a null key; HashMap accepts it, so several
                    // such entries collapse into one entry holding the last one's members.
                    Group group = GroupServiceImpl.resolveGroupContext(groupJo);
                    List<String> members = new ArrayList<String>();

                    if (groupJo.has("members")) {
                        JSONArray membersJa = groupJo.getJSONArray("members");
                        for (int j = 0; j < membersJa.length(); ++j) {
                            members.add(membersJa.getString(j));
                        }
                    }

                    // Later groups that are equal under Group's equals replace earlier ones, so
                    // the map can end up with fewer entries than size.
                    map.put(group, members);
                }

                if (null != this.groupQueryListener) {
                    this.groupQueryListener.onQueryGroups(map);
                }
            } else {
                // 失败
                if (null != this.groupQueryListener) {
                    this.groupQueryListener.onQueryGroups(map);
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * On a 200 code the parsed group and its member ids go to the details listener stored by
     * queryGroupDetails; the group itself may be null if its JSON lacked "name". On any other code
     * the details listener receives no callback.
     */
    private void processGroupDetailsAck(ActionDialect dialect) {
        try {
            // 读取状态
            JSONObject stateJo = dialect.getParamAsJSON("state");

            int code = stateJo.getInt("code");
            if (code == 200) {
                // 成功
                JSONObject groupJo = dialect.getParamAsJSON("group");
                Log.i("fldy", "==>processGroupDetailsAck:" + groupJo);
                Group group = GroupServiceImpl.resolveGroupContext(groupJo);
                List<String> members = new ArrayList<String>();

                if (groupJo.has("members")) {
                    JSONArray membersJa = groupJo.getJSONArray("members");
                    for (int j = 0; j < membersJa.length(); ++j) {
                        members.add(membersJa.getString(j));
                    }
                }

                if (null != this.groupDetailsListener) {
                    this.groupDetailsListener.onGroupDetails(group, members);
                }
            } else {
                // 失败
                GroupError error = new GroupError(code, stateJo.getString("desc"));

                String groupName = dialect.getParamAsString("group");
                Group group = new Group(groupName, null);
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * After this call the singleton stops delivering dialogues here, so no listener registered on
     * this object is notified again; the listener list itself is left untouched.
     */
    public void stop() {
        TalkService.getInstance().removeListener(this);
    }
}
