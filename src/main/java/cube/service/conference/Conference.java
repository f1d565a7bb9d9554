/*
 * Holds a group's conference attachment: host, founder, timing, presenters, per-member SIP numbers
 * and passwords, and per-member status. It is built either from explicit values, where the founder
 * becomes the first presenter, or from a JSON object. In the JSON case, presenters are read before
 * member statuses, because each inner Status looks up the shared presenters list and bumps the
 * outer online count while it is built. Getters read these collections, and statuses and SIP
 * numbers come back as fresh list copies.
 */
package cube.service.conference;

import cube.core.Logger;
import cube.service.group.GroupAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conference extends GroupAttachment {

    // 附件类型关键字
    public static String key = "conference";

    private final static long serialVersionUID = -2018587700985310880L;

    private String groupId;

    private String id;

    /**
     * 主持人。
     */
    private String host;

    /**
     * 创建者。
     */
    private String founder;

    /**
     * 创建时间。
     */
    private long created;

    /**
     * 有效时限。
     */
    private int expired;

    /**
     * 演讲人列表。
     */
    private ArrayList<String> presenters;

    /**
     * 电话会议号码映射表。
     */
    private ConcurrentHashMap<String, String> sipNumberMap;

    /**
     * 电话会议密码映射表。
     */
    private ConcurrentHashMap<String, String> sipPasswordMap;

    /**
     * 与会者的状态。
     */
    private ConcurrentHashMap<String, Status> memberStatus;

    /**
     * 已经与会人数
     */
    private int online = 0;

    /**
     * Each of id, host and founder must be non-null, since toString is called on each; groupId
     * stays null and the attachment type is not set here.
     */
    public Conference(String id, String host, String founder, long created, int expired) {
        super();
        this.sipNumberMap = new ConcurrentHashMap<>();
        this.sipPasswordMap = new ConcurrentHashMap<>();
        this.presenters = new ArrayList<>(2);
        this.memberStatus = new ConcurrentHashMap<>();
        this.id = id.toString();
        this.host = host.toString();
        this.founder = founder.toString();
        this.created = created;
        this.expired = expired;
        this.presenters.add(founder);
    }

    /**
     * Each field missing from the JSON takes a default: null for strings, and 0 for created and
     * expired. A JSONException is logged and ends parsing at that point, so fields and maps
     * already filled are kept and later ones stay at their defaults.
     */
    public Conference(JSONObject json) {
        super();

        this.setType(Conference.key);

        this.sipNumberMap = new ConcurrentHashMap<>();
        this.sipPasswordMap = new ConcurrentHashMap<>();
        this.presenters = new ArrayList<>(2);
        this.memberStatus = new ConcurrentHashMap<>();

        this.online = 0;

        try {
            this.groupId = json.has("group") ? json.getString("group") : null;
            this.id = json.has("id") ? json.getString("id") : null;
            this.host = json.has("host") ? json.getString("host") : null;
            this.founder = json.has("founder") ? json.getString("founder") : null;
            this.created = json.has("created") ? json.getLong("created") : 0L;
            this.expired = json.has("expired") ? json.getInt("expired") : 0;

            // Presenters must be filled before the status block below, because Status reads them
            // to set isPresenter.
            JSONArray array = json.has("presenters") ? json.getJSONArray("presenters") : new JSONArray();
            for (int i = 0; i < array.length(); ++i) {
                this.presenters.add(array.getString(i));
            }

            // Keys are cube IDs; each value must be a string or getString throws, which ends the
            // parse.
            if (json.has("sipNumber")) {
                JSONObject sipNumberMap = json.getJSONObject("sipNumber");
                Iterator it = sipNumberMap.keys();
                while (it.hasNext()) {
                    Object key = it.next();
                    if(key == null){
                        continue;
                    }
                    String cubeId = key.toString();
                    this.sipNumberMap.put(cubeId, sipNumberMap.getString(cubeId));
                }
            }

            if (json.has("sipPassword")) {
                JSONObject sipPasswordMap = json.getJSONObject("sipPassword");
                Iterator it = sipPasswordMap.keys();
                while (it.hasNext()) {
                    Object key = it.next();
                    if(key == null){
                        continue;
                    }
                    String cubeId = key.toString();
                    this.sipPasswordMap.put(cubeId, sipPasswordMap.getString(cubeId));
                }
            }

            if (json.has("status")) {
                JSONObject status = json.getJSONObject("status");
                Iterator it = status.keys();
                while (it.hasNext()) {
                    Object key = it.next();
                    if(key == null){
                        continue;
                    }
                    String cubeId = key.toString();
                    JSONObject memberJson = status.getJSONObject(cubeId);
                    // Building a Status also raises online by one when its joined flag is true, so
                    // online counts members whose status reports joined; for example, three
                    // entries with two joined give 2.
                    Status s = new Status(cubeId, memberJson);
                    this.memberStatus.put(cubeId, s);
                }
            }
        } catch (JSONException e) {
            Logger.error("fldyconference", "" + e.getMessage());
        }
    }

    public ArrayList<Status> getAllMemberStatuses() {
        // Returns a new list, so changes to it do not touch the map; its order follows the map's
        // iteration and is not fixed.
        return (null != this.memberStatus) ? new ArrayList(this.memberStatus.values()) : new ArrayList<>();
    }

    public long getCreated() {
        return this.created;
    }

    public int getExpired() {
        return this.expired;
    }

    public String getFounder() {
        return this.founder;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getHost() {
        return this.host;
    }

    public String getId() {
        return this.id;
    }

    public Status getMemberStatus(String cubeId) {
        return (null != this.memberStatus) ? this.memberStatus.get(cubeId) : null;
    }

    public int getOnline(){
        return online;
    }

    /**
     * Returns null for an unknown ID; a null ID throws, since ConcurrentHashMap rejects null keys.
     */
    public String getSipNumber(String cubeId) {
        return this.sipNumberMap.get(cubeId);
    }

    public List<String> getSipNumbers() {
        return null != this.sipNumberMap ? new ArrayList(this.sipNumberMap.values())
                : new ArrayList<>();
    }

    public String getSipPassword(String cubeId) {
        return this.sipPasswordMap.get(cubeId);
    }

    /**
     * Locks the presenter list while searching it, so another holder of the same lock cannot
     * change it mid-search.
     */
    public boolean isPresenter(String cubeId) {
        synchronized (this.presenters) {
            return this.presenters.contains(cubeId);
        }
    }

    /**
     * 会议状态。
     */
    public class Status implements Serializable {

        private final static long serialVersionUID = 6242675775720578184L;

        /**
         * 用户 ID。
         */
        public String cubeId = null;

        /**
         * 是否为演讲人。
         */
        public boolean isPresenter = false;

        /**
         * 是否已加入会议。
         */
        public boolean joined = false;

        /**
         * 是否为发言人。
         */
        public boolean isSpeaker = false;

        /**
         * 是否允许发言。
         */
        public boolean canSpeak = true;

        public boolean canHear = true;

        public boolean canWatch = true;

        /**
         * 是否被踢出会议。
         */
        public boolean kicked = false;

        /**
         * 加入会议的时间。
         */
        public long joinTime = 0;

        /**
         * 退出会议的时间。
         */
        public long quitTime = 0;

        protected Status() {
        }

        /**
         * Reads each flag from the JSON, with defaults of false for joined, hasFloor and kicked,
         * true for canSpeak, canHear and canWatch, and 0 for the times; hasFloor fills isSpeaker.
         * As a non-static inner class, it reads the enclosing conference's presenters and updates
         * its online count.
         */
        public Status(String cubeId, JSONObject json) {
            try {
                this.cubeId = cubeId;
                this.isPresenter = presenters.contains(cubeId);
                this.joined = json.has("joined") ? json.getBoolean("joined") : false;
                this.isSpeaker = json.has("hasFloor") ? json.getBoolean("hasFloor") : false;
                this.canSpeak = json.has("canSpeak") ? json.getBoolean("canSpeak") : true;
                this.canHear = json.has("canHear") ? json.getBoolean("canHear") : true;
                this.canWatch = json.has("canWatch") ? json.getBoolean("canWatch") : true;
                this.kicked = json.has("kicked") ? json.getBoolean("kicked") : false;
                this.joinTime = json.has("joinTime") ? json.getLong("joinTime") : 0L;
                this.quitTime = json.has("quitTime") ? json.getLong("quitTime") : 0L;
                // Reached only if every read above succeeded, so a JSONException leaves online
                // unchanged.
                if(joined){
                    online++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
