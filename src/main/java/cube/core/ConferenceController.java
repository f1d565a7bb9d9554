/*
 * Sends conference requests to two server cellets over the talk service and turns their replies
 * into listener callbacks. Apply and close go to CubeMaster; queries and per-member commands
 * (join, quit, mute, presenter, kick and so on) go to CubeSignaling. Each send method returns only
 * whether the talk service accepted the request. Replies reach dialogue once registerTalkListener
 * has been called. dialogue routes them by cellet and action name to handlers that parse the JSON
 * and post callbacks to the main thread for each registered ConferenceListener, or answer the
 * single QueryConferenceListener directly. A kick that names the local member, and a successful
 * close, also end the current call after a two-second pause.
 */
package cube.core;

import android.content.Context;
import android.os.SystemClock;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.conference.Conference;
import cube.service.conference.ConferenceListener;
import cube.service.conference.ConferenceService;
import cube.service.conference.ControlAction;
import cube.service.conference.QueryConferenceListener;
import cube.service.group.Group;

import java.util.ArrayList;
import java.util.List;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceController implements TalkListener, ConferenceService {
    private static final String TAG = "fldyconference";
    /**
     * Registered conference listeners. Callbacks are posted to the main thread and read this list
     * only when they run, so they see any addition, removal or clearing made after posting.
     */
    private List<ConferenceListener> listeners;
    /**
     * Only one query listener is held. Each queryConference call replaces it, and
     * processQueryConferenceAck answers whichever listener is current when the reply arrives.
     */
    private QueryConferenceListener queryListener;
    /**
     * Sent as the "token" parameter of the query, apply and close requests; the per-member
     * "conference" requests do not carry it.
     */
    private static String TOKEN = "YOUR_TOKEN";

    /**
     * Values of the "cmd" field in conference requests and acks; processConferenceAck compares
     * against JOIN to decide whether a failed ack ends the call.
     */
    public static final String GET = "get";
    public static final String FLOOR = "floor";
    public static final String DEAF = "deaf";
    public static final String MUTE = "mute";
    public static final String VMUTE = "vmute";
    public static final String JOIN = "join";
    public static final String QUIT = "quit";
    public static final String KICK = "kick";
    public static final String PRESENTER = "presenter";
    /**
     * Prefix for captured camera image URLs, built from the configured server host on port 8080
     * until applyConfig replaces it; the peer id is appended straight after it.
     */
    private String baseUrl = "http://" + CubeSettings.getServerHost() + ":8080/whiteboard/shared/";
    private Context context = null;

    public ConferenceController(Context context){
        listeners = new ArrayList<>();
        this.context = context;
    }

    /**
     * Does nothing if TalkService has no instance yet, so it must be called again once one exists.
     * The hasListener check keeps repeated calls from adding this controller twice. Until it is
     * registered, dialogue never runs and no reply reaches the handlers below.
     */
    public void registerTalkListener() {
        if (null != TalkService.getInstance()) {
            if (!TalkService.getInstance().hasListener(this)) {
                TalkService.getInstance().addListener(this);
            }
        }
    }

    /**
     * Replaces the image URL prefix with the conference URL from the config; later
     * getCapturedCameraImages calls use the new prefix.
     */
    public void applyConfig(CubeConfig2 config) {
        this.baseUrl = config.getConference().getUrl();
    }

    /**
     * Handles a "conference" push from CubeSignaling. The "cmd" parameter may hold several
     * commands joined by "&", and listeners get one onConferenceUpdated per command, each with the
     * same Conference and "name". For example, cmd "mute&vmute" yields two updates. Any exception
     * is logged and the rest of the push is dropped.
     */
    public void processConference(ActionDialect dialect) {
        JSONObject conferenceJSON = null;
        String result = null;
        String name = null;
        ControlAction action = null;
        try {
            conferenceJSON = dialect.getParamAsJSON("conference");

            result = dialect.getParamAsString("cmd");
            name = dialect.getParamAsString("name");
            if (conferenceJSON != null ){
                Logger.info(TAG,dialect.getParamNames().toString() +"="+result+"="+name);

                Logger.debug(TAG,""+conferenceJSON.toString());
                final Conference conference = new Conference(conferenceJSON);
                if (result != null) {
                    // Each part is parsed on its own by ControlAction.parse; a single command with
                    // no "&" gives a one-element array.
                    String[] arrayStr = result.split("&");
                    for (String subStr : arrayStr) {
                        if(subStr != null){
                            action = ControlAction.parse(subStr);

                        }else {
                            action = ControlAction.UNKNOWN;
                        }
                        // action is reassigned on each pass, so the current value is copied into
                        // finals for the posted runnable to capture.
                        final ControlAction finalAction = action;
                        final String finalName = name;
                        if(listeners.size() >0){
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i=0; i<listeners.size();i++) {
                                        listeners.get(i).onConferenceUpdated(conference, finalAction, finalName);
                                    }
                                }
                            });
                        }
                        // When the kick names the local member, the calling thread pauses two
                        // seconds and then ends the call. The update has already been posted, so
                        // the main thread can deliver it first.
                        if (action == ControlAction.KICK) {
                            if (null != name){
                                if (name.equals(CubeEngine.getInstance().getSession().getCubeId())){
                                    SystemClock.sleep(2000);
                                    CubeEngine.getInstance().getCallService().terminateCall();
                                }
                            }
                        }
                    }
                } else {
                    if (result != null) {
                        action = ControlAction.parse(result);

                    }else {
                        // With no "cmd" parameter, listeners still get an update, carrying
                        // ControlAction.UNKNOWN.
                        action = ControlAction.UNKNOWN;
                    }
                    final ControlAction finalAction = action;
                    final String finalName = name;
                    if(listeners.size() >0){

                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i=0; i<listeners.size();i++) {
                                    listeners.get(i).onConferenceUpdated(conference, finalAction, finalName);
                                }
                            }
                        });
                    }

                }

            } else {
                Logger.info(TAG,"conferecne is null!");
            }

        }catch (Exception e){
            // Only the message is logged; listeners are not told about a push that failed to
            // parse.
            Logger.error(TAG,"===>:"+e.getMessage());
        }
    }
    /**
     * 查询会议
     * @param group
     * @param listener
     * @return
     */
    public boolean queryConference(String group, QueryConferenceListener listener) {
        // The listener is stored even when nothing is sent, so it is the one answered by the next
        // query-conference-ack.
        queryListener = listener;
        boolean succeed = false;
        // Without a CubeSignaling connection no request goes out: the engine is asked to resume
        // and false is returned, so the caller has to query again later.
        boolean dialing = TalkService.getInstance().isCalled("CubeSignaling");
        if (dialing) {
            ActionDialect action = new ActionDialect();
            action.setAction("query-conference");
            action.appendParam("token", TOKEN);
            action.appendParam("group", group);
            // true means the talk service accepted the request, not that a conference exists; the
            // answer comes through processQueryConferenceAck.
            succeed = TalkService.getInstance().talk("CubeSignaling", action);
        } else {
            CubeEngine.getInstance().resume();
        }
        return succeed;
    }


    /**
     * 申请会议
     * @param group
     * @param expired
     * @return
     */
    public boolean applyConference(String group, long expired) {
        boolean succeed = false;
        // Unlike queryConference, a missing CubeMaster connection just returns false without
        // resuming the engine.
        if (TalkService.getInstance().isCalled("CubeMaster")) {
            // Zero or negative expiry falls back to 72000; for example, expired = -1 is sent as
            // {"expired":72000}.
            if (expired <= 0) {
                expired = 72000;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("expired", expired);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ActionDialect action = new ActionDialect();
            action.setAction("apply-conference");
            action.appendParam("token", TOKEN);
            action.appendParam("group", group);
            action.appendParam("conference", json);

            // The server's answer arrives as apply-conference-ack and is handled in
            // onApplyConferenceAck.
            succeed = TalkService.getInstance().talk("CubeMaster", action);
        }

        return succeed;
    }

    /**
     * 关闭会议
     * @param group
     * @return
     */
    public boolean closeConference(String group) {
        boolean succeed = false;
        // Returns false without sending if CubeMaster is not connected; a sent request is answered
        // by close-conference-ack, handled in onCloseConferenceAck.
        boolean dialing = TalkService.getInstance().isCalled("CubeMaster");
        if (dialing) {
            ActionDialect action = new ActionDialect();
            action.setAction("close-conference");
            action.appendParam("token", TOKEN);
            action.appendParam("group", group);
            succeed = TalkService.getInstance().talk("CubeMaster", action);
        }

        return succeed;
    }

    /**
     * Null is ignored, and a listener already present (by equals) is not added again, so each
     * listener is notified once per event.
     */
    public void addConferenceListener(ConferenceListener listener) {
    if (null != listener) {
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    }

    /**
     * Null is ignored; removing a listener that is not registered changes nothing.
     */
    public void removeConferenceListener(ConferenceListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    /**
     * 加入会议
     * @param group
     * @param video 是否为视频模式
     * @return
     */
    public boolean join(String group, boolean video) {
        // The task id is the current time in milliseconds as a string, so two requests made in the
        // same millisecond share it. This method and the member-command methods below send a
        // "request" JSON inside a "conference" action to CubeSignaling without checking the
        // connection, and return only whether talk accepted it. Failures come back as
        // conference-ack and are handled in processConferenceAck.
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "join");
            json.put("task", task);
            json.put("group", group);
            // Joins as the local session's member id.
            json.put("member", CubeEngine.getInstance().getSession().getCubeId());
            json.put("video", video);

        } catch (Exception e) {

        }
        // The catch above swallows any exception, so the action is sent with whatever fields were
        // put before it.
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 离开会议
     * @param group
     * @return
     */
    public boolean quit(String group) {
        // Same request shape as join without the video flag; the member is again the local
        // session's id.
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "quit");
            json.put("task", task);
            json.put("group", group);
            json.put("member", CubeEngine.getInstance().getSession().getCubeId());
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 设置听力
     * @param group
     * @param member
     * @param deaf
     * @return
     */
    public boolean setMemberDeaf(String group, String member, boolean deaf) {
        // Sends the deaf flag unchanged under cmd "deaf" for the given member, who need not be the
        // local one.
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "deaf");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
            json.put("deaf", deaf);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 设置视频开关
     * @param group
     * @param member
     * @param watch
     * @return
     */
    public boolean setMemberWatch(String group, String member, boolean watch) {
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "vmute");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
            // The flag is inverted: watch = true sends "vmute": false, and watch = false sends
            // "vmute": true.
            json.put("vmute", !watch);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 设置音频开关
     * @param group
     * @param member
     * @param mute
     * @return
     */
    public boolean setMemberMute(String group, String member, boolean mute) {
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "mute");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
            // mute is sent unchanged under cmd "mute".
            json.put("mute", mute);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 添加演讲人
     * @param group
     * @param member
     * @return
     */
    public boolean addPresenter(String group, String member) {
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "presenter");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
            // Shares cmd "presenter" with removePresenter; only this boolean differs, true here
            // and false there.
            json.put("presenter", true);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 设置发言人
     * @param group
     * @param member
     * @return
     */
    public boolean changeSpeaker(String group, String member) {
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            // The "floor" command carries only group and member, with no flag.
            json.put("cmd", "floor");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 取消演讲人
     * @param group
     * @param member
     * @return
     */
    public boolean removePresenter(String group, String member) {
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "presenter");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
            json.put("presenter", false);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }

    /**
     * 踢人
     * @param group
     * @param member
     * @return
     */
    public boolean kickMember(String group, String member) {
        String task = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            // Asks the server to kick the member. If a later conference push carries a kick naming
            // the local member, processConference ends that device's call.
            json.put("cmd", "kick");
            json.put("task", task);
            json.put("group", group);
            json.put("member", member);
        } catch (Exception e) {

        }
        ActionDialect action = new ActionDialect();
        action.setAction("conference");
        action.appendParam("request", json);
        return TalkService.getInstance().talk("CubeSignaling", action);
    }




    /**
     * Detaches from the talk service and empties the listener list. Runnables already posted then
     * loop over an empty list and notify no one.
     */
    public void release() {
        if(null != TalkService.getInstance()){
            TalkService.getInstance().removeListener(this);
        }

        listeners.clear();
    }

    /**
     * Returns null when group is null; otherwise group plays no part in the URL. With peerId "p1"
     * and large false, the result is baseUrl + "p1/cube_captured_camera_small.jpg?timstamp=" plus
     * the current milliseconds, a query value that differs on each call.
     */
    public String getCapturedCameraImages(String group, String peerId, boolean large) {
        String url = null;

        if(null != group){
            if(large){
                url = baseUrl + peerId + "/cube_captured_camera.jpg?timstamp=" + System.currentTimeMillis();
            }else{
                url = baseUrl + peerId + "/cube_captured_camera_small.jpg?timstamp="+System.currentTimeMillis();
            }
        }


        return url;
    }

    /**
     * 申请会议返回
     * @param conferenceAction
     */
    private void onApplyConferenceAck(ActionDialect conferenceAction) {

        // A "state" code of 200 means success: the group JSON is parsed and each listener gets
        // onConferenceApplied with that group's conference. Any other code becomes a CubeError
        // carrying the code, passed to onConferenceFailed.
        try {
            JSONObject state = conferenceAction.getParamAsJSON("state");
            final int code = state.getInt("code");

            Logger.info(TAG,"code:" +code+" "+"state:"+state.toString());
            if (code ==200){
                JSONObject groupJson = conferenceAction.getParamAsJSON("group");
                Logger.info(TAG,"processApplyConferenceAck:json:"+groupJson.toString());
                final Group group = GroupServiceImpl.parseGroup(groupJson);
                List<String> onlineList = new ArrayList<>();
                if (groupJson.has("members")) {
                    JSONArray aray = groupJson.getJSONArray("members");
                    for (int i = 0; i < aray.length(); ++i) {
                        String member = aray.getString(i);
                        onlineList.add(member);
                    }
                }

                if(listeners.size() >0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0; i<listeners.size();i++) {
                                listeners.get(i).onConferenceApplied(group.getConference());
                            }
                        }
                    });
                }
            }else{
                final CubeError error = new CubeError(code,"applay conference error");

                if(listeners.size() >0){

                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0; i<listeners.size();i++) {
                                listeners.get(i).onConferenceFailed(error);
                            }
                        }
                    });
                }
                Logger.info(TAG,"processApplyConferenceAck:error:"+code);
            }

        } catch (JSONException e) {
           Logger.error(TAG,e.getMessage());
        }
    }

    /**
     * 关闭会议返回
     * @param conferenceAction
     */
    private void onCloseConferenceAck(ActionDialect conferenceAction) {
        // On code 200, listeners get onConferenceClosed, then the calling thread pauses two
        // seconds and the current call is ended. Other codes are only logged, and listeners hear
        // nothing.
        try {
            JSONObject state = conferenceAction.getParamAsJSON("state");
            int code = state.getInt("code");

            if (code ==200){

                if(listeners.size() >0){

                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0; i<listeners.size();i++) {
                                listeners.get(i).onConferenceClosed();
                            }
                        }
                    });
                }
                SystemClock.sleep(2000);
                CubeEngine.getInstance().getCallService().terminateCall();

            }else {
                Logger.debug(TAG,"processCloseConferenceAck error");
            }

        } catch (JSONException e) {
            Logger.error(TAG,e.getMessage());
        }

    }


    /**
     * Only failed acks lead to callbacks; a code of 200 is logged and nothing more. On failure,
     * each listener gets a CubeError with the code, and if the failed command was a join, the
     * current call is also ended.
     */
    public void processConferenceAck(ActionDialect conferenceAction) {
        try {
            Logger.info(TAG,conferenceAction.getParamNames().toString());
            JSONObject state = conferenceAction.getParamAsJSON("state");
            // cmd is a JSON object whose "cmd" field names the command being acknowledged.
            JSONObject cmd = conferenceAction.getParamAsJSON("cmd");
            JSONObject response = conferenceAction.getParamAsJSON("response");

            final int code = state.getInt("code");
            Logger.info(TAG,"processConferenceAck==>:"+code+(cmd != null ? cmd.toString():null));
            if(code !=200) {
                final CubeError error = new CubeError(code,"process conference error");
                if (listeners.size() >0) {

                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0; i<listeners.size();i++) {
                                listeners.get(i).onConferenceFailed(error);
                            }
                        }
                    });

                }
                Logger.info(TAG,"operte:\n"+state.getInt("code")+"\nerror:"+state.getString("desc")+" response:"+response.toString());
                    if (cmd != null && JOIN.equals(cmd.optString("cmd"))) {

                    CubeEngine.getInstance().getCallService().terminateCall();
                }
                Logger.debug(TAG,"processConferenceAck error");
            }

        } catch (Exception e) {
            // Any exception is logged at info level and ends handling; steps after the failing one
            // do not run.
            Logger.info(TAG,e.getMessage());
        }

    }


    /**
     * 查询会议返回
     * @param conferenceAction
     */

    public void processQueryConferenceAck(ActionDialect conferenceAction) {
        // The query listener is called directly on the thread that delivered the reply, not posted
        // to the main thread. A code of 200 passes the parsed Conference; any other code passes
        // null, so the listener must handle null.
        try {
            JSONObject state = conferenceAction.getParamAsJSON("state");
            int code = state.getInt("code");
            Logger.info(TAG,"code:" +code +"=="+conferenceAction.getParamNames().toString());
            if (code ==200){
                JSONObject conferenceJson = conferenceAction.getParamAsJSON("conference");
                Logger.info(TAG,"processQueryConferenceAck:"+conferenceJson.toString());
                Conference conference = new Conference(conferenceJson);
                if(null != queryListener){

                    queryListener.onQueryConference(conference);
                }
            }else {
                if(null != queryListener){

                    queryListener.onQueryConference(null);
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG,e.getMessage());
        }

    }


    /**
     * Connection and disconnection events need no handling here.
     */
    @Override
    public void contacted(String identifier, String tag) {

    }

    @Override
    public void dialogue(String identifier, Primitive primitive) {
        // Replies are routed first by cellet identifier, then by action name; primitives without
        // an ActionDialect, and unknown actions, are ignored.
        if (identifier.equals(MasterActions.CUBE_MASTER)) {
            ActionDialect conferenceAction;
            if (primitive.isDialectal()) {
                Dialect dialect = primitive.getDialect();
                if (dialect instanceof ActionDialect) {
                    conferenceAction = (ActionDialect) dialect;
                    String action = conferenceAction.getAction();
                    Logger.info(TAG,""+action);
                    // An incoming apply-conference is recognised, but nothing is done with it.
                    if (action.equals("apply-conference")) {

                    }else if(action.equals("apply-conference-ack")){

                        onApplyConferenceAck(conferenceAction);
                    }else if(action.equals("close-conference-ack")){

                        onCloseConferenceAck(conferenceAction);
                    }else if(action.equals("close-conference")){

                        // A close-conference push is handled exactly like its ack, so with code
                        // 200 it also ends the call.
                        onCloseConferenceAck(conferenceAction);
                    }
                }
            }


        }else if (identifier.equals("CubeSignaling")) {

            ActionDialect action;
           if (primitive.isDialectal()) {
               Dialect dialect = primitive.getDialect();
               if (dialect instanceof ActionDialect) {

                   action = (ActionDialect) dialect;
                   String ac = action.getAction();
                   Logger.info(TAG,""+ac);


                   // CubeSignaling carries the per-member traffic: conference pushes, command acks
                   // and query replies.
                   if(ac.equals("conference")) {
                       processConference(action);
                   } else if (ac.equals("conference-ack")) {
                       processConferenceAck(action);
                   } else if (ac.equals("query-conference-ack")) {
                       processQueryConferenceAck(action);
                   }
               }
           }
        }
    }

    @Override
    public void quitted(String identifier, String tag) {

    }

    @Override
    public void failed(String identifier, TalkServiceFailure failure) {
        // Failures are only logged, and only when CubeMaster or CubeSignaling is among the source
        // cellets; listeners are not notified and nothing is retried.
        if (failure.getSourceCelletIdentifierList().contains(MasterActions.CUBE_MASTER) ||
                failure.getSourceCelletIdentifierList().contains("CubeSignaling")) {

            Logger.error(TAG,"conference failed:"+failure.getCode().getCode()+": "+failure.getDescription());
        }
    }
}
