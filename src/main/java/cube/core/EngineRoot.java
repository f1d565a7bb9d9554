/*
 * Starts and stops the engine's shared parts (preferences, license, the Nucleus link, the
 * signaling agent, an RTC worker loaded by reflection, file transfer and the feature services) and
 * drives account registration. startup must run before register or unregister, since both call the
 * signaling worker it creates; shutdown tears the same parts down and clears the static started
 * flag. register checks the license window and account range, records the session identity, then
 * hands the credentials to the message service and the signaling worker. The worker reports back
 * through onRegisterStateChanged, which updates the session and notifies listeners on the UI
 * thread, while a timeout task reports failure if no final state arrives.
 */
package cube.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import cube.impl.call.CallServiceImpl;
import cube.impl.call.RTCWorker;
import cube.impl.conference.ConferenceServiceImpl;
import cube.impl.group.GroupServiceImpl;
import cube.impl.media.MediaServiceImpl;
import cube.impl.media.MediaServiceImpl.MEDIA_OPERATE;
import cube.impl.media.VideoSize;
import cube.impl.message.MessageServiceImpl;
import cube.impl.net.CubeHttp;
import cube.impl.net.CubeHttpListener;
import cube.impl.net.FileNucleusTransferManager;
import cube.impl.signaling.AgentListener;
import cube.impl.signaling.SignalingAgent;
import cube.impl.signaling.SignalingListener;
import cube.impl.signaling.SignalingWorker;
import cube.impl.whiteboard.WhiteboardServiceImpl;
import cube.service.CubeConfig;
import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.RegistrationListener;
import cube.service.RegistrationState;
import cube.service.Session;
import cube.service.Version;
import cube.service.call.CallDirection;
import cube.service.call.CallService;
import cube.service.conference.ConferenceService;
import cube.service.group.GroupService;
import cube.service.live.LiveChannelService;
import cube.service.media.MediaService;
import cube.service.message.MessageService;
import cube.service.whiteboard.WhiteboardService;
import cube.utils.CubePreferences;
import cube.utils.Log;
import cube.utils.NetworkStatus;
import cube.utils.Size;
import cube.utils.UIHandler;
import cube.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the public engine API and also listens to the signaling layer through both listener
 * interfaces. Only onStarted, onRegisterStateChanged and onModeChanged act; the call, candidate
 * and media callbacks have empty bodies here.
 */
public class EngineRoot extends CubeEngine implements AgentListener, SignalingListener {

        /**
         * Application context captured by startup and later used for network checks, the
         * foreground test, unregistering the receiver and license updates, so those paths need
         * startup to have run.
         */
        Context mContext = null;
        /**
         * Created by startup only when null and reused otherwise; shutdown stops it and sets it to
         * null so the next startup builds a fresh agent. register and unregister call it without a
         * null check.
         */
        SignalingWorker signalingWorker = null;

        /**
         * Static, so it is shared by every EngineRoot instance: a second startup on any instance
         * returns false until shutdown clears it.
         */
        private static boolean started = false;
        /**
         * Holds a pending signaling register call when register finds the worker not yet working;
         * onStarted schedules it and clears the field.
         */
        private Runnable signalingStartedCallback = null;

        /**
         * The one Session whose cube id, display name and registration state the isRegistered
         * checks read and every listener callback receives.
         */
        Session session = null;
        CubeConfig config = new CubeConfig();
        CubeLicense license = new CubeLicense();
        /**
         * Default Nucleus host and port passed to NucleusAssistant in startup; updateLicense
         * replaces both with the first cube server entry when the license is initialized.
         */
        private String server = "203.0.113.10";
        private int port = 7000;
        // sip服务器地址
        private String sip_server = server;
        /**
         * Field initializers run in order, so sip_server copies the default server value at
         * construction; it does not track later changes to server, and updateLicense sets it on
         * its own from the SIP server list.
         */
        private int sip_port = 5060;
        // ice服务器地址
        private String ice_server = "203.0.113.20";
        /**
         * Default ICE entry, used only when the license is not initialized; otherwise
         * updateLicense overwrites it and adds every licensed ICE server to the RTC worker.
         */
        private int ice_port = 3478;
        private String ice_username = "cube";
        private String ice_password = "<ICE_PASSWORD>";
        /**
         * Listeners are notified from runnables posted to the UI thread, and each runnable walks
         * this list when it runs, so adds or removes made before it runs change who is called.
         */
        List<RegistrationListener> registrationListeners = new ArrayList<>();

        /**
         * Credentials from the last register call that passed the license checks, kept so
         * onRegisterStateChanged can save them with CubePreferences.initUser on success.
         */
        private String username = null;
        private String password = null;
        private String displayname = null;

        /**
         * Static flag set from register's automatic argument; while it is true,
         * onRegisterStateChanged and the timeout task send nothing to listeners, and a success
         * clears it.
         */
        public static boolean autosign = false;
        /**
         * Starts true, so pause does nothing until resume has run once in the foreground and set
         * it to false.
         */
        private boolean isSleep = true;

        /**
         * Null when the RTC implementation class cannot be loaded; every use goes through a null
         * check, so the engine runs on without media.
         */
        RTCWorker rtcWorker = null;
        protected boolean rtcWorking = false;

        private CallService callService = null;
        private GroupService groupService = null;
        private ConferenceService conferenceUA = null;
        private MessageService messageService = null;
        private MediaService mediaController = null;
        private WhiteboardService whiteboardService = null;

        private ConnectionChangeReceiver connectionChangeReceiver;

        /**
         * Non-null while a registration attempt is pending; register returns early while it
         * exists, and releaseRegisterTimer clears it.
         */
        private RegisterTimeoutTask registerTimeoutTask = null;
        /**
         * Milliseconds before RegisterTimeoutTask reports failure: 10000 ms, so ten seconds after
         * a register call posts it.
         */
        private final long registerTimeout = 10000;
        /**
         * Time of the last register call that got past the throttle; calls within 1000 ms of it
         * return true and do nothing else.
         */
        private long startRegisterTime = 0;

        /**
         * Reads the debuggable flag from the application info; any exception yields false, so
         * logging then stays off.
         */
        private static boolean isDebug(Context context) {
                try {
                        ApplicationInfo info = context.getApplicationInfo();
                        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                } catch (Exception e) {
                }
                return false;
        }

        /**
         * 当前的app播放是否在前台
         */
        private boolean isRunningForeground() {
                // Compares the package of the top activity in the most recent running task with
                // this app's package; it takes the first list element, so it expects the list to
                // hold at least one task.
                String packageName = mContext.getPackageName();
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
                String topActivityClassName = taskInfos.get(0).topActivity.getPackageName();
                if (packageName != null && topActivityClassName != null && topActivityClassName.equals(packageName)) {
                        return true;
                }
                return false;
        }

        /**
         * Subscribes a new ConnectionChangeReceiver to connectivity changes and the per-minute
         * time tick; a null context registers nothing. startup adds the signaling worker and
         * NucleusAssistant as static listeners of that receiver class before calling this.
         */
        private void registerReceiver(Context context) {
                if (context != null) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        filter.addAction(Intent.ACTION_TIME_TICK);
                        connectionChangeReceiver = new ConnectionChangeReceiver();
                        context.registerReceiver(connectionChangeReceiver, filter);
                }
        }

        /**
         * Unregisters the receiver made by registerReceiver; shutdown calls it with the same
         * context that startup used.
         */
        private void unregisterReceiver(Context context) {
                if (context != null) {
                        context.unregisterReceiver(connectionChangeReceiver);
                }
        }

        /**
         * Applies settings in a fixed order: logging switch, license init, preferences from the
         * current config, then server endpoints. It must run after CubePreferences.init and before
         * the Nucleus and signaling workers start, because startup passes them the server, port
         * and SIP values set here.
         */
        private void updateLicense(Context context) {
                Log.isPrint = isDebug(context);

                license.init(context);
                CubePreferences.setTransportProtocol(config.getTransportProtocol());
                CubePreferences.setSupportSip(config.isSupportSip());

                // A resource directory is applied only when one is configured; a rejected path is
                // only logged and startup goes on.
                if (null != config.getResourceDir()) {
                        if (!CubePreferences.setResourcePath(config.getResourceDir())) {
                                Log.i("fldy", "资源目录设置失败");
                        }
                }

                // With an initialized license, the first entry of each server list becomes the
                // active endpoint, so each list must hold at least one entry.
                if (license.isInit()) {
                        // 正式部署的证书
                        server = license.getCubeServers().get(0).host;
                        port = license.getCubeServers().get(0).port;

                        sip_server = license.getSipServers().get(0).host;
                        sip_port = license.getSipServers().get(0).port;

                        ice_server = license.getIceServers().get(0).host;
                        ice_port = license.getIceServers().get(0).port;
                        ice_username = license.getIceServers().get(0).username;
                        ice_password = license.getIceServers().get(0).password;

                        // Every licensed ICE server is added, not just the first; host and port
                        // are passed twice, filling both address pairs of addICEServer.
                        int size = license.getIceServers().size();
                        for (int i = 0; i < size; ++i) {
                                if (null != rtcWorker)
                                        rtcWorker.addICEServer(license.getIceServers().get(i).host,
                                                license.getIceServers().get(i).port,
                                                license.getIceServers().get(i).host,
                                                license.getIceServers().get(i).port,
                                                license.getIceServers().get(i).username,
                                                license.getIceServers().get(i).password);
                        }
                        // The whiteboard server is set only in this branch; without a license
                        // CubeHttp keeps whatever value it already holds.
                        CubeHttp.setWbServer(license.getWbServer());
                } else {
                        // 调试阶段没有证书
                        if (null != rtcWorker)
                                rtcWorker.addICEServer(ice_server, ice_port,
                                        ice_server, ice_port, ice_username, ice_password);
                }
        }

        /**
         * Runs on its own thread so startup does not wait on the network; it sends this license's
         * version, app key and app id and may replace the stored license with the reply.
         */
        private void checkLicenseUpdate() {
                new Thread() {
                        @Override
                        public void run() {
                                String url = String.format("https://license.vendor.example/auth/license");
                                Map<String, String> params = new HashMap<>();
                                params.put("version", license.getVersion());
                                params.put("appkey", license.getAppKey());
                                params.put("appid", license.getAppId());

                                Log.i("fldy", "===>:111appid:" + license.getAppId() + " = version:" + license.getVersion());

                                try {
                                        CubeHttp.doGet(url, params, null, new CubeHttpListener() {
                                                @Override
                                                public void onResponseSucceed(String data) {
                                                        try {
                                                                JSONObject jsonObject = new JSONObject(data);

                                                                // Missing fields keep their defaults (state 0, appid
                                                                // and version null), so a reply without a state
                                                                // field never updates the license.
                                                                int state = 0;
                                                                if (jsonObject.has("state")) {
                                                                        state = jsonObject.getInt("state");
                                                                }
                                                                String appid = null;
                                                                if (jsonObject.has("appid")) {
                                                                        appid = jsonObject.getString("appid");
                                                                }
                                                                String version = null;
                                                                if (jsonObject.has("version")) {
                                                                        version = jsonObject.getString("version");
                                                                }
                                                                Log.i("fldy", "===>:state:" + state + " = appid:" + appid + " = version:" + version);
                                                                // Only state 200 stores new license content; a 200
                                                                // reply with no license field passes null to
                                                                // updateLicense. Timeouts are ignored and errors are
                                                                // only logged.
                                                                if (state == 200) {
                                                                        String content = null;
                                                                        if (jsonObject.has("license")) {
                                                                                content = jsonObject.getString("license");
                                                                        }
                                                                        license.updateLicense(mContext, content);
                                                                }
                                                        } catch (JSONException e) {
                                                                e.printStackTrace();
                                                        }
                                                }

                                                @Override
                                                public void onResponseTimeout() {
                                                }

                                                @Override
                                                public void onResponseErrored(int state) {
                                                        Log.e("fldy", "checkLicenseUpdate onResponseErrored===>:" + state);
                                                }
                                        });
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }.start();
        }

        /**
         * Builds the session and loads the RTC worker by class name through reflection, so the RTC
         * module may be absent at runtime; any of the three reflection failures leaves rtcWorker
         * null and logs the message.
         */
        public EngineRoot() {
                session = new Session();

                try {
                        rtcWorker = (RTCWorker) Class.forName("cube.rtc.RTCWorkerImpl").newInstance();
                } catch (InstantiationException e) {
                        rtcWorker = null;
                        Log.e("fldy", e.getMessage());
                } catch (IllegalAccessException e) {
                        rtcWorker = null;
                        Log.e("fldy", e.getMessage());
                } catch (ClassNotFoundException e) {
                        rtcWorker = null;
                        Log.e("fldy", e.getMessage());
                }

        }

        /**
         * Brings the engine up once; while started is already set it returns false and changes
         * nothing.
         */
        @Override
        public boolean startup(Context context) {
                if (started) {
                        Log.i("already startup");
                        return false;
                }
                mContext = context;
                Log.i("fldy", "CubeEngine#Startup Version:" + Version.getDescription() + "WB:11719 CC:" + net.cellcloud.Version.getNumbers());

                // 屏蔽IPv6地址支持
                System.setProperty("java.net.preferIPv6Addresses", "false");
                // Both properties steer Java networking to IPv4; they are set before any worker
                // opens a connection.
                System.setProperty("java.net.preferIPv4Stack", "true");

                // Must come before updateLicense, which writes the transport, SIP and resource
                // settings into these preferences.
                CubePreferences.init(context);

                // 更新License
                updateLicense(mContext);

                // 启动 Nucleus
                NucleusAssistant.getInstance().start(mContext, server, port);

                // 启动信令工作者
                if (signalingWorker == null) {
                        // Uses sip_server and sip_port as updateLicense just set them; mode 2 is
                        // the value that onModeChanged treats as ICE enabled with asynchronous
                        // candidates.
                        signalingWorker = new SignalingAgent(sip_server, sip_port, this);
                        ((SignalingAgent) signalingWorker).setMode(2);
                        // The engine listens to its own worker so onStarted can run a register
                        // queued before the worker came up.
                        signalingWorker.addListener(this);
                        signalingWorker.start(context);
                }

                // Services are built after the signaling worker exists because the media and call
                // services receive it, along with the possibly null rtcWorker.
                this.messageService = new MessageServiceImpl();
                this.groupService = new GroupServiceImpl(context, null);
                this.mediaController = new MediaServiceImpl(mContext, rtcWorker, signalingWorker);
                this.callService = new CallServiceImpl(signalingWorker, rtcWorker);
                this.conferenceUA = new ConferenceServiceImpl();
                this.whiteboardService = new WhiteboardServiceImpl();

                ((MessageServiceImpl) this.messageService).start(mContext);

                // 启动 RTC Worker
                UIHandler.runOnUiThreadAsync(new Runnable() {
                        @Override
                        public void run() {
                                // The RTC worker starts asynchronously on the UI thread, so it may
                                // still be starting when startup returns; updateLicense has
                                // already added its ICE servers.
                                if (null != rtcWorker)
                                        rtcWorker.start(mContext, config.isHardwareDecoding());
                        }
                });

                // 启动文件传输管理器
                FileNucleusTransferManager.getInstance().start();

                started = true;

                Utils.logDeviceInfo("CubeEngine");

                // Both workers are added as connectivity listeners before the receiver is
                // subscribed, so the first broadcast already reaches them.
                ConnectionChangeReceiver.addConnectionChangeListener(signalingWorker);
                ConnectionChangeReceiver.addConnectionChangeListener(NucleusAssistant.getInstance());
                registerReceiver(mContext);

                // 检查证书更新
                checkLicenseUpdate();

                return true;
        }

        /**
         * Reverses startup: the RTC worker stops on the UI thread, the stored user is removed, any
         * pending timeout is cancelled, the signaling worker is stopped and dropped, Nucleus
         * stops, and started is cleared so startup can run again. The services built by startup
         * stay in their fields until the next startup replaces them.
         */
        @Override
        public void shutdown() {
                Log.i("CubeEngine#Shutdown");

                UIHandler.runOnUiThreadAsync(new Runnable() {
                        @Override
                        public void run() {
                                if (null != rtcWorker)
                                        rtcWorker.stop();
                        }
                });

                // With the stored credentials removed, resume finds no profile and will not
                // register again by itself.
                CubePreferences.removeUser();

                releaseRegisterTimer();

                if (null != signalingWorker) {
                        signalingWorker.stop();
                        signalingWorker = null;
                }

                NucleusAssistant.getInstance().stop();
                started = false;

                unregisterReceiver(mContext);
                UIHandler.dispose();
        }

        @Override
        public boolean hasStarted() {
                return started;
        }

        @Override
        public Session getSession() {
                return this.session;
        }

        /**
         * True only when a cube id is set and the session last recorded a successful registration.
         */
        public boolean isRegistered() {
                return null != this.getSession().getCubeId()
                        && RegistrationState.RegistrationSucceed == this.getSession().getRegistrationState();
        }

        @Override
        public boolean isRegistered(String cubeId) {
                return null != cubeId
                        && cubeId.equals(this.getSession().getCubeId())
                        && RegistrationState.RegistrationSucceed == this.getSession().getRegistrationState();
        }

        @Override
        public boolean register(String username, String password) {
                // Passes no display name, so register later uses the username as the display name.
                return this.register(username, password, null);
        }

        @Override
        public boolean register(String username, String password, String displayName) {
                return this.register(username, password, displayName, false);
        }

        /**
         * Runs a chain of checks, any of which may end the call: refuse during a call, drop calls
         * within a second of the last attempt or while a timeout is pending, enforce the license
         * date window and account range, check the network. It then reports the current state if
         * already registered or registering, or else starts registration through the message
         * service and the signaling worker. True means the request was accepted or is under way,
         * not that it succeeded; the outcome comes through onRegisterStateChanged or the timeout
         * task.
         */
        public boolean register(final String username, String password, String displayName, boolean automatic) {
                // Needs startup to have created signalingWorker; a register during a call returns
                // false with no listener callback.
                if (this.signalingWorker.isCalling()) {
                        Log.w("fldy" + String.valueOf(EngineRoot.class), "Can not process register account in calling");
                        return false;
                }

                // Throttle example: a call at t=5000 ms, then one at t=5600 ms returns true for
                // the second without registering; a call at t=6200 ms passes and becomes the new
                // start time.
                if (System.currentTimeMillis() - startRegisterTime < 1000) {
                        return true;
                } else {
                        startRegisterTime = System.currentTimeMillis();
                }

                // 启动注册超时器
                if (null != this.registerTimeoutTask) {
                        // A pending timeout task means an attempt is already running, so this call
                        // only reports true.
                        return true;
                }

                // Posted to the UI handler to fire after registerTimeout; releaseRegisterTimer
                // cancels it once a final state arrives.
                this.registerTimeoutTask = new RegisterTimeoutTask();
                UIHandler.postDelayed(this.registerTimeoutTask, this.registerTimeout);


                // The license checks apply only when a license was loaded; without one any
                // username goes on to the network check.
                if (this.license.isInit()) {
                        Log.i("fldy" + String.valueOf(EngineRoot.class), "证书有效期：" + Utils.formatDate(this.license.getBeginDate()) + "-" + Utils.formatDate(this.license.getEndDate()));
                        // Both bounds are compared with the current wall-clock time in
                        // milliseconds; outside the window listeners get LicenseOutDate and the
                        // call returns false.
                        if (System.currentTimeMillis() < this.license.getBeginDate() || System.currentTimeMillis() > this.license.getEndDate()) {
                                // 如果证书不可用，则不允许注册
                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                                // The session id is set only when a listener will
                                                // hear of the failure, so the callback carries the
                                                // rejected username.
                                                if (registrationListeners.size() > 0) {
                                                        session.setCubeId(username.toString());

                                                        Log.e("fldy" + String.valueOf(EngineRoot.class), "onRegistrationFailed:" + CubeErrorCode.LicenseOutDate);
                                                        for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                RegistrationListener l = iter.next();
                                                                l.onRegistrationFailed(session, CubeErrorCode.LicenseOutDate);
                                                        }
                                                }
                                        }
                                });
                                return false;
                        }
                        Log.i("fldy" + String.valueOf(EngineRoot.class), "可使用账号：" + this.license.getBeginNumber() + "-" + this.license.getEndNumber());
                        // The username is parsed as a long here, so with a license a non-numeric
                        // username throws NumberFormatException. Example: a range of 10000 to
                        // 19999 accepts "12345" and rejects "20000" with InvalidAccount.
                        if (this.license.getBeginNumber() > Long.valueOf(username) || this.license.getEndNumber() < Long.valueOf(username)) {
                                // 当前使用的证书仅允许限制的ID注册
                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (registrationListeners.size() > 0) {
                                                        session.setCubeId(username.toString());

                                                        Log.e("fldy" + String.valueOf(EngineRoot.class), "onRegistrationFailed:" + CubeErrorCode.InvalidAccount);
                                                        for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                RegistrationListener l = iter.next();
                                                                l.onRegistrationFailed(session, CubeErrorCode.InvalidAccount);
                                                        }
                                                }
                                        }
                                });
                                return false;
                        }
                }

                // Credentials are recorded only after the license checks, so rejected attempts
                // leave the earlier values in place.
                this.autosign = automatic;
                this.username = username;
                this.password = password;
                this.displayname = displayName;

                session.setCubeId(username.toString());
                // The display name falls back to the username; for example register("12345", pw,
                // null) shows "12345".
                session.setDisplayName(null != displayName ? displayName : username.toString());

                // When offline, listeners get NetworkNotReachable and nothing is sent; the session
                // id and display name were already updated above.
                if (Utils.isNetworkAvailable(mContext) == NetworkStatus.NotReachable) {
                        Log.w("Network is not reachable.");
                        // 网络空闲，回调注册错误
                        if (this.registrationListeners.size() > 0) {
                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                                Log.e("fldy" + String.valueOf(EngineRoot.class), "onRegistrationFailed:" + CubeErrorCode.NetworkNotReachable);
                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                        RegistrationListener l = iter.next();
                                                        l.onRegistrationFailed(session, CubeErrorCode.NetworkNotReachable);
                                                }
                                        }
                                });
                        }
                        return false;
                }

                // Already registered: listeners are told of success again and no new request is
                // sent.
                if (RegistrationState.RegistrationSucceed == this.session.getRegistrationState()) {
                        // 已登录
                        if (this.registrationListeners.size() > 0) {
                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                        RegistrationListener l = iter.next();
                                                        l.onRegistrationSucceed(session);
                                                }
                                        }
                                });
                        }

                        return true;
                } else if (RegistrationState.RegistrationProgress == this.session.getRegistrationState()) {
                        // 登录中
                        if (this.registrationListeners.size() > 0) {
                                // Registration in progress: listeners get a progress callback and
                                // the running attempt goes on.
                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                        RegistrationListener l = iter.next();
                                                        l.onRegistrationProgress(session);
                                                }
                                        }
                                });
                        }
                        return true;
                }

                // 发起注册
                if (RegistrationState.RegistrationSucceed != this.session.getRegistrationState()) {

                        ((MessageServiceImpl) this.messageService).register(username, password, displayName);

                        // The message service registers first. If signaling is not working, the
                        // register call is queued in signalingStartedCallback and the worker is
                        // started; onStarted posts that call one second after the worker reports
                        // it has started.
                        if (!this.signalingWorker.isWorking()) {
                                if (null != this.signalingStartedCallback) {
                                        // Any earlier queued register is dropped, so only the
                                        // newest credentials are sent.
                                        this.signalingStartedCallback = null;
                                }

                                // 信令服务器启动完成后，注册回调
                                this.signalingStartedCallback = new Runnable() {
                                        @Override
                                        public void run() {
                                                signalingWorker.register(username, password);
                                        }
                                };

                                // The result only tells whether the worker start was accepted; the
                                // registration itself happens later, in the queued callback.
                                if (this.signalingWorker.start(this.mContext)) {
                                        return true;
                                }

                                return false;
                        } else {
                                // With signaling already working, the register goes out at once
                                // and its boolean becomes the result.
                                if (this.signalingWorker.register(username, password)) {
                                        return true;
                                }
                        }
                }

                // Reached when the working signaling worker declines the register request.
                return false;
        }

        /**
         * Removes stored credentials first, so even an unregister refused during a call stops
         * resume from registering again. Otherwise it cancels any pending timeout and, unless the
         * session is already RegistrationNone, unregisters both the message service and signaling
         * and resets the session state at once rather than waiting for RegistrationCleared.
         * Outside a call it returns true.
         */
        @Override
        public boolean unregister() {

                CubePreferences.removeUser();

                if (this.signalingWorker.isCalling()) {
                        // 通话状态，则不允许注销
                        Log.w("fldy" + String.valueOf(EngineRoot.class), "Can not process unregister account in calling");
                        return false;
                }

                releaseRegisterTimer();

                if (RegistrationState.RegistrationNone != this.session.getRegistrationState()) {

                        ((MessageServiceImpl) this.messageService).unregister();

                        this.signalingWorker.unregister();
                        // 注销后，把session的注册状态设为 未注册状态
                        this.session.setRegistrationState(RegistrationState.RegistrationNone);
                }

                return true;
        }

        @Override
        public GroupService getGroupService() {
                return this.groupService;
        }

        /**
         * Runs the register that register queued while the worker was not yet working, posting it
         * with a one-second delay; clearing the field keeps a later start from repeating it.
         */
        @Override
        public void onStarted(SignalingWorker worker) {
                if (null != this.signalingStartedCallback) {
                        // 信令服务器启动完成后，等待1秒回调注册任务
                        UIHandler.postDelayed(this.signalingStartedCallback, 1000);
                        this.signalingStartedCallback = null;
                }
        }

        @Override
        public void onStopped(SignalingWorker worker) {

        }

        /**
         * Maps each reported state to listener callbacks by comparing it with the state the
         * session held before this call, then records the new state at the end. Any state other
         * than RegistrationProgress ends the attempt and cancels the timeout. The early returns
         * taken while autosign is set skip the final setRegistrationState, so in those cases the
         * session keeps its earlier state.
         */
        @Override
        public void onRegisterStateChanged(SignalingWorker worker, final RegistrationState state) {
                // The lock is the state object passed in, so two calls that report the same state
                // run one at a time, while calls that report different states do not block each
                // other.
                synchronized (state) {
                        if (RegistrationState.RegistrationProgress != state) {
                                releaseRegisterTimer();
                        }

                        // Read before the update at the end so that changes from one state to
                        // another can be detected.
                        RegistrationState lastState = this.session.getRegistrationState();

                        if (RegistrationState.RegistrationProgress == state) {
                                // 注册中
                                if (this.autosign) {
                                        return;
                                }

                                // Progress is reported only when coming from None, Failed or
                                // Cleared, so repeated progress reports from the worker reach
                                // listeners once.
                                if ((lastState == RegistrationState.RegistrationNone
                                        || lastState == RegistrationState.RegistrationFailed
                                        || lastState == RegistrationState.RegistrationCleared)
                                        && this.registrationListeners.size() > 0) {
                                        UIHandler.runOnUiThreadAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                        for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                RegistrationListener l = iter.next();
                                                                l.onRegistrationProgress(session);
                                                        }
                                                }
                                        });
                                }
                        } else if (RegistrationState.RegistrationSucceed == state) {
                                // 注册成功
                                if (this.autosign) {
                                        // The first success of an automatic register is silent and
                                        // clears the flag, so later successes take the normal
                                        // path; credentials are not saved again in this case.
                                        this.autosign = false;
                                        return;
                                }

                                // The saved credentials are what resume reads to register by
                                // itself after the app wakes.
                                CubePreferences.initUser(this.username, this.password, this.displayname);

                                // Success while already succeeded is treated as a refresh and only
                                // logged, so listeners hear onRegistrationSucceed once per
                                // registration.
                                if (lastState == RegistrationState.RegistrationSucceed) {
                                        if (this.registrationListeners.size() > 0) {
                                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                Log.w("Sip heartbeat");
                                                        }
                                                });
                                        }
                                } else {
                                        if (this.registrationListeners.size() > 0) {
                                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                Log.i("fldy" + String.valueOf(EngineRoot.class), "onRegistrationSucceed:");
                                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                        RegistrationListener l = iter.next();
                                                                        l.onRegistrationSucceed(session);
                                                                }
                                                        }
                                                });
                                        }
                                }
                        } else if (RegistrationState.RegistrationFailed == state) {
                                // 注册失败
                                if (this.autosign) {
                                        // 自动注册失败，则退出
                                        return;
                                }

                                // 检查网络
                                if (Utils.isNetworkAvailable(mContext) == NetworkStatus.NotReachable) {
                                        // 网络空闲，回调注册错误
                                        if (this.registrationListeners.size() > 0) {
                                                // Failure while the network is unreachable is
                                                // reported as NetworkNotReachable and keeps the
                                                // stored credentials, so resume can try them again.
                                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                Log.e("fldy" + String.valueOf(EngineRoot.class), "onRegistrationFailed:" + CubeErrorCode.NetworkNotReachable);
                                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                        RegistrationListener l = iter.next();
                                                                        l.onRegistrationFailed(session, CubeErrorCode.NetworkNotReachable);
                                                                }
                                                        }
                                                });
                                        }
                                } else {
                                        // 移除本地存储的用户信息
                                        CubePreferences.removeUser();

                                        // Failure on a reachable network is reported as
                                        // Unauthorized; the stored credentials were just removed,
                                        // so resume will not reuse them.
                                        if (this.registrationListeners.size() > 0) {
                                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                Log.e("fldy" + String.valueOf(EngineRoot.class), "onRegistrationFailed:" + CubeErrorCode.Unauthorized);
                                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                        RegistrationListener l = iter.next();
                                                                        l.onRegistrationFailed(session, CubeErrorCode.Unauthorized);
                                                                }
                                                        }
                                                });
                                        }
                                }
                        } else if (RegistrationState.RegistrationCleared == state) {
                                // 注销完成
                                if (this.autosign) {
                                        return;
                                }

                                // Cleared, which follows an unregister, is passed on to listeners
                                // unless an automatic register is running.
                                if (this.registrationListeners.size() > 0) {
                                        UIHandler.runOnUiThreadAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                        for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                                RegistrationListener l = iter.next();
                                                                l.onRegistrationCleared(session);
                                                        }
                                                }
                                        });
                                }
                        }

                        // Recorded after the listener runnables are posted; they read the session
                        // when they run on the UI thread, which may be after this update.
                        this.session.setRegistrationState(state);
                }
        }

        /**
         * The engine takes no action on call, candidate or media events; these overrides only fill
         * in the listener interface.
         */
        @Override
        public void onIncall(SignalingWorker worker,
                             CallDirection direction, String remote, String callId) {
        }

        @Override
        public void onProgress(SignalingWorker worker, String callId) {
        }

        @Override
        public void onRinging(SignalingWorker worker, String callId) {
        }

        @Override
        public void onInvite(SignalingWorker worker,
                             CallDirection direction, String remote, String callId) {
        }

        @Override
        public void onFailed(SignalingWorker worker, String callId, CubeErrorCode error) {
        }

        @Override
        public void onEnd(SignalingWorker worker, String callId) {
        }

        @Override
        public void onCandidate(SignalingWorker worker, String callId, JSONObject candidate) {

        }

        @Override
        public void onMediaConsult(SignalingWorker worker, String callId, MEDIA_OPERATE op) {
        }

        /**
         * Mode 2 turns on asynchronous candidates and ICE, mode 1 turns both off, and any other
         * value leaves the RTC worker as it is; nothing happens when the worker failed to load.
         */
        @Override
        public void onModeChanged(int mode) {
                if (null != this.rtcWorker) {
                        if (mode == 2) {
                                this.rtcWorker.setAsyncCandidateEnabled(true);
                                this.rtcWorker.setIceDisabled(false);
                        } else if (mode == 1) {
                                this.rtcWorker.setAsyncCandidateEnabled(false);
                                this.rtcWorker.setIceDisabled(true);
                        }
                }
        }

        @Override
        public boolean setResourcePath(String path) {
                // Same preferences call that updateLicense makes for the configured resource
                // directory; the result tells whether the path was accepted.
                return CubePreferences.setResourcePath(path);
        }

        @Override
        public CubeConfig getCubeConfig() {
                return this.config;
        }

        /**
         * Replaces the config (null is ignored) and, for VideoSize.SMART, picks a camera preview
         * size. The chosen width and height are only logged; only the fallback writes back, by
         * switching the config to QVGA. startup reads transport, SIP, resource and decoding
         * settings from this config, so it must be set before startup for them to apply.
         */
        @Override
        public void setCubeConfig(CubeConfig config) {
                if (null == config) {
                        return;
                }

                this.config = config;

                String width = String.valueOf(config.getVideoSize().getWidth());
                String height = String.valueOf(config.getVideoSize().getHeight());

                if (config.getVideoSize() == VideoSize.SMART) {
                        VideoSize expectedSize = VideoSize.QVGA;

                        Size sizeResult = null;
                        // Walks the preview sizes in their given order, keeping each size whose
                        // longer side reaches the expected width and stopping at the first that
                        // does not; with a list ordered from large to small this ends on the
                        // smallest size that is big enough.
                        List<Size> sizeList = Utils.getCameraSupportedPreviewSizes(true);
                        if (null != sizeList) {
                                Iterator<Size> iter = sizeList.iterator();
                                while (iter.hasNext()) {
                                        Size size = iter.next();
                                        // Landscape sizes test their width and other sizes test
                                        // their height, both against the expected width. Example
                                        // with an expected width of 320: 1280x720 is kept, 640x480
                                        // is kept, 176x144 ends the loop, so the result is
                                        // 640x480.
                                        if (size.width > size.height) {
                                                if (size.width >= expectedSize.getWidth()) {
                                                        sizeResult = size;
                                                } else {
                                                        break;
                                                }
                                        } else {
                                                if (size.height >= expectedSize.getWidth()) {
                                                        sizeResult = size;
                                                } else {
                                                        break;
                                                }
                                        }
                                }
                        }

                        // With no usable size (no list, or a first entry already too small) the
                        // fallback is 320x240 and the config switches to QVGA.
                        if (null != sizeResult) {
                                width = String.valueOf(sizeResult.width);
                                height = String.valueOf(sizeResult.height);
                        } else {
                                width = "320";
                                height = "240";
                                config.setVideoSize(VideoSize.QVGA);
                        }

                        Log.i("Smart video size is: " + width + " x " + height);
                }
        }

        /**
         * Puts Nucleus to sleep only when the engine is awake and the app is no longer in front;
         * calls made while in the foreground or already asleep do nothing.
         */
        @Override
        public void pause() {
                if (this.isSleep) {
                        return;
                }

                if (this.isRunningForeground()) {
                        return;
                }

                this.isSleep = true;

                Log.i("fldy", "CubeEngine#Pause");
                NucleusAssistant.getInstance().sleep();
        }

        @Override
        public void resume() {
                // Wakes Nucleus only when asleep and the app is in front, then registers with the
                // stored credentials if the session is not registered; passing true for automatic
                // keeps that attempt's progress and success silent toward listeners.
                if (!this.isSleep || !this.isRunningForeground()) {
                        return;
                }

                this.isSleep = false;

                Log.i("fldy", "CubeEngine#Resume");
                NucleusAssistant.getInstance().wakeup();

                //这里优化下，不是苏醒退出都不登陆，是在未登录的情况下再登陆。
                if (!isRegistered()) {
                        //判断一下是否需要重新登陆
                        String[] profile = CubePreferences.getUserInfo();
                        // profile holds username, password and display name at indices 0 to 2;
                        // username and password must both be present, and a missing display name
                        // falls back to the username.
                        if (null != profile[0] && null != profile[1]) {
                                String displayname = (null != profile[2]) ? profile[2] : profile[0];

                                // 调用登录方法
                                this.register(profile[0], profile[1], displayname, true);
                        }
                }
        }

        @Override
        public MessageService getMessageService() {
                return this.messageService;
        }

        @Override
        public MediaService getMediaService() {
                return this.mediaController;
        }

        @Override
        public LiveChannelService getLiveChannelService() {
                // Always returns null, so callers must cope with having no live channel service.
                Log.e("fldy" + String.valueOf(EngineRoot.class), "developing ...");
                return null;
        }

        @Override
        public WhiteboardService getWhiteboardService() {
                return this.whiteboardService;
        }

        @Override
        public CallService getCallService() {
                return this.callService;
        }

        @Override
        public ConferenceService getConferenceService() {
                return this.conferenceUA;
        }

        /**
         * 添加注册监听器。
         *
         * @param listener 实现 RegistrationListener 的对象。
         */
        @Override
        public void addRegistrationListener(RegistrationListener listener) {
                // Duplicates are not filtered, so a listener added twice is called twice per
                // event.
                this.registrationListeners.add(listener);
        }

        /**
         * 移除注册监听器。
         *
         * @param listener 实现 RegistrationListener 的对象。
         */
        @Override
        public void removeRegistrationListener(RegistrationListener listener) {
                // Removes one occurrence only, matching the add that allows duplicates.
                this.registrationListeners.remove(listener);
        }

        /**
         * Cancels the pending timeout on the UI handler and clears the field, which lets the next
         * register call create a new one; it does nothing when no timeout is pending.
         */
        final void releaseRegisterTimer() {
                if (null != this.registerTimeoutTask) {
                        UIHandler.removeCallbacks(this.registerTimeoutTask);
                        this.registerTimeoutTask = null;
                }
        }

        /**
         * Fires registerTimeout ms after register posts it unless a final state cancels it first;
         * it marks the session as failed and reports RegisterTimeout to listeners.
         */
        class RegisterTimeoutTask implements Runnable {
                public void run() {
                        Log.e("Register timeout");
                        // The session is marked failed even for automatic registers, so
                        // isRegistered turns false while listeners are told nothing.
                        session.setRegistrationState(RegistrationState.RegistrationFailed);
                        if (registrationListeners.size() > 0) {
                                if (autosign) {
                                        return;
                                }

                                UIHandler.runOnUiThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                                Log.e("fldy" + String.valueOf(EngineRoot.class), "onRegistrationFailed:" + CubeErrorCode.RegisterTimeout);
                                                for (Iterator<RegistrationListener> iter = registrationListeners.iterator(); iter.hasNext(); ) {
                                                        RegistrationListener l = iter.next();
                                                        l.onRegistrationFailed(session, CubeErrorCode.RegisterTimeout);
                                                }
                                        }
                                });
                        }

                        // 释放注册器
                        releaseRegisterTimer();
                }
        }
}
