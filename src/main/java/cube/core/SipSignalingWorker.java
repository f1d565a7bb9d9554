/*
 * Implements SignalingWorker over a CubeSipCore that is loaded by reflection and built in
 * createCore, reached through reconnect or onSuccess. SipCallbackHandler feeds core events back
 * into the calling flag, registration state and listener. register stores the credentials and
 * either calls the core at once or parks a pendingRegistration that createCore schedules after the
 * core starts. Three flags gate the work: started is set only by reconnect and guards stop and
 * onSuccess; working is true after a successful startCore and guards sending; calling blocks
 * register, unregister and invite.
 */
package cube.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;

import cube.impl.signaling.SignalingWorker;
import cube.impl.signaling.sip.CubeSipCore;
import cube.impl.signaling.sip.SipRegistrationListener;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.RegistrationState;

import org.json.JSONObject;

public final class SipSignalingWorker implements SignalingWorker {

    private final static String LOG_TAG = "fldysip";

    /**
     * Extra wait in reconnect after an existing core is destroyed and before a new one is created.
     */
    private final static int STOP_DELAY_MS = 2000;

    /**
     * Set true only by reconnect; while false, stop and onSuccess return immediately.
     */
    private boolean started = false;

    private String serverAddress = null;

    private int serverPort = 0;

    private String username = null;

    private String password = null;

    private CubeSipCore sipCore = null;

    private SipCallbackHandler sipCoreListener = null;

    /**
     * True only after startCore returns 0; cleared by stop, reconnect and a TransportError call
     * failure.
     */
    private boolean working = false;

    /**
     * Written by notifyRegistrationState, stop and reconnect; shouldReregister and isRegistered
     * read it.
     */
    private RegistrationState registrationState = RegistrationState.RegistrationNone;

    protected boolean calling = false;

    protected SignalingListener listener = null;

    /**
     * Address the current core was built with; onSuccess compares it with the live address to
     * decide whether a full reconnect is needed.
     */
    private String localIp = null ;

    private SipRegistrationListener registrationListener = null;
    /**用户当前正在处理的注册请求，此项需要在注册环境还未准备就绪时执行 */
    private Runnable pendingRegistration = null;

    /**
     * Guards the check-then-schedule of pendingRegistration in createCore.
     */
    private Object lock = new Object();
    private Context context = null;

    /**
     * Only records the server and creates the callback handler; no core exists until reconnect or
     * onSuccess builds one.
     */
    public SipSignalingWorker(String serverAddress, int serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.sipCoreListener = new SipCallbackHandler(this);
    }

    @Override
    public boolean start(Context context) {
        // Stores the context for the screen-size check in createCore; no connection is made here.
        this.context = context;
        return true;
    }

    /**
     * A null host counts as different; otherwise the comparison is exact and case-sensitive
     * against the stored address.
     */
    public boolean isDifferentHost(String host) {
        if (null == host) {
            return true;
        }
        if (!host.equals(this.serverAddress)) {
            return true;
        }
        return false;
    }

    private void createCore() {
        // Falls back to the general address lookup; if both lookups fail, the core is still
        // initialized with a null local address.
        localIp = DeviceHelper.getLocalIpv4Address(false);
        if (null == localIp) {
            localIp = DeviceHelper.getLocalIpAddress();
            if (null == localIp) {
                Logger.error(SipSignalingWorker.class, "Gets local IP address failed.");
            }
        }
        try {
            // Switches to TLS when the manufacturer string matches the listed vendor or the stored
            // context reports a large screen.
            String protocol = "tcp";
            String manu = Build.MANUFACTURER;
            if ((null != manu && manu.contains("Xiaomi"))
                    || (null != context && isLargeScreen(context))) {

                protocol = "tls";
            }
            // On any of the three caught exceptions sipCore stays null and the null check below
            // returns before start.
            this.sipCore = (CubeSipCore) Class.forName("cube.sip.CubeSipCoreImpl").newInstance();
            if ("tls".equals(protocol)) {
                // Overwrites the stored port, so later reconnects and onSuccess keep using it.
                serverPort = 5061;
                this.sipCore.init(this.sipCoreListener, this.serverAddress, serverPort, localIp, serverPort, protocol, CubeSettings.getKeyPath(), CubeSettings.getCrtPath());
            }
            else {
                this.sipCore.init(this.sipCoreListener, this.serverAddress, serverPort, localIp, serverPort, protocol);
            }
        } catch (InstantiationException ie) {
            Logger.error(SipSignalingWorker.class, ie.getMessage());
            working = false;
        } catch (IllegalAccessException ie) {
            Logger.error(SipSignalingWorker.class, ie.getMessage());
            working = false;
        } catch (ClassNotFoundException e) {
            Logger.error(SipSignalingWorker.class, e.getMessage());
            working = false;
        }
        if (null == this.sipCore) {
            return;
        }
        int result = this.sipCore.startCore();
        if (0 == result) {// if starting core
            working = true;
        } else {
            working = false;
        }
        // The inner re-check under the lock avoids scheduling a null task; the runnable clears
        // pendingRegistration itself when it runs 800 ms later.
        if (working && null != pendingRegistration) { // 发起注册任务呢
            synchronized (lock) {
                //执行注册任务
                if (null != pendingRegistration) {
                    ThreadPoolManager.schedule(pendingRegistration, 800L);
                }
            }
        }
    }

    @Override
    public boolean isCalling() {
        return this.calling;
    }

    @Override
    public void addListener(SignalingListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener(SignalingListener listener) {
        // Clears the single listener whatever argument is passed.
        this.listener = null;
    }

    /**
     * Is the worker working?
     *
     * @return Returns <code>true<code/> if the engine is started.
     */
    @Override
    public boolean isWorking() {
        return this.working;
    }

    @Override
    public boolean sleep() {
        // Sleep and wakeup are not supported over SIP and always report failure.
        return false;
    }

    @Override
    public boolean wakeup() {
        return false;
    }

    /**
     * Credentials are cleared here, so a later onSuccess cannot re-register until register is
     * called again; the listener is told last, once the core is gone.
     */
    @Override
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        //reset
        registrationState = RegistrationState.RegistrationNone;

        if (null != sipCore) {
            sipCore.stopCore();
            sipCore.destroy();
            sipCore = null;
        }
        working = false;
        calling = false;
        username = null;
        password = null;

        if (null != listener)
            listener.onWorkerStopped(this);
    }

    /**
     * Returns true only when the invite was handed to a working core; calling itself is set later,
     * by the handler on the invited status.
     */
    @Override
    public boolean sendInvite(String callee, String sdp) {
        if (calling || null == sipCore) {
            return false;
        }
        if (working) {
            sipCore.sendInvite(callee, sdp);
            return true;
        }

        return false;
    }

    @Override
    public boolean sendAnswer(String accept, String sdp) {
        // Only the SDP reaches the core.
        if (null != sipCore && working) {
            sipCore.sendAnswer(sdp);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendCandidate(String deviceName, JSONObject candidate) {
        // SIP signaling do NOT need to send this signaling
        return false;
    }

    @Override
    public boolean sendMediaConsult(String deviceName, MediaController.ConsultType consult) {
        // SIP signaling do NOT need to send this signaling
        return false;
    }

    @Override
    public boolean sendTerminate(String deviceName) {
        if (null != sipCore && working) {
            sipCore.sendTerminate();
            return true;
        }
        return false;
    }

    protected void onMonitorStarted() {
    }

    /**
     * Example: with credentials stored and the local IPv4 address changed, reconnect clears
     * working and rebuilds the core on a background thread, so the register call below finds
     * working false and parks pendingRegistration for createCore to schedule. Without
     * needReconnect or credentials, only the registration state is reset.
     */
    @Override
    public void onSuccess(boolean needReconnect) {
        if (!started) {
            return;
        }

        if (needReconnect && null != username && null != password) {
            boolean needCreateConn = true;
            //重连之前需要检查当前的 localIp是否还可用
            String currentAddr = DeviceHelper.getLocalIpv4Address(false);
            if (null != localIp && !localIp.equals(currentAddr)) {
                this.reconnect(serverAddress, serverPort);
                needCreateConn = false;
            }
            if (needCreateConn) {
                if (null == sipCore) {
                    //创建连接
                    this.createCore();
                } else {
                    int status = sipCore.startCore();
                    if (0 == status) {
                        // if starting core
                        working = true;
                    }
                }
            }
            ((CubeEngineImpl) CubeEngineImpl.getInstance()).setRetryRegister(true);
            this.register(username, password);
        } else {
            this.registrationState = RegistrationState.RegistrationNone;
        }
    }

    @Override
    public void onResponseCode(int currStatus) {

    }

    /**
     * Returns true both when registration was sent and when it was deferred. Example: the same
     * credentials while state is RegistrationSucceed skip the server, clear the retry flag and
     * return true.
     */
    @Override
    public boolean register(String username, String password) {
        // If there is a calling has not ended yet, registration is not allowed
        if (calling) {
            return false;
        }

        if (null == username || null == password) {
            return false;
        }

        //State has been same then not registered again.
        if (!this.shouldReregister(username, password)) {

            //finish register
            ((CubeEngineImpl) CubeEngineImpl.getInstance()).setRetryRegister(false);
            return true;
        }

        this.username = username;
        this.password = password;


        if (working) {
            this.sipCore.register(username, password);
        } else {
            //设置正在注册的任务
            if (null == pendingRegistration) {
                // An already parked runnable is kept; it reads the credential fields when it runs,
                // so it uses the newest values.
                pendingRegistration = new Runnable() {
                    @Override
                    public void run() {
                        pendingRegistration = null;
                        sipCore.register(SipSignalingWorker.this.username, SipSignalingWorker.this.password);
                    }
                };
            }
        }
        return true;
    }

    @Override
    public boolean unregister() {
        // Credentials are cleared even when no core is working, so a later onSuccess will not
        // re-register.
        if (this.calling) {
            return false;
        }
        if (this.working) {
            this.sipCore.unregister();
        }
        this.username = null;
        this.password = null;
        return true;
    }

    /**
     * 重新创建 SIP 核心并连接服务器
     *
     * @param address
     * @param port
     */
    public void reconnect(final String address, final int port) {
        // Example: reconnect(null, 0) reuses the stored address and port. started stays true even
        // when the early return below fires. The background task waits 800 ms, then 2000 ms, then
        // 1000 ms, about 3.8 s in all with an existing core, or only 1000 ms without one.
        this.working = false;
        this.started = true;
        this.registrationState = RegistrationState.RegistrationNone;
        this.serverAddress = null == address ? this.serverAddress : address;
        this.serverPort = port <= 0 ? this.serverPort : port;
        if (null == this.serverAddress || 0 >= this.serverPort) {
            return;
        }
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                if (sipCore != null) {
                    sipCore.stopCore();
                    SystemClock.sleep(800);
                    sipCore.destroy();
                    sipCore = null;
                    SystemClock.sleep(STOP_DELAY_MS);
                }
                SystemClock.sleep(1000);
                registrationState = RegistrationState.RegistrationNone;
                createCore();
            }
        });
    }

    public void setRegistrationListener(SipRegistrationListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    protected void notifyCallError(String callee, int err) {
        // After a TransportError, working and calling stay false until a core starts again, so
        // sends fail until then; the listener hears of the error only when the code converts to a
        // non-null value.
        CubeErrorCode code = CubeErrorCode.convert(err);
        if (code == CubeErrorCode.TransportError) { //当出现TransportError时，将working设为false
            working = false;
            calling = false;
        }
        if (null != code && null != listener) {
            CubeError error = new CubeError(err, "sip call fail");
            listener.onCallError(this, callee, error);
        }
    }

    protected void notifyRegistrationState(RegistrationState state, String username) {
        // The state is always recorded, but the listener branches run only when a registration
        // listener is set; any state other than progress or success is reported as Unauthorized
        // and stops the worker.
        this.registrationState = state;
        if (null != this.registrationListener) {

            if (RegistrationState.RegistrationProgress == state) {
                this.registrationListener.onSipRegistrationProcess();
            } else if (RegistrationState.RegistrationSucceed == state) {

                this.registrationListener.onSipRegistrationSucceed();
            } else {
                CubeErrorCode cubeErrorCode = CubeErrorCode.Unauthorized;
                this.registrationListener.onSipRegistrationFailed(cubeErrorCode);
                this.stop();
            }
        }
    }

    /**
     * 检查当前状态是否需要重新注册
     *
     * @param username
     * @param password
     * @return
     */
    private boolean shouldReregister(String username, String password) {
        // Callers must pass non-null values, as register checks. Example: same credentials with
        // state RegistrationFailed returns true, while RegistrationProgress returns false, so a
        // registration already in flight is not repeated.
        if (!username.equals(this.username) || !password.equals(this.password)) {
            return true;
        }

        return !(this.registrationState == RegistrationState.RegistrationSucceed ||
                this.registrationState == RegistrationState.RegistrationProgress);
    }

    public boolean isRegistered() {
        return this.registrationState == RegistrationState.RegistrationSucceed;
    }

    /**
     * check current context is large screen
     *
     * @param context
     * @return
     */
    private boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout, so both large and extra-large layouts qualify.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
