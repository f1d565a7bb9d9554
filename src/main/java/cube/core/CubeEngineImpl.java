/*
 * Runs one client engine: startup loads settings, configuration and the stored license, creates
 * the signaling worker and every service, and listens for connectivity changes; shutdown releases
 * all of these in a fixed order. A register call goes through doRegister, which either fails at
 * once, deferring the attempt in retryTask while the license refreshes or signaling comes up, or
 * sends the registration through the running signaling worker. onServerConnected and
 * onWorkerStarted run the deferred task, a 15-second timeout task reports a failure if nothing
 * answers, and onRegistrationStateChanged turns worker states into session state and listener
 * callbacks. Listener callbacks are posted to the main thread, and license refreshes flow through
 * applyLicenseToNucleus into the connector, the services and the RTC ICE servers.
 */
package cube.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import cube.impl.rtc.RTCWorker;
import cube.impl.signaling.SignalingWorker;
import cube.service.CubeCallback;
import cube.service.CubeConfig;
import cube.service.CubeEngine;
import cube.service.CubeEngineListener;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.CubeState;
import cube.service.DeviceInfo;
import cube.service.RegistrationListener;
import cube.service.RegistrationState;
import cube.service.Session;
import cube.service.Version;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;
import cube.service.call.CallService;
import cube.service.conference.ConferenceService;
import cube.service.file.FileManagerService;
import cube.service.group.GroupService;
import cube.service.instruction.InstructionService;
import cube.service.live.LiveChannelService;
import cube.service.media.MediaService;
import cube.service.message.MessageService;
import cube.service.whiteboard.WhiteboardService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cube 引擎。
 */
public class CubeEngineImpl extends CubeEngine implements TaskCallback, ModeListener
        , SignalingListener, ResponseListener, ServerListener {

    // 任务超时
    class RegisterTimeoutTask implements Runnable {
        private RegisterTimeoutTask() {
        }

        /**
         * Fires registerTimeoutMillis after doRegister schedules it, unless cancelRegisterTimeout
         * removed it first. It drops any deferred retry, nulls the timeout reference so doRegister
         * stops treating an attempt as in flight, marks the session failed, then reports
         * RegisterTimeout to each registration listener on the main thread.
         */
        @Override
        public void run() {
            Logger.error(TAG, "Register timeout");
            cancelRetryTask();
            // Without clearing registerTimeoutTask here, every later doRegister would return early
            // at its in-flight check and registration could never be retried.
            cancelRegisterTimeout();
            session.setRegistrationState(RegistrationState.RegistrationFailed);
            // Nothing is posted when no listener is registered, but the session state above is set
            // either way.
            if (registrationListeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(TAG + CubeEngineImpl.class, "onRegistrationFailed:" + CubeErrorCode.RegisterTimeout);
                        for (int i = 0; i < registrationListeners.size(); ++i) {
                            registrationListeners.get(i).onRegistrationFailed(session
                                    , new CubeError(CubeErrorCode.RegisterTimeout.getCode(), "RegisterTimeout"));
                        }
                    }
                });
            }
        }
    }

    private static final String TAG = "fldycore";
    /**
     * Temporary archive created in the app files directory, filled from the certificate asset,
     * unzipped there and then deleted by prepareCertificates.
     */
    private static String CERT_ZIP_NAME = "cert.zip";
    /**
     * Search key handed to DeviceHelper.findAssetContaining to pick the asset that holds the
     * zipped certificates.
     */
    private static String CERT_ASSET_NAME = "cert";
    /**
     * After unzipping, the key and certificate are expected under filesDir/cert/ssl.key and
     * filesDir/cert/ssl.crt.
     */
    private static String CERT_DIR_NAME = "cert";

    private static String SSL_KEY_NAME = "ssl.key";
    private static String SSL_CERT_NAME = "ssl.crt";

    /**
     * Replaced by a new Session on each startup; holds the account id, display name and
     * registration state read by isSessionReady, isRegistered and the listener callbacks.
     */
    private Session session = null;

    private Context context = null;
    /**
     * Non-null exactly while the connectivity receiver is registered with the context, so
     * registration happens once per startup.
     */
    private ConnectionChangeReceiver connectionReceiver;

    /**
     * Set by a successful startup and cleared by shutdown; the lazy service getters and
     * pause/resume check it.
     */
    private boolean started = false;
    /**
     * Copied from CubeConfig.isAlwaysOnline in setCubeConfig; when false, autoRegister does
     * nothing.
     */
    private boolean alwaysOnline = true;
    /**
     * True while startup runs, so a second startup call is rejected.
     */
    private boolean starting = false;

    /**
     * Created lazily by initSignaling and set back to null by stopSignaling, so a later start
     * builds a fresh worker.
     */
    private DualSignalingWorker signalingService = null;

    /**
     * Deferred registration step set by doRegister and posted by onServerConnected or
     * onWorkerStarted once the server or worker is up; cancelRetryTask removes it. Volatile
     * because those callbacks read it outside the engine monitor.
     */
    private volatile Runnable retryTask = null;
    /**
     * Held by onServerConnected and onWorkerStarted while they re-read retryTask before posting
     * it.
     */
    private Object retryLock = new Object();

    /**
     * Defaults until setCubeConfig replaces it; its values reach CubeSettings only when startup
     * calls applyConfig.
     */
    private CubeConfig cubeConfig = new CubeConfig();

    /**
     * Loaded from storage in startup and refreshed by checkLicenseUpdate; applyLicenseToNucleus
     * pushes it into the connector and services.
     */
    private License2 licenseInfo = new License2();

    /**
     * Duplicates and null are rejected on add; entries are iterated on the main thread for start,
     * stop, failure and state callbacks.
     */
    private List<CubeEngineListener> cubeEngineListeners = new ArrayList<>();
    /**
     * Receives registration and device callbacks; stopSignaling clears this list, so apps add
     * their listeners again after a shutdown and restart.
     */
    private List<RegistrationListener> registrationListeners = new ArrayList<>();

    /**
     * Credentials from the latest accepted doRegister; onRegistrationStateChanged saves them
     * through CubeSettings.saveAccount when registration succeeds.
     */
    private String cubeId = null;
    private String password = null;
    private String displayName = null;
    /**
     * License token; when present, checkLicenseUpdate sends it instead of the app key and queries
     * the token endpoint.
     */
    private String token = null;


    /**
     * Set from doRegister's callback argument, which autoRegister passes as true; while set,
     * onRegistrationStateChanged only records states in the session without notifying listeners,
     * and it clears once a state other than progress arrives.
     */
    private boolean retryRegister = false;

    /**
     * Time of the last doRegister that passed the one-second throttle; the license retry lowers it
     * on purpose to get past that throttle.
     */
    private long lastRegisterTime = 0;

    /**
     * Delay in milliseconds before RegisterTimeoutTask declares the attempt failed.
     */
    private final long registerTimeoutMillis = 15000;

    /**
     * Starts true so the first resume can wake the connector; pause and resume flip it only while
     * the engine is started.
     */
    private boolean paused = true;

    /**
     * Loaded by class name in initRtcWorker; stays null when that class cannot be loaded or
     * instantiated.
     */
    private RTCWorker rtcWorker = null;
    private CallService callService = null;
    private GroupService groupService = null;
    private MediaService mediaService = null;
    private MessageService messageService = null;
    private ConferenceService conferenceService = null;
    private WhiteboardService whiteboardService = null;
    private FileManagerService fileManagerService = null;
    private LiveChannelService liveChannelService = null;
    private InstructionService instructionService = null;

    /**
     * Changed only inside updateState's main-thread runnable, and only when the new value differs.
     */
    private CubeState cubeState = CubeState.NORMAL;

    /**
     * Non-null while a registration attempt waits for an outcome; doRegister refuses to start
     * another until it is cancelled or fires.
     */
    private RegisterTimeoutTask registerTimeoutTask = null;

    /**
     * A session exists from construction, so getSession and isSessionReady work before startup.
     */
    public CubeEngineImpl() {
        super();
        this.session = new Session();
    }

    /**
     * Each bind method pushes licenseInfo into its service only if that service has been created;
     * applyLicenseToNucleus calls them after every license load or update.
     */
    private synchronized void bindCallService() {
        if (null != this.callService) {
            ((CallServiceImpl)this.callService).setConfig(this.licenseInfo);
        }
    }

    private synchronized void bindConferenceService() {
        if (null != this.conferenceService) {
            ((ConferenceController)this.conferenceService).applyConfig(this.licenseInfo);
        }
    }

    private synchronized void bindWhiteboardService() {
        if (null != this.whiteboardService) {
            ((CubeWhiteboardService)this.whiteboardService).setConfig(this.licenseInfo);
        }
    }

    private synchronized void bindFileManagerService() {
        if (null != this.fileManagerService) {
            ((FileManagerImpl)this.fileManagerService).setConfig(this.licenseInfo);
        }
    }

    private synchronized void bindLiveChannelService() {
        if (null != this.liveChannelService) {
            ((LiveChannelManager)this.liveChannelService).setEngineListener(this.licenseInfo);
        }
    }

    private synchronized void bindInstructionService() {
        if (null != this.instructionService) {
            ((TalkInstructionService)this.instructionService).setEngineListener(this.licenseInfo);
        }
    }

    /**
     * The connector and worker leave the connectivity listeners and the engine leaves the worker's
     * listeners before the worker stops, so no further signaling callback reaches the engine. The
     * registration state then drops to none and the registration listener list is emptied.
     */
    private synchronized void stopSignaling() {
        if (null != signalingService) {
            ConnectionChangeReceiver.removeListener(ServerConnector.getInstance());
            ConnectionChangeReceiver.removeListener(signalingService);
            signalingService.removeListener(this);
            signalingService.stop();
            signalingService = null;
            ServerConnector.getInstance().shutdown();
        }

        if (null != this.session) {
            session.setRegistrationState(RegistrationState.RegistrationNone);
        }

        this.registrationListeners.clear();
    }

    /**
     * Stopping runs on the main thread, the same thread initRtcWorker uses to start the worker;
     * the null check repeats inside because the field may change before the posted task runs.
     */
    private synchronized void stopRtcWorker() {
        if (null != this.rtcWorker) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != rtcWorker) {
                        rtcWorker.stop();
                        rtcWorker = null;
                    }
                }
            });
        }
    }

    /**
     * Each release method runs its service's own teardown and then nulls the field, so a lazy
     * getter or initServices creates a new instance on the next startup.
     */
    private synchronized void releaseMessageService() {
        if (null != messageService) {
            ((MessageServiceImpl) messageService).stop();
            messageService = null;
        }
    }

    private synchronized void releaseGroupService() {
        if (null != groupService) {
            ((GroupServiceImpl) groupService).unregister();
            groupService = null;
        }
    }

    private synchronized void releaseMediaService() {
        if (null != this.mediaService) {
            ((MediaController) this.mediaService).clearState();
            this.mediaService = null;
        }
    }

    private synchronized void releaseCallService() {
        if (null != this.callService) {
            ((CallServiceImpl) this.callService).detach();
            this.callService = null;
        }
    }

    private synchronized void releaseConferenceService() {
        if (null != this.conferenceService) {
            ((ConferenceController) this.conferenceService).release();
            this.conferenceService = null;
        }
    }

    private synchronized void releaseWhiteboardService() {
        if (null != this.whiteboardService) {
            ((CubeWhiteboardService) this.whiteboardService).destroy();
            this.whiteboardService = null;
        }
    }

    private synchronized void releaseFileManagerService() {
        if (null != this.fileManagerService) {
            ((FileManagerImpl) this.fileManagerService).release();
            this.fileManagerService = null;
        }
    }

    private synchronized void releaseLiveChannelService() {
        if (null != this.liveChannelService) {
            ((LiveChannelManager) this.liveChannelService).clearChannelListeners();
            this.liveChannelService = null;
        }
    }

    private synchronized void releaseInstructionService() {
        if (null != this.instructionService) {
            ((TalkInstructionService) this.instructionService).unregisterTalkListener();
            this.instructionService = null;
        }
    }


    /**
     * Listens for connectivity changes and ACTION_TIME_TICK, which the platform sends once a
     * minute; the engine, connector and worker subscribe through
     * ConnectionChangeReceiver.addListener.
     */
    private void registerNetworkReceiver(Context context) {
        if (null != context) {
            if (null == this.connectionReceiver) {
                // 注册网络状态变化广播
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(Intent.ACTION_TIME_TICK);
                this.connectionReceiver = new ConnectionChangeReceiver();
                context.registerReceiver(this.connectionReceiver, filter);
            }
        }
    }

    /**
     * Copies the certificate asset into the given file: the first read discards a prefix four
     * bytes long (the length of "CUBE" as bytes), then the rest is copied in 2048-byte chunks
     * until read returns zero or -1.
     */
    private void copyCertFromAssets(Context context, File file) throws IOException {
        byte[] tmp = new byte[2048];
        InputStream inputStream = context.getAssets().open(DeviceHelper.findAssetContaining(context, CERT_ASSET_NAME));
        OutputStream outputStream = new FileOutputStream(file);
        int index = 0;
        inputStream.read(new byte["CUBE".getBytes().length]);
        while ((index = inputStream.read(tmp)) > 0) {
            outputStream.write(tmp, 0, index);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Returns true when the attempt is accepted, deferred or ignored as a repeat, and false when
     * it fails at once; the real outcome arrives later through onRegistrationStateChanged or
     * RegisterTimeoutTask. The callback flag becomes retryRegister, which decides whether
     * listeners hear about the states that follow.
     */
    private synchronized boolean doRegister(final String cubeId, final String password, final String displayName, boolean callback) {
        //检测1:防止客户乱起线程。
        if (System.currentTimeMillis() - lastRegisterTime < 1000) {
            Logger.info(TAG, "double register");
            return true;
        }
        // The timestamp moves before the in-flight check, so a call refused because a timeout task
        // exists still restarts the one-second window.
        lastRegisterTime = System.currentTimeMillis();
        if (registerTimeoutTask != null) {
            return true;
        }
        Logger.info(TAG, "register:" + cubeId);

        retryRegister = callback;
        // The timeout is armed before the checks below; every immediate failure path cancels it so
        // a timeout failure never follows the immediate one.
        registerTimeoutTask = new RegisterTimeoutTask();
        MainThreadHandler.runDelayed(registerTimeoutTask, registerTimeoutMillis);

        this.cubeId = cubeId;
        this.password = password;
        this.displayName = displayName;
        this.session.setCubeId(cubeId != null ? cubeId.toString() : null);
        // The display name falls back to the account id when none is given.
        this.session.setDisplayName(displayName != null ? displayName : cubeId);
        // A missing id or password is reported as InvalidAccount; the failed state is set inside
        // the posted runnable, on the main thread.
        if (null == cubeId || null == password) {
            // 检测2，账号为空
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    session.setRegistrationState(RegistrationState.RegistrationFailed);
                    if (registrationListeners.size() > 0) {
                        Logger.error(TAG + CubeEngineImpl.class, "onRegistrationFailed:" + CubeErrorCode.InvalidAccount);
                        for (int i = 0; i < registrationListeners.size(); ++i) {
                            registrationListeners.get(i).onRegistrationFailed(session
                                    , new CubeError(CubeErrorCode.InvalidAccount.getCode(), "InvalidAccount"));
                        }
                    }
                }
            });
            cancelRegisterTimeout();
            return false;
        }
        // The local database name is keyed to the account before the network and license checks.
        CubeSettings.setDbName(this.cubeId);
        // When offline, the failed state is set only inside the posted runnable, and that runnable
        // is posted only if listeners exist.
        if (DeviceHelper.getReachability(this.context) == Reachability.NotReachable) {
            //检测3，无网络。
            if (registrationListeners.size() > 0) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        session.setRegistrationState(RegistrationState.RegistrationFailed);
                        Logger.error(TAG + String.valueOf(CubeEngineImpl.class), "onRegistrationFailed:" + CubeErrorCode.NetworkNotReachable);
                        for (int i = 0; i < registrationListeners.size(); ++i) {
                            registrationListeners.get(i).onRegistrationFailed(session, new cube.service.CubeError(CubeErrorCode.NetworkNotReachable.getCode(), "NetworkNotReachable"));
                        }
                    }
                });
            }
            cancelRegisterTimeout();
            return false;
        }
        //检测4，license是否有效
        if (!licenseInfo.isLoaded() || System.currentTimeMillis() - CubeSettings.getLicenseUpdateTime() > 24 * 3600 * 1000) {
            //防止多次进入创建多个线程
            if (retryTask == null) {
                Logger.info(TAG, "register call back wait license : " + licenseInfo.isLoaded());
                retryTask = new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "register call back wait license 2");
                        //修改时间做一个特殊标记
                        lastRegisterTime = lastRegisterTime - 1234;
                        // Clearing the timeout first is required, otherwise the retried doRegister
                        // would stop at its in-flight check.
                        cancelRegisterTimeout();
                        cancelRetryTask();
                        doRegister(CubeEngineImpl.this.cubeId, password, displayName, false);
                    }
                };
            }
            // Asynchronous; the deferred task runs later when onServerConnected or onWorkerStarted
            // posts it, or after onCancel starts signaling.
            checkLicenseUpdate();
        } else {
            if (licenseInfo.isLoaded()) {
                Logger.info(TAG+String.valueOf(CubeEngineImpl.class), "证书有效期：" + DeviceHelper.formatDateTime(licenseInfo.getBeginDate()) + "-" + DeviceHelper.formatDateTime(licenseInfo.getEndDate()));
                // Both dates are epoch milliseconds; a current time before the start or after the
                // end fails with LicenseOutDate.
                if (System.currentTimeMillis() < licenseInfo.getBeginDate() || System.currentTimeMillis() > licenseInfo.getEndDate()) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            session.setRegistrationState(RegistrationState.RegistrationFailed);
                            if (registrationListeners.size() > 0) {
                                session.setCubeId(cubeId.toString());
                                Logger.error(TAG + String.valueOf(CubeEngineImpl.class), "onRegistrationFailed:" + CubeErrorCode.LicenseOutDate);
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationFailed(session, new cube.service.CubeError(CubeErrorCode.LicenseOutDate.getCode(), "LicenseOutDate"));
                                }
                            }
                        }
                    });
                    cancelRegisterTimeout();
                    Logger.error(TAG, "过期证书");
                    return false;
                }
            }

            // With a working signaling worker, the session state decides: already registered just
            // reports success again and sets READY, a registration in progress just reports
            // progress, anything else starts a new registration on the worker.
            if (null != signalingService && signalingService.isWorking()) {
                if (RegistrationState.RegistrationSucceed == this.session.getRegistrationState()) {
                    if (registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationSucceed(session);
                                }
                            }
                        });
                    }
                    // Nothing is sent to the server in this case, so the timeout armed above would
                    // otherwise fire a false failure.
                    cancelRegisterTimeout();
                    updateState(CubeState.READY);
                } else if (RegistrationState.RegistrationProgress == this.session.getRegistrationState()) {
                    if (registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationProgress(session);
                                }
                            }
                        });
                    }
                    // The attempt already in progress reports its own outcome through
                    // onRegistrationStateChanged, so this call's timeout is dropped.
                    cancelRegisterTimeout();
                } else {
                    if (RegistrationState.RegistrationSucceed != this.session.getRegistrationState()) {
                        this.session.setRegistrationState(RegistrationState.RegistrationProgress);
                        //防止多次进入创建多个线程
                        if (signalingService.isWorking()) {
                            // A true result means the request went out; the timeout stays armed to
                            // catch a missing answer.
                            if (signalingService.register(cubeId, password)) {
                                return true;
                            }
                        } else {
                            if (retryTask != null) {
                                retryTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        signalingService.register(cubeId, password);
                                        cancelRetryTask();
                                    }
                                };
                            }
                            // Once the worker is up, onWorkerStarted posts retryTask if one exists
                            // and the connector is online.
                            if (signalingService.start(context)) {
                                return true;
                            }
                        }
                    }
                    cancelRegisterTimeout();
                    return false;
                }
            } else {
                // No working worker: the session is marked in progress, a task that registers once
                // signaling is up is queued, and startSignaling connects the server and starts the
                // worker.
                this.session.setRegistrationState(RegistrationState.RegistrationProgress);

                //防止多次进入创建多个线程
                if (retryTask == null) {
                    Logger.info(TAG, "register call back wait signaling");
                    retryTask = new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "register call back wait signaling 2");
                            signalingService.register(cubeId, password);
                            cancelRetryTask();
                        }
                    };
                }
                Logger.info(TAG, "register wait");
                startSignaling();
            }
        }

        // The attempt is under way; the timeout stays armed until a state change or
        // RegisterTimeoutTask resolves it.
        return true;
    }

    private void unregisterNetworkReceiver(Context context) {
        // The field is nulled so registerNetworkReceiver registers again on the next startup.
        if (null != context && null != this.connectionReceiver) {
            context.unregisterReceiver(this.connectionReceiver);
            this.connectionReceiver = null;
        }
    }

    /**
     * 应用配置项。
     */
    private void applyConfig() {
        // Copies configuration into CubeSettings; null fields and a negative video id leave the
        // existing settings unchanged, and a rejected resource directory is only logged.
        if (null != this.cubeConfig) {
            // 传输协议
            CubeSettings.setTransportProtocol(this.cubeConfig.getTransportProtocol());
            // SIP
            CubeSettings.setSupportSip(this.cubeConfig.isSupportSip());

            // 资源目录
            if (null != this.cubeConfig.getResourceDir()) {
                if (!CubeSettings.setResourcePath(this.cubeConfig.getResourceDir())) {
                    Logger.info(TAG,"资源目录设置失败");
                }
            }

            if (null != this.cubeConfig.getAudioCodec()) {
                CubeSettings.setAudioCodec(this.cubeConfig.getAudioCodec());
            }

            if (null != this.cubeConfig.getVideoCodec()) {
                CubeSettings.setVideoCodec(this.cubeConfig.getVideoCodec());
            }

            if (null != this.cubeConfig.getLicenseServer()) {
                CubeSettings.setLicenseServer(this.cubeConfig.getLicenseServer());
            }

            if (this.cubeConfig.getVideoId() >= 0) {
                CubeSettings.setVideoId(this.cubeConfig.getVideoId());
            }
        }
    }

    /**
     * 判断App是否是DeBug版本。
     */
    private static boolean isDebuggable(Context context) {
        // True when the FLAG_DEBUGGABLE bit is set in the application flags; any exception yields
        // false. startup uses it to switch logging on.
        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * Signaling is created first because the media and call services are built with the worker;
     * initMediaService creates the RTC worker and initCallService reuses it.
     */
    private void initServices() {
        initSignaling();
        initMessageService();
        initGroupService();
        initWhiteboardService();
        initMediaService();
        initCallService();
        initConferenceService();
        initFileManagerService();
        initLiveChannelService();
        initInstructionService();
    }

    /**
     * 配置证书。
     */
    private synchronized void prepareCertificates(Context context) {
        // Skipped when CubeSettings already has license files. Otherwise files already under
        // filesDir/cert are used; if either is missing, the asset is copied to a temporary zip and
        // unzipped into the files directory, and the paths are set only when both files then
        // exist. Exceptions are logged, leaving the paths unset.
        String dir = context.getFilesDir().getAbsolutePath();
        //检测证书，拷贝。
        if (!CubeSettings.hasLicenseFiles()) {
            //密钥文件。
            File keyFile = new File(dir + File.separator + CERT_DIR_NAME + File.separator + SSL_KEY_NAME);
            File certFile = new File(dir + File.separator + CERT_DIR_NAME + File.separator + SSL_CERT_NAME);
            if (certFile.exists() && keyFile.exists()) {
                CubeSettings.setCrtPath(certFile.getAbsolutePath());
                CubeSettings.setKeyPath(keyFile.getAbsolutePath());
            } else {
                File file = new File(dir + File.separator + CERT_ZIP_NAME);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                    copyCertFromAssets(context, file);
                    FileUtils.unzipToDirectory(file, dir);
                    //配置证书。
                    if (certFile.exists() && keyFile.exists()) {
                        CubeSettings.setCrtPath(certFile.getAbsolutePath());
                        CubeSettings.setKeyPath(keyFile.getAbsolutePath());
                    }
                    file.delete();
                } catch (Exception e) {
                    Logger.error(TAG,"e.printStackTrace():" + e.getMessage() + e.toString());
                }
            }
        }
    }
    /**
     * 定检证书。
     */
    private synchronized void checkLicenseUpdate() {
        //无网络时跳过
        if (DeviceHelper.getReachability(this.context) == Reachability.NotReachable) {
            return;
        }
        // Two request forms: without a token it sends version, app key and app id to the
        // configured license server, saving any server URL from the config; with a token it sends
        // token, version with lastUpdateTime, and app id to the base URL plus "/auth/license/get".
        final Map<String, String> params = new HashMap<>();
        String url = CubeSettings.getLicenseServer();
        this.token = CubeSettings.getLicenseToken();
        if (token == null) {
            if (this.licenseInfo.getVersion() != null) {
                params.put("version", this.licenseInfo.getVersion());
            }
            // Values from the config take precedence; the loaded license fills in when the config
            // leaves them null.
            params.put("appkey", this.cubeConfig != null && this.cubeConfig.getAppKey() != null ? this.cubeConfig.getAppKey() : this.licenseInfo.getAppKey());
            params.put("appid", this.cubeConfig != null && this.cubeConfig.getAppId() != null ? this.cubeConfig.getAppId() : this.licenseInfo.getAppId());
            Logger.info(TAG, "appid:" + (this.cubeConfig != null && this.cubeConfig.getAppId() != null ? this.cubeConfig.getAppId() : this.licenseInfo.getAppId())
                    + " = version:" + this.licenseInfo.getVersion());
            //证书服务器地址配置
            if (this.cubeConfig != null && this.cubeConfig.getLicenseServer() != null) {
                url = this.cubeConfig.getLicenseServer();
                CubeSettings.setLicenseServer(url);
            }
        } else {
            params.put("token", token);
            if (this.licenseInfo.getVersion() != null) {
                params.put("version", this.licenseInfo.getVersion());
                params.put("lastUpdateTime", String.valueOf(this.licenseInfo.getUpdateTime()));
            }
            params.put("appid", this.cubeConfig != null && this.cubeConfig.getAppId() != null ? this.cubeConfig.getAppId() : this.licenseInfo.getAppId());
            //Token证书服务器地址
            url = CubeSettings.getLicenseServerBase() + "/auth/license/get";
            Logger.info(TAG, "licenseServer:" + url + " appid:" + params.get("appid"));
        }
        Logger.info(TAG, "update:" + "license" + "==>:" + url);
        HttpRequest httpRequest = new HttpRequest(url, HttpRequest.METHOD_GET);
        httpRequest.setParams(params);
        httpRequest.setCallback(new HttpCallback() {
            @Override
            public void onStart(long id) {

            }

            @Override
            public void onSuccess(long id, HttpResponse response) {
                Logger.info(TAG, "=="+ response.getStatusMessage());
                int code = response.getStatusCode();
                try {
                    if (code == 200) {
                        JSONObject object = new JSONObject(response.getBody());
                        int state = object.has("state") ? object.getInt("state") : 0;
                        Logger.info(TAG,"===>:state:" + state
                                + " = appId:" + (object.has("appid") ? object.getString("appid") : null)
                                + " = version:" + (object.has("version") ? object.getString("version") : null));
                        if (200 == state) {
                            String license = null;
                            if (object.has("license")) {
                                license = object.getString("license");
                            }
                            if (license != null) {
                                licenseInfo.update(context, license);
                                if (licenseInfo.isLoaded()) {
                                    //更新证书以后修改变量控制
                                    applyLicenseToNucleus();
                                }
                            } else {
                                Logger.error(TAG, "checkLicenseUpdate onResponseErrored===>:license:null");
                            }
                        } else {
                            if (201 == state) {
                                Logger.error(TAG,"license is up to date!");
                            }
                        }
                        // Set for any parsed HTTP 200 reply whatever its state, which restarts
                        // doRegister's 24-hour refresh window.
                        CubeSettings.setLicenseUpdateTime(System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    // Parse errors leave the update time unchanged, so the next doRegister asks
                    // again; engine listeners get onFailed with code 0.
                    Logger.error(TAG, "checkLicenseUpdate onResponseErrored===>:" + e.getMessage());
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < cubeEngineListeners.size(); ++i) {
                                cubeEngineListeners.get(i).onFailed(new cube.service.CubeError(0, e.getMessage()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(long id, HttpRequest request, Exception exception) {
                // Transport failures are only logged; the update time stays unchanged, so the next
                // doRegister refreshes again.
                Logger.error(TAG, "checkLicenseUpdate onResponseErrored===>:" + request.getUrl() + (exception != null ? exception.getMessage() : null));
            }

            @Override
            public void onFinish(long id) {

            }

            @Override
            public void onCancel(long id) {
                // When the request is cancelled with a registration waiting, signaling is started
                // anyway so that the waiting task can register with the license already held.
                if (null != retryTask) {
                    startSignaling();
                }
            }
        });
        HttpHelper.executeAsync(httpRequest);
    }

    /**
     * Re-registers with the saved account array of id, password and display name, the name
     * defaulting to the id; it needs alwaysOnline and a reachable network, and returns false
     * otherwise. Passing true as the callback flag keeps listeners quiet while retryRegister is
     * set.
     */
    private boolean autoRegister() {
        Logger.info(TAG, "autoRegister==>isAlwaysOnline:" + alwaysOnline);
        if (this.alwaysOnline) {
            if (Reachability.NotReachable != DeviceHelper.getReachability(this.context)) {
                String[] account = CubeSettings.getAccount();
                if (null != account[0] && null != account[1]) {
                    Logger.info(TAG,"resume");
                    return doRegister(account[0], account[1], null != account[2] ? account[2] : account[0], true);
                }
            }
        }

        return false;
    }

    /**
     * Compares the package of the top activity in the newest running task with this app's package;
     * without a context the answer is false.
     */
    private boolean isAppForeground() {
        boolean result = false;

        if (null != this.context) {
            String packageName = this.context.getPackageName();
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

            String topPackageName = tasks.get(0).topActivity.getPackageName();

            if (null != packageName && null != topPackageName) {
                result = topPackageName.equals(packageName);
            }
        }

        return result;
    }

    /**
     * Guards the lazy service getters, which need the context that startup supplies.
     */
    private void checkStarted() {
        if (!this.started) {
            throw new RuntimeException("CubeEngine is not startup");
        }
    }

    /**
     * Removing the pending callback and nulling the field lets doRegister accept a new attempt.
     */
    private void cancelRegisterTimeout() {
        if (null != this.registerTimeoutTask) {
            MainThreadHandler.cancelCallback(this.registerTimeoutTask);
            this.registerTimeoutTask = null;
        }
    }

    /**
     * Removes a retry already posted to the handler and nulls the field, so the server and worker
     * callbacks stop posting it.
     */
    private void cancelRetryTask() {
        if (null != this.retryTask) {
            MainThreadHandler.cancelCallback(this.retryTask);
            this.retryTask = null;
        }
    }

    private synchronized void initCellCloud() {
        Logger.info(TAG, "initCellCloud");
        // The shared connector is initialised only when it is neither online nor started; the
        // engine becomes its listener for onServerConnected and onServerFailed.
        if (!ServerConnector.getInstance().isOnline() && !ServerConnector.getInstance().isStarted()) {
            ServerConnector.getInstance().setListener(this);
            ServerConnector.getInstance().init(this.context);
            ConnectionChangeReceiver.addListener(ServerConnector.getInstance());
            Logger.info(TAG, "initCellCloud start");
        }
    }

    private synchronized void initSignaling() {
        if (null == this.signalingService) {
            this.initCellCloud();
            // The engine is passed to the worker's constructor and added as its listener, so
            // signaling and registration callbacks land here; the worker is not started yet.
            this.signalingService = new DualSignalingWorker(this);
            this.signalingService.addListener(this);
            Logger.info(TAG, "initSignaling");
        }
    }

    /**
     * Each call asks the connector to connect and starts the worker, and adds the worker to the
     * connectivity listeners.
     */
    private synchronized void startSignaling() {
        this.initSignaling();

        if (null != this.signalingService) {
            ServerConnector.getInstance().connectServer();
            this.signalingService.start(this.context);
            ConnectionChangeReceiver.addListener(this.signalingService);
            Logger.info(TAG, "initSignaling start");
        }
    }

    private synchronized void initRtcWorker() {
        if (null == this.rtcWorker) {
            try {
                // Loaded by class name, so when the RTC implementation is absent or fails to
                // instantiate the worker stays null and media and call services are built with
                // null.
                Class<?> WorkerClass = Class.forName("cube.rtc.RTCWorkerImpl");
                this.rtcWorker = (RTCWorker) WorkerClass.newInstance();
            } catch (InstantiationException e) {
                this.rtcWorker = null;
                Logger.error(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                this.rtcWorker = null;
                Logger.error(TAG, e.getMessage());
            } catch (ClassNotFoundException e) {
                this.rtcWorker = null;
                Logger.error(TAG, e.getMessage());
            }
        }
        Logger.info("fldy","===>:" + rtcWorker);
        // Start runs on the main thread with the hardware decoding flag from the current config.
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != rtcWorker) {
                    rtcWorker.start(context, cubeConfig.isHardwareDecoding());
                }
            }
        });
    }

    private synchronized void initMessageService() {
        if (null == this.messageService) {
            this.messageService = new MessageServiceImpl(this.context);
            ((MessageServiceImpl)this.messageService).start();
            // 设置代理状态监听器
            ((MessageServiceImpl)this.messageService).setStateListener(this);
            //注册网络文件上传传输
            ChunkFileTransfer.getInstance().registerListener();
        }
    }

    private synchronized void initGroupService() {
        if (null == this.groupService) {
            this.groupService = new GroupServiceImpl(this.context, null);
            ((GroupServiceImpl) this.groupService).register();
        }
    }

    private synchronized void initMediaService() {
        // The media controller needs a running signaling worker and the RTC worker, so both are
        // ensured before it is built.
        if (null == this.signalingService) {
            this.initSignaling();
            this.startSignaling();
        }

        if (null == this.rtcWorker) {
            this.initRtcWorker();
        }

        if (null == this.mediaService) {
            this.mediaService = new MediaController(this.context
                    , this.rtcWorker
                    , this.signalingService);
        }
    }

    private synchronized void initCallService() {
        if (null == this.signalingService) {
            this.initSignaling();
            this.startSignaling();
        }

        if (null == this.rtcWorker) {
            this.initRtcWorker();
        }

        // After attaching, the call service forwards call events to ModernFileTransfer through the
        // added listener.
        if (null == this.callService) {
            this.callService = new CallServiceImpl(this.context, this.signalingService, this.rtcWorker);
            ((CallServiceImpl) this.callService).attach();
            //注册呼叫监听进行转发
            this.callService.addCallListener(ModernFileTransfer.getInstance());
        }
    }

    private synchronized void initConferenceService() {
        if (null == this.conferenceService) {
            this.conferenceService = new ConferenceController(this.context);
            ((ConferenceController)this.conferenceService).registerTalkListener();
        }
    }

    private synchronized void initWhiteboardService() {
        if (null == this.whiteboardService) {
            this.whiteboardService = new CubeWhiteboardService(this.context);
            ((CubeWhiteboardService)this.whiteboardService).init();
        }
    }

    private synchronized void initFileManagerService() {
        if (null == this.fileManagerService) {
            this.fileManagerService = new FileManagerImpl(this.context, null);
            ((FileManagerImpl)this.fileManagerService).loadCubeId();
        }
    }

    private synchronized void initLiveChannelService() {
        if (null == this.liveChannelService) {
            this.liveChannelService = new LiveChannelManager(this.context);
            ((LiveChannelManager)this.liveChannelService).init();
        }
    }

    private synchronized void initInstructionService() {
        if (null == this.instructionService) {
            this.instructionService = new TalkInstructionService(this.context, null);
            ((TalkInstructionService)this.instructionService).registerTalkListener();
        }
    }

    /**
     * The engine takes no action on call signaling events; these overrides only satisfy the
     * listener interface.
     */
    @Override
    public void onCallAnswered(SignalingWorker worker, CallDirection direction, String callId, String sdp) {

    }

    @Override
    public void onCallInvited(SignalingWorker worker, CallDirection direction, String callId, String sdp) {

    }

    @Override
    public void onCallRinging(SignalingWorker worker, String callId) {

    }

    @Override
    public void onCallRingingBack(SignalingWorker worker, String callId) {

    }

    @Override
    public void onMediaConsult(SignalingWorker worker, String callId, MediaController.ConsultType type) {

    }

    @Override
    public void onCallError(SignalingWorker worker, String callId, cube.service.CubeError error) {

    }

    @Override
    public void onCallTerminated(SignalingWorker worker, String callId, CallAction action) {

    }

    @Override
    public void onCandidateReceived(SignalingWorker worker, String callId, JSONObject candidate) {

    }

    /**
     * The comparison runs on the main thread, so posting a state equal to the current one produces
     * no onStateChange calls.
     */
    public void updateState(final CubeState newState) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (cubeState != newState) {
                    cubeState = newState;
                    for (int i = 0; i < cubeEngineListeners.size(); ++i) {
                        cubeEngineListeners.get(i).onStateChange(cubeState);
                    }
                }
            }
        });
    }

    @Override
    public void onServerConnected(String name, String cellet) {
        // Only the signaling cellet matters here; when the session is not yet ready, the pending
        // registration step runs 100 ms later.
        if ("CubeSignaling" == name) {
            Logger.info(TAG, "onNucleusConnected");
            if (!this.isSessionReady() && null != this.retryTask) {
                //执行等待中的任务
                synchronized (this.retryLock) {
                    // retryTask is read again under the lock before posting.
                    if (null != this.retryTask) {
                        Logger.info(TAG, "onNucleusConnected2");
                        MainThreadHandler.runDelayed(this.retryTask, 100);
                    }
                }
            }
        }
    }

    @Override
    public void onServerFailed(List<String> cellet, String identifier) {
        // Losing the signaling or messaging cellet drops the engine state back to START.
        if (cellet.contains("CubeSignaling") || cellet.contains("CubeMessaging")) {
            this.updateState(CubeState.START);
        }
    }

    @Override
    public void onSuccess(boolean suc) {
        // A false result is ignored; a true one tries to register again with the saved account.
        if (suc) {
            this.autoRegister();
        }
    }

    /**
     * Ready means an account id is set, registration succeeded and the shared connector is online;
     * any one failing gives false.
     */
    public boolean isSessionReady() {
        return (null != this.getSession().getCubeId()
                && RegistrationState.RegistrationSucceed == this.getSession().getRegistrationState()
                && ServerConnector.getInstance().isOnline());
    }

    @Override
    public void addCubeEngineListener(CubeEngineListener listener) {
        if (null != listener && !this.cubeEngineListeners.contains(listener)) {
            this.cubeEngineListeners.add(listener);
        }
    }

    @Override
    public void addRegistrationListener(RegistrationListener listener) {
        if (null != listener && !this.registrationListeners.contains(listener)) {
            this.registrationListeners.add(listener);
        }
    }

    /**
     * Order matters: the connector gets the license first, then the message and file transfer
     * settings, then each created service. The RTC worker's ICE servers are then replaced: cleared
     * once and one added per license entry, passing its host and port twice plus username and
     * password.
     */
    public void applyLicenseToNucleus() {
        ServerConnector.getInstance().applyConfig(this.licenseInfo);

        this.applyLicenseToServices();

        this.bindGroupService();
        this.bindMediaService();
        this.bindCallService();
        this.bindConferenceService();
        this.bindWhiteboardService();
        this.bindFileManagerService();
        this.bindLiveChannelService();
        this.bindInstructionService();

        //配置ICE服务
        if (this.rtcWorker != null && this.licenseInfo.isLoaded() && this.licenseInfo.getIceServers() != null) {
            rtcWorker.clearICEServer();
            final int size = this.licenseInfo.getIceServers().size();
            for (int i = 0; i < size; ++i) {
                if (null != this.rtcWorker) {
                    Logger.info(TAG,"license:" + this.licenseInfo.getIceServers().get(i).host
                            + " = " + this.licenseInfo.getIceServers().get(i).port);
                    this.rtcWorker.addICEServer(this.licenseInfo.getIceServers().get(i).host
                            , this.licenseInfo.getIceServers().get(i).port
                            , this.licenseInfo.getIceServers().get(i).host
                            , this.licenseInfo.getIceServers().get(i).port
                            , this.licenseInfo.getIceServers().get(i).username
                            , this.licenseInfo.getIceServers().get(i).password);
                }
            }
        }
    }

    @Override
    public void onDeviceQueryResult(SignalingWorker worker, final DeviceInfo info, final List<DeviceInfo> list) {
        Logger.info(TAG,"onDeviceOffline:" + info.toString());
        if (this.registrationListeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < registrationListeners.size(); ++i) {
                        registrationListeners.get(i).onDeviceOffline(session, info, list);
                    }
                }
            });
        }
    }

    @Override
    public void onDeviceQuery(SignalingWorker worker, final DeviceInfo info, final List<DeviceInfo> list) {
        Logger.info(TAG,"onDeviceOnline:" + info.toString());
        if (this.registrationListeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < registrationListeners.size(); ++i) {
                        registrationListeners.get(i).onDeviceOnline(session, info, list);
                    }
                }
            });
        }
    }

    @Override
    public void onModeSwitched(int mode) {
        // Mode 2 enables async candidates and ICE, mode 1 disables both; other modes, or a missing
        // RTC worker, change nothing.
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
    public void onResponseCode(int code) {

    }

    @Override
    public void onResult(TransferState state) {
        if (state == TransferState.PULLING) {
            this.updateState(CubeState.WORKING);
        } else if (state == TransferState.READY) {
            this.updateState(CubeState.READY);
        }
    }

    @Override
    public void onWorkerStarted(SignalingWorker worker) {
        // The deferred registration is posted only while the connector is online; otherwise
        // onServerConnected posts it once the connection is up.
        if (null != this.retryTask && ServerConnector.getInstance().isOnline()) {
            synchronized (this.retryLock) {
                if (null != this.retryTask) {
                    MainThreadHandler.runDelayed(this.retryTask, 100);
                }
            }
        }
    }

    @Override
    public void onWorkerStopped(SignalingWorker worker) {

    }

    @Override
    public synchronized void onRegistrationStateChanged(SignalingWorker worker, RegistrationState state) {
        Logger.info(TAG, "state:" + state);
        this.cancelRetryTask();

        if (RegistrationState.RegistrationProgress != state) {
            this.cancelRegisterTimeout();
        }

        if (this.retryRegister) {
            session.setRegistrationState(state);
            if (state != RegistrationState.RegistrationProgress) {
                this.retryRegister = false;
            }
            Logger.info(TAG, "signalingRetryRegister:" + retryRegister);
        } else {
            RegistrationState pred = RegistrationState.RegistrationNone;
            if (null != this.session) {
                pred = this.session.getRegistrationState();
            }
            // Progress is reported only when coming from none, failed or cleared, so repeated
            // progress states stay silent.
            if (RegistrationState.RegistrationProgress == state) {
                if (pred == RegistrationState.RegistrationNone ||
                        pred == RegistrationState.RegistrationFailed ||
                        pred == RegistrationState.RegistrationCleared) {
                    session.setRegistrationState(state);
                    if (registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationProgress(session);
                                }
                            }
                        });
                    }
                }
            } else if (RegistrationState.RegistrationSucceed == state) {
                session.setRegistrationState(state);
                //缓存记录
                CubeSettings.saveAccount(this.cubeId, this.password, this.displayName);

                // A success that repeats an earlier success is only logged; the first success
                // notifies listeners and sets READY.
                if (pred == RegistrationState.RegistrationSucceed) {
                    if (registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("Sip heartbeat");
                            }
                        });
                    }
                } else {
                    if (registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationSucceed(session);
                                }
                            }
                        });
                    }
                    this.updateState(CubeState.READY);
                    Logger.info(TAG, "sync time ============>");
                }

            } else if (RegistrationState.RegistrationFailed == state) {
                session.setRegistrationState(state);
                // When offline, the failure is reported as NetworkNotReachable and the saved
                // account is kept for a later autoRegister.
                if (DeviceHelper.getReachability(this.context) == Reachability.NotReachable) {
                    if (registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.error(TAG + String.valueOf(CubeEngineImpl.class), "onRegistrationFailed:" + CubeErrorCode.NetworkNotReachable);
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationFailed(session, new cube.service.CubeError(CubeErrorCode.NetworkNotReachable.getCode(), "NetworkNotReachable RegistrationFailed"));
                                }
                            }
                        });
                    }
                } else {
                    // When the network is up, the failure is treated as Unauthorized and the saved
                    // account is cleared, so autoRegister stops reusing it.
                    CubeSettings.clearAccount();
                    if (this.registrationListeners.size() > 0) {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.error(TAG + String.valueOf(CubeEngineImpl.class), "onRegistrationFailed:" + CubeErrorCode.Unauthorized);
                                for (int i = 0; i < registrationListeners.size(); ++i) {
                                    registrationListeners.get(i).onRegistrationFailed(session, new cube.service.CubeError(CubeErrorCode.Unauthorized.getCode(), "Unauthorized"));
                                }
                            }
                        });
                    }
                }
            } else if (RegistrationState.RegistrationCleared == state) {
                session.setRegistrationState(state);
                if (registrationListeners.size() > 0) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < registrationListeners.size(); ++i) {
                                registrationListeners.get(i).onRegistrationCleared(session);
                            }
                        }
                    });
                }
            }
        }
    }

    public void setRetryRegister(boolean retry) {
        this.retryRegister = retry;
    }

    @Override
    public CallService getCallService() {
        if (null == this.callService) {
            this.checkStarted();
            this.initCallService();
        }
        return this.callService;
    }

    @Override
    public ConferenceService getConferenceService() {
        if (null == this.conferenceService) {
            this.checkStarted();
            this.initConferenceService();
        }
        return this.conferenceService;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public CubeConfig getCubeConfig() {
        return this.cubeConfig;
    }

    @Override
    public CubeState getCubeEngineState() {
        return this.cubeState;
    }

    @Override
    public DeviceInfo getDeviceInfo(Context context) {
        return DeviceHelper.getDeviceInfo(context);
    }

    @Override
    public FileManagerService getFileManagerService() {
        if (null == this.fileManagerService) {
            this.checkStarted();
            this.initFileManagerService();
        }

        return this.fileManagerService;
    }


    @Override
    public GroupService getGroupService() {
        if (null == this.groupService) {
            this.checkStarted();
            this.initGroupService();
        }
        return this.groupService;
    }

    @Override
    public InstructionService getInstructionService() {
        if (null == this.instructionService) {
            this.checkStarted();
            this.initInstructionService();
        }
        return this.instructionService;
    }

    @Override
    public LiveChannelService getLiveChannelService() {
        if (null == this.liveChannelService) {
            this.checkStarted();
            this.initLiveChannelService();
        }
        return this.liveChannelService;
    }

    @Override
    public MediaService getMediaService() {
        if (null == this.mediaService) {
            this.checkStarted();
            this.initMediaService();
        }
        return this.mediaService;
    }

    @Override
    public MessageService getMessageService() {
        if (null == this.mediaService) {
            this.checkStarted();
            this.initMessageService();
        }
        return this.messageService;
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public WhiteboardService getWhiteboardService() {
        if (null == this.whiteboardService) {
            this.checkStarted();
            this.initWhiteboardService();
        }
        return this.whiteboardService;
    }

    private void applyLicenseToServices() {
        // The file transfer server config is applied only when a message service exists.
        if (null != this.messageService) {
            HttpFileTransfer.applyServerConfig(this.licenseInfo);
            ((MessageServiceImpl)this.messageService).setSettings(this.licenseInfo);
        }
    }

    private synchronized void bindGroupService() {
        if (null != this.groupService) {
            ((GroupServiceImpl)this.groupService).setOwner(this.licenseInfo);
        }
    }

    private synchronized void bindMediaService() {
        if (null != this.mediaService) {
            ((MediaController)this.mediaService).setCallListener(this.licenseInfo);
        }
    }

    @Override
    public boolean isRegistered(String id) {
        return (null != id
                && id.equals(this.getSession().getCubeId())
                && RegistrationState.RegistrationSucceed == this.getSession().getRegistrationState()
                && ServerConnector.getInstance().isOnline());
    }

    @Override
    public boolean isStarted() {
        return this.started;
    }

    @Override
    public void pause() {
        Logger.info(TAG, "CubeEngine#Pause1");
        // Sleeps only when running, not yet paused and the app is not in the foreground; the
        // connector sleeps before the signaling worker.
        if (!this.paused && !this.isAppForeground() && this.started) {
            this.paused = true;

            Logger.info(TAG, "CubeEngine#Pause");
            ServerConnector.getInstance().sleep();

            if (null != this.signalingService) {
                this.signalingService.sleep();
            }
        }
    }

    @Override
    public void queryOnlineDevice(String cubeId, CubeCallback<List<DeviceInfo>> callback) {
        // Without a signaling worker the callback is never invoked.
        if (null != this.signalingService) {
            this.signalingService.getCloudSignaling().queryOnlineDevices(cubeId, callback);
        }
    }

    @Override
    public boolean register(String cubeId, String password) {
        return this.register(cubeId, password, null);
    }

    @Override
    public boolean register(String cubeId, String password, String displayName) {
        // Explicit registration passes false, so listeners hear every state change.
        return this.doRegister(cubeId, password, displayName, false);
    }

    @Override
    public boolean register(String cubeId, String password, String token, String displayName) {
        // A non-empty token is stored in settings, so checkLicenseUpdate uses the token request
        // form from then on.
        if (null != token && !"".equals(token)) {
            this.token = token;
            CubeSettings.setLicenseToken(this.token);
        }

        return this.doRegister(cubeId, password, displayName, false);
    }

    @Override
    public void removeCubeEngineListener(CubeEngineListener listener) {
        if(null != listener) {
            this.cubeEngineListeners.remove(listener);
        }
    }

    @Override
    public void removeRegistrationListener(RegistrationListener listener) {
        if (null != listener) {
            this.registrationListeners.remove(listener);
        }
    }

    @Override
    public void resume() {
        Logger.info(TAG, "CubeEngine#Resume1");
        // Wakes only when paused, in the foreground and started. With a ready session and network
        // it reports READY; otherwise it reports START and tries autoRegister before the signaling
        // worker is woken.
        if (this.paused && this.isAppForeground() && this.started) {
            this.paused = false;

            Logger.info(TAG, "CubeEngine#Resume");
            ServerConnector.getInstance().wakeUp();
            if (this.isSessionReady()
                    && Reachability.NotReachable != DeviceHelper.getReachability(this.context)) {
                this.updateState(CubeState.READY);
            } else {
                this.updateState(CubeState.START);
                this.autoRegister();
            }

            if (null != this.signalingService) {
                this.signalingService.wakeup();
            }
        }
    }

    @Override
    public void setCubeConfig(CubeConfig config) {
        // A null config is ignored. CubeSettings receive the values only in startup's applyConfig;
        // values read directly, such as the app id in checkLicenseUpdate, take effect at their
        // next use.
        if (null != config) {
            this.cubeConfig = config;
            this.alwaysOnline = config.isAlwaysOnline();
        }
    }

    @Override
    public boolean setResourcePath(String path) {
        return CubeSettings.setResourcePath(path);
    }

    @Override
    public void shutdown() {
        Logger.info(TAG, "CubeEngine#Shutdown");
        this.cancelRegisterTimeout();
        this.cancelRetryTask();

        this.stopSignaling();

        //关闭呼叫服务
        this.releaseCallService();
        //关闭群组
        this.releaseGroupService();
        //关闭音视频
        this.releaseMediaService();
        //关闭消息
        this.releaseMessageService();
        //关闭会议模式
        this.releaseConferenceService();
        //关闭文件管理
        this.releaseFileManagerService();
        //关闭白板
        this.releaseWhiteboardService();
        //释放语音会话的资源
        this.releaseLiveChannelService();

        //释放指令
        this.releaseInstructionService();

        // cancelAll drops every callback still queued, including pending listener notifications;
        // stopRtcWorker posts its stop task after this so the stop still runs.
        MainThreadHandler.cancelAll();
        this.stopRtcWorker();

        this.unregisterNetworkReceiver(this.context);

        this.started = false;
        // Engine listeners are kept and receive onStopped from the task posted below.
        paused = true;

        ConnectionChangeReceiver.removeListener(this);

        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cubeEngineListeners.size(); ++i) {
                    cubeEngineListeners.get(i).onStopped();
                }
            }
        });
    }

    @Override
    public boolean startup(Context context) {
        // A second call while starting or started returns false without changes.
        if (this.starting || this.started) {
            Logger.info(TAG, "already startup");
            return false;
        }

        // A fresh session drops the previous account id and registration state.
        session = new Session();

        this.starting = true;

        this.context = context;
        try {
            Logger.info(TAG,"CubeEngine#Startup Version:" + Version.getDescription()+"WB:12730 CC:"+ net.cellcloud.Version.getNumbers());

            DeviceHelper.logDeviceInfo("CubeEngine");

            // 初始化
            CubeSettings.init(context);

            Logger.logEnabled = CubeEngineImpl.isDebuggable(context);
            // 配置
            this.applyConfig();
            Logger.initLogDir();

            licenseInfo.load(this.context);

            // Services exist before the license is applied, so the bind methods reach them.
            this.initServices();

            // Only a license loaded from storage is applied here; otherwise the first doRegister
            // triggers a refresh.
            if (this.licenseInfo.isLoaded()) {
                //更新证书以后修改变量控制
                Logger.info(TAG, "updateLicense===>:");
                this.applyLicenseToNucleus();
            }

            this.registerNetworkReceiver(context);

            ConnectionChangeReceiver.addListener(this);

            this.starting = false;
            this.started = true;

            Logger.info(TAG,"CubeEngine Started");

            // Certificates are prepared after started is set; failures inside are only logged and
            // do not fail startup.
            this.prepareCertificates(context);

            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < cubeEngineListeners.size(); ++i) {
                        cubeEngineListeners.get(i).onStarted();
                    }
                }
            });

            this.updateState(this.cubeState);
        } catch (Exception e) {
            // Any exception is reported to engine listeners through onFailed with code 0, and
            // false is returned.
            Logger.error(TAG, "CubeEngine Started Failed" + e.getMessage());
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < cubeEngineListeners.size(); ++i) {
                        cubeEngineListeners.get(i).onFailed(new cube.service.CubeError(0, "" + e.getMessage()));
                    }
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public boolean unregister() {
        Logger.info(TAG, "unregister:" + this.cubeId);
        // The saved account is cleared first so autoRegister cannot restore it.
        CubeSettings.clearAccount();

        this.cancelRegisterTimeout();
        this.cancelRetryTask();

        // An unregister is sent only when the session has some registration state and a signaling
        // worker exists; this method returns true in every case.
        if (null != this.session && RegistrationState.RegistrationNone != this.session.getRegistrationState() && null != this.signalingService) {
            this.signalingService.unregister();
        }

        if (null != this.session) {
            // Only id and name are cleared here; the registration state changes when the worker
            // reports it through onRegistrationStateChanged.
            this.session.setCubeId(null);
            this.session.setDisplayName(null);
        }

        return true;
    }
}
