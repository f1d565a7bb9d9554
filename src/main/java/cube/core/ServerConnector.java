/*
 * Keeps one process-wide connection to the three cells in cellNames over the talk service,
 * retrying on a Timer until all three report as called. An attempt needs context from init, host
 * and port from applyConfig, and started set by connectServer or startNucleus, because
 * scheduleConnect does nothing while started is false or a timer is pending. ConnectTask does the
 * work on the timer thread: it waits for a network with growing delays, calls the cells, and after
 * a failed call restarts the nucleus and tries again. Talk callbacks are forwarded to the
 * ServerListener, and onSuccess, onResponseCode and wakeUp schedule an attempt whenever the
 * connector is offline.
 */
package cube.core;

import android.content.Context;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.cellcloud.core.Nucleus;
import net.cellcloud.core.NucleusConfig;
import net.cellcloud.exception.SingletonException;
import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkCapacity;
import net.cellcloud.talk.TalkFailureCode;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.util.Utils;

public final class ServerConnector implements ResponseListener, TalkListener {

    private final static String logTag = "fldycore";
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile ServerConnector instance = null;

    /**
     * These are millisecond delays when passed to scheduleConnect; callTimeout is also the
     * TalkCapacity timeout in both call paths.
     */
    private static final int connectDelay = 600;
    private static final int callTimeout = 5000;
    private static final int reconnectDelay = 1500;

    /**
     * isOnline checks these same three names, so a connection counts as up only when all of them
     * are called.
     */
    private static String[] cellNames = {"CubeSignaling", "CubeMessaging", "CubeMaster"};

    private ServerListener listener = null;

    /**
     * Gate for scheduleConnect: set by connectServer and by a successful startNucleus, and cleared
     * by shutdown.
     */
    private boolean started = false;
    private String serverHost = null;
    private int serverPort = 0;
    /**
     * Counts consecutive ConnectTask runs that found no network; it is reset to 0 as soon as a run
     * sees a network.
     */
    private int retryCount = 0;

    /**
     * Non-null while a ConnectTask is pending or running, until cancelTimer resets it so the next
     * scheduleConnect can create a new Timer.
     */
    private volatile Timer timer = null;

    private CubeConfig2 config = null;
    private Context context = null;

    private ServerConnector() {

    }

    /**
     * The unsynchronised null test keeps later calls lock-free, and the second test inside the
     * lock stops two threads from each creating an instance.
     */
    public static ServerConnector getInstance() {
        if (null == instance) {
            synchronized (ServerConnector.class) {
                if (null == instance) {
                    Logger.info(logTag, "NucleusAssistant:new");
                    instance = new ServerConnector();
                }
            }
        }

        return instance;
    }

    private void scheduleConnect(int delay) {
        // The first check skips the lock when a timer is already pending, and the second check
        // under the lock stops two callers from both creating one. A new Timer is made for each
        // attempt.
        if (null != this.timer) {
            return;
        }
        if (this.started) {
            synchronized (this) {
                if (null == this.timer) {
                    this.timer = new Timer();
                    this.timer.schedule(new ConnectTask(), delay);
                }
            }
        }
    }

    /**
     * Same setup as init, but it also sets started so ConnectTask can reschedule itself; only the
     * retry path in ConnectTask calls it, after shutdown.
     */
    private void startNucleus() {
        try {
            Logger.info(logTag, "cc restart");
            NucleusConfig nucleusConfig = new NucleusConfig();
            nucleusConfig.role = 8;
            nucleusConfig.device = 1;
            Nucleus.createInstance(nucleusConfig, this.context);
            if (Nucleus.getInstance().startup()) {
                this.started = true;
                // The hasListener check keeps this object from being registered twice on the talk
                // service.
                if (!TalkService.getInstance().hasListener(this)) {
                    TalkService.getInstance().addListener(this);
                }

            } else {
                Logger.error(logTag, "22Startup nucleus failed.");
            }

        } catch (SingletonException e) {
            Logger.error(logTag, e.getMessage());
        }
    }

    /**
     * Synchronized on the same monitor as scheduleConnect's creation block, so a timer cannot be
     * created and cleared at the same moment. purge removes cancelled tasks from the queue before
     * the reference is dropped.
     */
    private synchronized void cancelTimer() {
        if (null != this.timer) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    private void hangUpCells() {
        TalkService.getInstance().hangUp(cellNames);
    }

    @Override
    public void onResponseCode(int i) {
        // The code value is ignored: any response while started and offline schedules an attempt
        // after 500 ms.
        if (this.started && !this.isOnline()) {
            this.scheduleConnect(500);
        }
    }

    /**
     * Stores the context and, only when no Nucleus exists, creates and starts one and registers
     * for talk callbacks. Unlike startNucleus it leaves started untouched, so nothing connects
     * until connectServer.
     */
    public void init(Context context) {
        this.context = context;



        if (Nucleus.getInstance() == null)

        {
            try {
                NucleusConfig nucleusConfig = new NucleusConfig();
                nucleusConfig.role = 8;
                nucleusConfig.device = 1;
                Nucleus.createInstance(nucleusConfig, this.context);
                if (Nucleus.getInstance().startup()) {

                    if (!TalkService.getInstance().hasListener(this)) {
                        TalkService.getInstance().addListener(this);
                    }

                } else {
                    Logger.error(logTag, "Startup nucleus failed.");
                }

            } catch (SingletonException e) {
                Logger.error(logTag, e.getMessage());
            }
        } else {
            Logger.error(logTag, "Startup nucleus failed.");
        }


    }

    /**
     * ConnectTask makes no call while the host is null or the port is not positive, so this must
     * run before a connect can succeed.
     */
    public void applyConfig(CubeConfig2 config) {
        this.config = config;
        this.serverHost = config.getCubeServer().getHost();
        this.serverPort = config.getCubeServer().getPort();


    }

    public void setListener(ServerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(boolean b) {
        // Ignored until started. A true value schedules a connect when not all cells are called;
        // false hangs up the three cells and drops any pending attempt.
        if (this.started) {
            if (b) {
                if (!this.isOnline()) {
                    this.scheduleConnect(connectDelay);
                }
            } else {
                this.hangUpCells();
                this.cancelTimer();
            }
        }
    }

    public void hangUp(String[] cellets) {
        TalkService.getInstance().hangUp(cellets);
    }

    /**
     * Blocking call of any cellets outside the timer path; unlike ConnectTask it does not hang up
     * first or touch started, and it returns the talk service's result.
     */
    public boolean callCells(String[] cellets, InetSocketAddress target) {
        TalkCapacity capacity = new TalkCapacity(10, callTimeout);

        capacity.setBlocking(true);

        return TalkService.getInstance().call(cellets, target, capacity);
    }

    public void connectServer() {
        Logger.info(logTag, "cc connectServer");
        // started must be set first, because scheduleConnect returns without scheduling while it
        // is false.
        this.started = true;
        this.scheduleConnect(connectDelay);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void contacted(String target, String celletIdentifier) {
        Logger.info(logTag, "cc contacted server :" + celletIdentifier);

        if (null != this.listener) {
            this.listener.onServerConnected(target, celletIdentifier);
        }
    }

    /**
     * Clearing started turns later scheduleConnect calls into no-ops. A timer already queued is
     * cancelled here.
     */
    public void shutdown() {
        this.started = false;
        this.cancelTimer();

        // The null checks let shutdown run even when no nucleus or talk service exists.
        if (TalkService.getInstance() != null) {
            TalkService.getInstance().removeListener(this);
        }

        if (Nucleus.getInstance() != null) {
            Nucleus.getInstance().shutdown();
        }
    }

    @Override
    public void dialogue(String s, Primitive primitive) {

    }

    public void sleep() {
        // Does nothing until started has been set.
        if (this.started) {
            if (null != TalkService.getInstance()) {
                TalkService.getInstance().sleep();
            }
        }
    }

    public void wakeUp() {
        if (this.started) {
            // With no complete connection there is nothing to wake, so a fresh attempt is
            // scheduled instead.
            if (!this.isOnline()) {

                this.scheduleConnect(connectDelay);

            } else {
                if (null != TalkService.getInstance()) {
                    TalkService.getInstance().wakeup();
                }
            }
        }
    }

    @Override
    public void failed(final String target, TalkServiceFailure talkServiceFailure) {
        Logger.error(logTag, "Talk service: call faield:" + target + " failure:" + talkServiceFailure.getSourceDescription());

        // Only the log text depends on the failure code; every failure is passed to the listener
        // with the cellets named in the failure.
        TalkFailureCode code = talkServiceFailure.getCode();
        if (TalkFailureCode.CALL_FAILED == code) {
            Logger.error(logTag, "Talk service: call faield");
        } else if (TalkFailureCode.NO_NETWORK == code) {
            Logger.error(logTag, "Talk service: no network");
        } else if (TalkFailureCode.TALK_LOST == code) {
            Logger.error(logTag, "Talk service: talk lost");
        } else {
            Logger.error(logTag, "cc connected server failed:" + target + " " + talkServiceFailure.getCode().getCode() + ": " + talkServiceFailure.getDescription() + " : " + talkServiceFailure.getSourceDescription());

        }
        if (null != listener) {
            listener.onServerFailed(talkServiceFailure.getSourceCelletIdentifierList(), target);
        }
    }

    public boolean isOnline() {
        // A single cell that is not called makes this false, as does a missing nucleus or talk
        // service.
        return (null != Nucleus.getInstance()
                && null != TalkService.getInstance()
                && TalkService.getInstance().isCalled("CubeSignaling")
                && TalkService.getInstance().isCalled("CubeMessaging")
                && TalkService.getInstance().isCalled("CubeMaster"));
    }

    @Override
    public void quitted(String s, String socketAddress) {

        Logger.info(logTag, "cc quitted server failed:" + socketAddress);

        if (null != this.listener) {
            // A quit is reported through onServerFailed, with the single quitted identifier
            // wrapped in a list.
            ArrayList<String> list = new ArrayList<String>();
            list.add(s);
            this.listener.onServerFailed(list, socketAddress);
        }
    }

    class ConnectTask extends TimerTask {

        @Override
        public void run() {

            Logger.info(logTag, "cc ConnectServerCallTask");
            // A null context counts as having no network. The timer is cleared before rescheduling
            // because scheduleConnect returns at once while timer is non-null. Example: the first
            // 20 misses retry after 600 ms each, about 12 s, and the next 40 retry after 5000 ms
            // each, 200 s. After 60 misses nothing is rescheduled, and later triggered runs
            // without a network also stop, since retryCount stays at 60.
            if (context == null || !Utils.isNetworkConnected(context)) {
                cancelTimer();
                if (retryCount < 20) {
                    scheduleConnect(connectDelay);
                    retryCount ++;
                } else if (retryCount < 60) {
                    scheduleConnect(callTimeout);
                    retryCount ++;
                }
                return;
            }

            Logger.info(logTag, "cc ConnectServerCallTask go" + serverHost + " port:" + serverPort);

            retryCount = 0;
            // When already online, the task only falls through to the final cancelTimer.
            if (!isOnline()) {

                if (null != serverHost && serverPort > 0) {
                    // Partial calls are hung up first so that all three cells are called together
                    // from a clean state.
                    hangUpCells();
                    InetSocketAddress address = new InetSocketAddress(serverHost, serverPort);
                    TalkCapacity capacity = new TalkCapacity(true, 10, callTimeout);
                    capacity.setBlocking(true);

                    boolean cell = TalkService.getInstance().call(cellNames, address, capacity);
                    // A successful call only releases the timer; the talk callbacks then report
                    // the outcome.
                    if (cell) {
                        cancelTimer();
                    } else {
                        Logger.info("fldy", "TalkService.getInstance().call:fail");
                        cancelTimer();
                        // Without context, host or port a restart could not reconnect, so the task
                        // stops here with no further attempt scheduled.
                        if (context == null || serverHost == null || serverPort == 0) {
                            return;
                        }
                        // After a failed call, restart the nucleus and retry in 1500 ms. shutdown
                        // clears started and startNucleus sets it again on success, so a failed
                        // restart silently ends retries.
                        shutdown();
                        startNucleus();
                        scheduleConnect(reconnectDelay);
                        // Keep the reconnect timer that was just scheduled
                        return;
                    }
                }
            }
            // Reached when already online or when host or port is unset; releasing the timer lets
            // a later trigger schedule again.
            cancelTimer();
        }
    }
}
