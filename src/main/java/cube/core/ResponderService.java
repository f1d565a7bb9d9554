/*
 * Measures network quality in two ways and reports it to registered listeners. Over the cellet
 * talk channel, a timer sends a time request every 60 s once the responder cellet is contacted.
 * Each time-ack is stamped on arrival, stored for the local Cube ID and sent back as respond; its
 * ack triggers a query for the call peer's stored timestamp and an onDelayUpdated report. Over a
 * datagram connector opened only in conference sessions, the query timer starts a packet timer
 * each minute that sends 20 numbered probes, keeps the replies by sequence number, then computes
 * the loss rate and min and max delay for onStatisticsUpdated. All state lives in one lazily
 * created singleton.
 */
package cube.core;

import cube.service.CubeEngine;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cellcloud.common.DatagramConnector;
import net.cellcloud.common.Message;
import net.cellcloud.common.MessageHandler;
import net.cellcloud.common.Session;
import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONException;
import org.json.JSONObject;

/** 响应应答器。
 */
public class ResponderService implements MessageHandler, TalkListener {

    /**
     * Action names for the cellet dialogue; each request this class sends has a matching -ack
     * action handled in dialogue.
     */
    protected static final String ACTION_TIME = "time"; // 时间同步
    protected static final String ACTION_TIME_ACK = "time-ack";
    protected static final String ACTION_RESPOND = "respond"; // 子节点响应
    protected static final String ACTION_RESPOND_ACK = "respond-ack";
    protected static final String ACTION_QUERY_RESPOND = "query-respond"; // 查询响应
    protected static final String ACTION_QUERY_RESPOND_ACK = "query-respond-ack";

    private final static String TAG = "fldyresponder";

    /**
     * 应答器名称。
     */
    public static String RESPONDER_NAME = "CubeResponder";

    public static float MIN_LOSS_RATE = 0.05f;
    public static float MAX_LOSS_RATE = 0.1f;
    public static long FAST_INTERVAL_MS = 200;
    public static long SLOW_INTERVAL_MS = 2 * 1000;
    /**
     * Zero delays, so the time, query and packet timers each run their first task at once when
     * scheduled.
     */
    private static final long ZERO_DELAY_A = 0;
    private static final long ZERO_DELAY_B = 0;
    private static final long ZERO_DELAY_C = 0;
    private static final long CONTACT_TIMEOUT_MS = 60 * 1000; // 每 60s 发送一次时间请求。
    private static final long SESSION_TIMEOUT_MS = 60 * 1000; // 每 60s 启动一轮探测。
    private static final long QUERY_PERIOD_MS = 1000; // 每秒处理一次探测包。
    /**
     * The packet task sends during rounds 1 to 20, waits without sending through round 57, and
     * computes statistics on round 58; at the 1000 ms packet period that is about 57 s after the
     * first probe, just inside the 60 s query period.
     */
    private static final int MAX_PACKET_ROUNDS = 57;

    /**
     * 实例。
     */
    private static volatile ResponderService instance = null;

    /**
     * Keyed by Cube ID: the local ID holds the timestamp echoed in time-ack, a peer ID holds the
     * timestamp returned by query-respond-ack; getDelayOf reads from here.
     */
    private Map<String, JSONObject> peerTimestamps = new HashMap<>(); // 缓存所有的回声时间戳

    /**
     * Written by the datagram receive callback and read by computeStatistics, hence the
     * synchronized map; a reply with a repeated seq replaces the earlier one, so each sequence
     * number counts at most once toward the received total.
     */
    private Map<Integer, JSONObject> packetsBySeq = Collections.synchronizedMap(new HashMap<Integer, JSONObject>()); // 缓存接收到本轮所有的丢包报
    private DatagramConnector connector = null;

    /**
     * Next probe's sequence number, back to 1 each round and incremented only after a probe is
     * written, so it runs 1 to 20 in a full round.
     */
    private int sequence = 1;
    /**
     * Tick counter of the packet task within one round; see MAX_PACKET_ROUNDS.
     */
    private int sampleRound = 1;
    /**
     * Also the divisor for the loss rate: 17 replies in a round give (20 - 17) / 20 = 0.15.
     */
    private static final float PACKET_BATCH_SIZE = 20.0f;
    /**
     * Sent as the total field of every probe.
     */
    private int totalPackets = 20;
    /**
     * Counts completed rounds: sent as packet in each probe and incremented by computeStatistics,
     * never reset, not even by resetAll.
     */
    private int packetIndex = 1;
    /**
     * Stays -1 until a round has been measured, and goes back to -1 in resetAll.
     */
    private long minDelay = -1;
    private long maxDelay = -1;
    private float packetLossRate = 0.0f;

    /**
     * Set by queryPeer from the current call peer; cleared by stop, and while it is null the from
     * delay reported to listeners is -1.
     */
    private String peerCubeId = null;

    private List<ResponderListener> listeners = new ArrayList<>();

    // 同步本地时间和服务器之间的时差。定时启动。
    private Timer timeTimer = null;

    // 定时启动一轮探测包发送。
    private Object queryLock = new Object();
    private Timer queryTimer = null;

    // 发送探测包并统计时延和丢包率。
    private Object packetLock = new Object();
    private Timer packetTimer = null;

    /**
     * 构造函数。
     */
    private ResponderService() {
    }

    /**
     * 计算响应时延。
     * @param timestamp
     * @return
     */
    private long calculateDelay(JSONObject timestamp) {
        // Round trip minus the time the remote side held the message: with originate T1=1000,
        // receive T2=1040, transmit T4=1050 and arrive T5=1100, delay = (1100 - 1000) - (1050 -
        // 1040) = 90 ms. A null object, any of the four fields missing, or a field getLong cannot
        // read gives -1.
        long delay = -1;
        if (null != timestamp) {
            try {
                long T1 = -1;
                if (timestamp.has("originate")) {
                    T1 = timestamp.getLong("originate");
                }
                long T2 = -1;
                if (timestamp.has("receive")) {
                    T2 = timestamp.getLong("receive");
                }
                if (timestamp.has("reference")) {
                    timestamp.getLong("reference");
                }
                long T4 = -1;
                if (timestamp.has("transmit")) {
                    T4 = timestamp.getLong("transmit");
                }
                long T5 = -1;
                if (timestamp.has("arrive")) {
                    T5 = timestamp.getLong("arrive");
                }

                if (T1 == -1 || T2 == -1 || T4 == -1 || T5 == -1) {
                    delay = -1;
                } else {
                    long a = T5 - T1;
                    long b = T4 - T2;
                    delay = a - b;
                }
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return delay;
    }

    /**
     * 获取单例。
     */
    public static ResponderService getInstance() {
        // Double-checked creation under the class lock; the field is volatile, so other threads
        // see the fully built instance.
        if (null == ResponderService.instance) {
            synchronized (ResponderService.class) {
                if (null == ResponderService.instance) {
                    ResponderService.instance = new ResponderService();
                }
            }
        }
        return ResponderService.instance;
    }

    /**
     * 同步本地时间和服务器之间的时差。定时启动。
     */
    private void startTimeTimer(long delay, long period) {
        // Creates the timer only if none exists, so repeated contacted events keep a single
        // schedule; cancelTimeTimer must null the field before a new one can start.
        if (null == this.timeTimer) {
            synchronized (this) {
                if (null == this.timeTimer) {
                    this.timeTimer = new Timer();
                    this.timeTimer.schedule(new TimeTask(), delay, period);
                }
            }
        }
    }

    private void startQueryTimer(long delay, long period) {
        // Same single-timer rule: calling this while a query timer is scheduled does nothing.
        if (null == this.queryTimer) {
            synchronized (this.queryLock) {
                if (null == this.queryTimer) {
                    this.queryTimer = new Timer();
                    this.queryTimer.schedule(new QueryTask(), delay, period);
                }
            }
        }
    }

    private boolean connectDatagram(String host, int port) {
        // Closes any previous connector, clears the previous round and cancels the query and
        // packet timers before the new connector starts.
        if (null != this.connector) {
            this.connector.disconnect();
        }
        this.resetAll();
        // Registering this object as handler sends the connector's session and message events to
        // the MessageHandler callbacks below.
        this.connector = new DatagramConnector();
        this.connector.setHandler(this);
        return this.connector.connect(new InetSocketAddress(host, port));
    }

    private void startPacketTimer(long delay, long period) {
        // Called every query period by QueryTask; while the previous round's timer still exists
        // this does nothing, so rounds never overlap.
        if (null == this.packetTimer) {
            synchronized (this.packetLock) {
                if (null == this.packetTimer) {
                    this.packetTimer = new Timer();
                    this.packetTimer.schedule(new PacketSendTask(), delay, period);
                }
            }
        }
    }

    /**
     * 查询。
     */
    private void queryPeer(String peerName) {
        // Only one-to-one calls query a peer; in a conference nothing is sent and peerCubeId keeps
        // its previous value.
        if (!CubeEngine.getInstance().getSession().isConference()) {
            this.peerCubeId = CubeEngine.getInstance().getSession().getCallPeer().getCubeId();
            if (null != this.peerCubeId) {
                ActionDialect dialect = new ActionDialect();
                dialect.setAction(ResponderService.ACTION_QUERY_RESPOND);
                dialect.appendParam("name", this.peerCubeId);

                TalkService.getInstance().talk(ResponderService.RESPONDER_NAME, dialect);
            }
        }
    }

    /**
     * 发送时间请求。
     */
    private boolean sendTimeRequest() {
        // Sends only while the responder cellet is called; otherwise it returns false and that
        // timer tick is lost.
        if (TalkService.getInstance().isCalled(ResponderService.RESPONDER_NAME)) {
            // 向服务器发送时间请求，以便进行时钟同步。
            ActionDialect dialect = new ActionDialect();
            dialect.setAction(ResponderService.ACTION_TIME);

            JSONObject timestamp = new JSONObject();
            try {
                // originate is the first of the timestamps calculateDelay needs; arrive is added
                // by handleTimeAck when the ack comes back.
                timestamp.put("originate", System.currentTimeMillis());
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
            dialect.appendParam("timestamp", timestamp);

            TalkService.getInstance().talk(ResponderService.RESPONDER_NAME, dialect);
            return true;
        }
        return false;
    }

    private void cancelTimeTimer() {
        // A java.util.Timer cannot be reused after cancel, so the field is set to null to let
        // startTimeTimer create a fresh one.
        if (null != this.timeTimer) {
            this.timeTimer.cancel();
            this.timeTimer.purge();
            this.timeTimer = null;
        }
    }

    /**
     * Also resets the measurement state and cancels the query and packet timers, even when no
     * connector exists.
     */
    private void disconnectConnector() {
        if (null != this.connector) {
            this.connector.disconnect();
        }

        this.resetAll();
    }

    private void sendProbePacket() {
        // Without a connector, as in non-conference sessions, nothing is sent and the sequence
        // does not advance.
        if (null != this.connector) {
            try {
                JSONObject pact = new JSONObject();
                pact.put("name", CubeEngine.getInstance().getSession().getCubeId());
                pact.put("packet", this.packetIndex);
                pact.put("seq", this.sequence);
                pact.put("total", this.totalPackets);

                JSONObject timestamp = new JSONObject();
                // Each probe carries its own originate time; a reply counts only if it carries seq
                // and timestamp, and messageReceived adds arrive to that timestamp.
                timestamp.put("originate", System.currentTimeMillis());
                pact.put("timestamp", timestamp);

                Message msg = new Message(pact.toString().getBytes());
                this.connector.write(msg);

                // Incremented after the write, so seq runs 1 to 20 in a full round.
                ++this.sequence;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void computeStatistics() {
        // Holding the map lock while counting and scanning keeps a late reply from changing the
        // map between the loss and delay steps.
        synchronized (this.packetsBySeq) {
            // STEP 1 计算丢包率
            float loss = PACKET_BATCH_SIZE - this.packetsBySeq.size();
            // All 20 replies give 0.0; none gives 1.0.
            this.packetLossRate = loss / this.PACKET_BATCH_SIZE;

            Iterator<Map.Entry<Integer, JSONObject>> iter = this.packetsBySeq.entrySet().iterator();

            // The first entry sets minDelay; maxDelay starts at -1, so any delay of 0 or more
            // replaces it. Delays 90, 40 and 120 give min 40 and max 120; an empty map leaves both
            // at -1.
            this.minDelay = -1;
            this.maxDelay = -1;

            // STEP 2 计算延迟
            try {
                while (iter.hasNext()) {
                    Map.Entry<Integer, JSONObject> entry = iter.next();
                    JSONObject packet = entry.getValue();
                    JSONObject timestamp = packet.getJSONObject("timestamp");
                    long delay = this.calculateDelay(timestamp);
                    if (this.minDelay == -1) {
                        this.minDelay = delay;
                    }
                    if (delay > this.maxDelay) {
                        this.maxDelay = delay;
                    }
                    if (delay < this.minDelay) {
                        this.minDelay = delay;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // STEP 3 根据延迟丢包率情况通知上层
        if (this.listeners.size() > 0) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                this.listeners.get(i).onStatisticsUpdated(this.minDelay, this.maxDelay, this.packetLossRate);
            }
        }

        // Counts this round before the per-round counters are reset.
        ++this.packetIndex;

        // Clears the round and cancels the packet timer so the next QueryTask tick can start a new
        // one; minDelay, maxDelay and packetLossRate are kept for the getters.
        this.resetRound();
        Logger.info(TAG, "toString:" + this.toString());
    }

    private void resetRound() {
        this.sequence = 1;
        this.sampleRound = 1;
        this.packetsBySeq.clear();

        this.cancelPacketTimer();
    }

    private void resetAll() {
        // Unlike resetRound, also clears the last results and stops the query timer, so no new
        // rounds start until sessionOpened schedules it again.
        this.sequence = 1;
        this.sampleRound = 1;
        this.minDelay = -1;
        this.maxDelay = -1;
        this.packetLossRate = 0.0f;

        this.packetsBySeq.clear();

        this.cancelQueryTimer();

        this.cancelPacketTimer();
    }

    private void cancelQueryTimer() {
        if (null != this.queryTimer) {
            // The second null check inside the lock lets only one of several concurrent cancels
            // call cancel; the field is nulled so startQueryTimer can create a new timer.
            synchronized (this.queryLock) {
                if (null != this.queryTimer) {
                    this.queryTimer.cancel();
                    this.queryTimer.purge();
                }
                this.queryTimer = null;
            }
        }
    }

    private void cancelPacketTimer() {
        if (null != this.packetTimer) {
            synchronized (this.packetLock) {
                if (null != this.packetTimer) {
                    this.packetTimer.cancel();
                    this.packetTimer.purge();
                }
                this.packetTimer = null;
            }
        }
    }

    /**
     * 添加监听者。
     *
     * @param listener
     */
    public void addListener(ResponderListener listener) {
        // Null and duplicate listeners are ignored.
        if (null == listener) {
            return;
        }

        if (this.listeners.contains(listener)) {
            return;
        }

        Logger.info(TAG, "addListener");
        this.listeners.add(listener);
    }

    /**
     * 处理 time-ack 动作。
     *
     * @param dialect
     */
    protected void handleTimeAck(ActionDialect dialect) {

        // A missing state or code leaves code at -1, so only an explicit 200 goes on.
        try {
            JSONObject state = dialect.getParamAsJSON("state");
            int code = -1;
            if (null != state && state.has("code")) {
                code = state.getInt("code");
            }

            if (code == StatusCodes.CODE_OK) {
                String cubeId = CubeEngine.getInstance().getSession().getCubeId();
                if (null != cubeId) {
                    // The echoed timestamp gets arrive on receipt and is stored for the local Cube
                    // ID, so getDelayOf with that ID later gives the delay this exchange measured.
                    JSONObject timestamp = dialect.getParamAsJSON("timestamp");
                    timestamp.put("arrive", System.currentTimeMillis());

                    this.peerTimestamps.put(cubeId, timestamp);

                    JSONObject data = new JSONObject();
                    data.put("timestamp", timestamp);
                    data.put("name", cubeId);

                    ActionDialect respond = new ActionDialect();
                    // Sending the timestamp back as respond leads to respond-ack, which in turn
                    // triggers queryPeer.
                    respond.setAction(ResponderService.ACTION_RESPOND);

                    respond.appendParam("data", data);

                    Logger.info(TAG, "respond:" + timestamp.toString());
                    TalkService.getInstance().talk(ResponderService.RESPONDER_NAME, respond);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 启动应答服务。
     */
    public boolean startDefault(String host) {
        // Port 4004 is used for the cellet call; start opens the datagram connector on its own
        // fixed port 4040.
        return this.start(host, 4004);
    }

    public boolean start(String host, int port) {
        Logger.info(TAG, "start:" + host);
        // Adding the talk listener only once keeps contacted and dialogue from firing twice per
        // event.
        if (!TalkService.getInstance().hasListener(this)) {
            TalkService.getInstance().addListener(this);
        }

        InetSocketAddress remote = new InetSocketAddress(host, port);

        // The probe connector is opened only for conference sessions; one-to-one calls get delay
        // figures only through the cellet exchange.
        if (CubeEngine.getInstance().getSession().isConference()) {
            this.connectDatagram(host, 4040);
        }

        // The result is that of the cellet call only; the datagram connect result is not used.
        return ServerConnector.getInstance().callCells(new String[]{ResponderService.RESPONDER_NAME}, remote);
    }

    /**
     * 获取指定节点 CUBE ID 响应时延。
     *
     * @param cubeId
     * @return
     */
    public long getDelayOf(String cubeId) {
        // An unknown Cube ID gives a null timestamp and so -1.
        JSONObject timestamp = this.peerTimestamps.get(cubeId);
        return this.calculateDelay(timestamp);
    }

    public void stop() {
        // Hangs up and drops the talk listener only if the cellet is called; timers, connector and
        // listeners are cleared in every case, so listeners must be added again after the next
        // start.
        if (TalkService.getInstance().isCalled(ResponderService.RESPONDER_NAME)) {
            ServerConnector.getInstance().hangUp(new String[]{ResponderService.RESPONDER_NAME});

            if (TalkService.getInstance().hasListener(this)) {
                TalkService.getInstance().removeListener(this);
            }
        }

        // 消除定时器
        this.cancelTimeTimer();

        this.disconnectConnector();

        // 清理监听器
        this.listeners.clear();

        this.peerCubeId = null;
    }

    /**
     * 移除监听者。
     *
     * @param listener
     */
    public void removeListener(ResponderListener listener) {
        if (null == listener) {
            return;
        }

        Logger.info(TAG, "removeListener");
        this.listeners.remove(listener);
    }

    /**
     * 处理 respond-ack 动作。
     *
     * @param dialect
     */
    protected void handleRespondAck(ActionDialect dialect) {
        try {
            JSONObject state = dialect.getParamAsJSON("state");
            int code = -1;
            if (null != state && state.has("code")) {
                code = state.getInt("code");
            }

            if (code == StatusCodes.CODE_OK) {
                // Each successful respond-ack queries the call peer, so peer delays refresh at the
                // time-request period.
                this.queryPeer(null);
            } else {
                Logger.error(TAG, "processRespondAck error :" + code);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public long getMinDelay() {
        return this.minDelay;
    }

    /**
     * 处理 query-respond-ack 动作。
     *
     * @param dialect
     */
    protected void handleQueryRespondAck(ActionDialect dialect) {
        try {
            JSONObject state = dialect.getParamAsJSON("state");
            int code = -1;
            if (null != state && state.has("code")) {
                code = state.getInt("code");
            }

            if (code == StatusCodes.CODE_OK) {
                JSONObject data = dialect.getParamAsJSON("data");
                String cubeId = data.getString("name");
                JSONObject timestamp = data.getJSONObject("timestamp");

                if (null != cubeId && null != timestamp) {
                    this.peerTimestamps.put(cubeId, timestamp);
                }

                if (this.listeners.size() > 0) {
                    // to is the local side's delay from its own time-ack exchange and from is the
                    // peer's stored delay; either is -1 when no entry exists, and from is also -1
                    // with no peer.
                    long to = this.getDelayOf(CubeEngine.getInstance().getSession().getCubeId());
                    long from = -1;
                    if (null != this.peerCubeId) {
                        from = this.getDelayOf(this.peerCubeId);
                    }
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        this.listeners.get(i).onDelayUpdated(to, from);
                    }
                }
            } else {
                Logger.error(TAG, "processQueryRespondAck error :" + code);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 会话已建立。
     *
     * @param identifier
     * @param tag
     */
    @Override
    public void contacted(String identifier, String tag) {
        Logger.info(TAG, "contacted:" + identifier);
        // Any other identifier is ignored, and repeated contacts keep the single timer.
        if (identifier.equals(ResponderService.RESPONDER_NAME)) {
            // 启动定时器查询时延
            this.startTimeTimer(ZERO_DELAY_A, CONTACT_TIMEOUT_MS);
        }
    }

    public long getMaxDelay() {
        return this.maxDelay;
    }

    /**
     * 收到来自 Cell 的消息。
     *
     * @param identifier
     * @param primitive
     */
    @Override
    public void dialogue(String identifier, Primitive primitive) {
        if (identifier.equals(ResponderService.RESPONDER_NAME)) {
            // Only action dialects are read; actions other than the three acks are ignored.
            if (primitive.isDialectal()) {
                Dialect dialect = primitive.getDialect();
                if (dialect instanceof ActionDialect) {
                    ActionDialect action = (ActionDialect) dialect;
                    String act = action.getAction();

                    if (act.equals(ResponderService.ACTION_TIME_ACK)) {
                        this.handleTimeAck(action);
                    } else if (act.equals(ResponderService.ACTION_RESPOND_ACK)) {
                        this.handleRespondAck(action);

                    } else if (act.equals(ResponderService.ACTION_QUERY_RESPOND_ACK)) {
                        this.handleQueryRespondAck(action);
                    }
                }
            }
        }
    }

    public float getPacketLossRate() {
        return this.packetLossRate;
    }

    /**
     * 处理错误信息。
     *
     * @param code
     * @param session
     */
    @Override
    public void errorOccurred(int code, Session session) {
        Logger.error(TAG, "errorOccurred:" + code + " session:" + session.toString());
    }

    /**
     * 操作失败。
     *
     * @param identifier
     * @param failure
     */
    @Override
    public void failed(String identifier, TalkServiceFailure failure) {
        // Failures are matched on the source cellet list, not on identifier; only the time timer
        // stops, and the datagram probes keep running.
        if (failure.getSourceCelletIdentifierList().contains(ResponderService.RESPONDER_NAME)) {
            Logger.error(TAG, "responder failed:" + failure.getCode().getCode() + ": " + failure.getDescription());
            this.cancelTimeTimer();
        }
    }

    /**
     * 收到服务器报文。
     *
     * @param session
     * @param message
     */
    @Override
    public void messageReceived(Session session, Message message) {
        // A reply needs both seq and timestamp; arrive is stamped here so calculateDelay can use
        // it, and the reply is kept under its seq for the current round.
        String content = message.getAsString();
        if (null != content) {
            try {
                JSONObject pact = new JSONObject(content);
                if (pact.has("seq") && pact.has("timestamp")) {
                    int seq = pact.getInt("seq");
                    JSONObject timestamp = pact.getJSONObject("timestamp");
                    timestamp.put("arrive", System.currentTimeMillis());
                    pact.put("timestamp", timestamp);
                    this.packetsBySeq.put(seq, pact);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 已发送。
     *
     * @param session
     * @param message
     */
    @Override
    public void messageSent(Session session, Message message) {

    }

    /**
     * 会话关闭。
     *
     * @param identifier
     * @param tag
     */
    @Override
    public void quitted(String identifier, String tag) {
        // Only the time timer stops; the datagram side is handled by the session callbacks.
        if (identifier.equals(ResponderService.RESPONDER_NAME)) {
            this.cancelTimeTimer();
        }
    }

    /**
     * 会话关闭。
     *
     * @param session
     */
    @Override
    public void sessionClosed(Session session) {

    }

    /**
     * 创建会话。
     *
     * @param session
     */
    @Override
    public void sessionCreated(Session session) {

    }

    /**
     * 会话销毁。
     *
     * @param session
     */
    @Override
    public void sessionDestroyed(Session session) {
        // Losing the datagram session stops both probe timers and clears the results; the time
        // timer keeps running.
        this.resetAll();
    }

    /**
     * 会话打开。
     *
     * @param session
     */
    @Override
    public void sessionOpened(Session session) {
        // 启动查询定时器
        this.startQueryTimer(ZERO_DELAY_B, SESSION_TIMEOUT_MS);
    }

    @Override
    public String toString() {
        return "ResponderService{" +
                ", minDelay=" + minDelay +
                ", maxDelay=" + maxDelay +
                ", packetLossRate=" + packetLossRate +
                '}';
    }

    /**
     * Runs on the time timer's thread every 60 s; the boolean result of sendTimeRequest is
     * ignored.
     */
    class TimeTask extends TimerTask {
        private TimeTask() {

        }

        @Override
        public void run() {
            ResponderService.this.sendTimeRequest();
        }
    }

    /**
     * Fires every 60 s; a new round starts only once the previous packet timer has been cancelled.
     */
    class QueryTask extends TimerTask {
        private QueryTask() {

        }

        @Override
        public void run() {
            // 测量丢包率的同时测量时延
            ResponderService.this.startPacketTimer(ZERO_DELAY_C, QUERY_PERIOD_MS);
        }
    }

    class PacketSendTask extends TimerTask {
        private PacketSendTask() {
        }

        @Override
        public void run() {
            // PACKET_BATCH_SIZE is a float, so sampleRound is compared with 20.0; rounds 21 to 57
            // neither send nor compute, which gives replies time to arrive.
            if (ResponderService.this.sampleRound <= PACKET_BATCH_SIZE) {
                ResponderService.this.sendProbePacket();
            } else if (ResponderService.this.sampleRound > MAX_PACKET_ROUNDS) {
                // computeStatistics already cancels the timer through resetRound, so this second
                // cancel finds null and does nothing; returning skips the increment because
                // resetRound set sampleRound back to 1.
                ResponderService.this.computeStatistics();
                ResponderService.this.cancelPacketTimer();
                return;
            }
            ResponderService.this.sampleRound++;
        }
    }
}
