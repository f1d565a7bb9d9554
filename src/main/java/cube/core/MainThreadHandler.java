/*
 * Runs or schedules Runnables on the Android main thread through one lazily created Handler bound
 * to the main Looper. runOnMainThread executes inline when already on the main thread and posts
 * otherwise, while the delay and cancel methods all act on the same shared handler queue.
 */
package cube.core;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {

    private static MainThreadHandler instance = null;

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        if (null == instance) {
            synchronized (MainThreadHandler.class) {
                if (null == instance) {
                    instance = new MainThreadHandler();
                }
            }
        }

        return instance;
    }

    /**
     * 运行一个 runnable 实例。
     * @param r
     */
    public static void runOnMainThread(Runnable r) {
        // Inline execution means the runnable finishes before this method returns when called from
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        }
        else {
            MainThreadHandler.getInstance().post(r);
        }
    }

    /**
     * 运行一个带延时的 runnable 实例。
     * @param r
     * @param delay 延时，单位为毫秒
     */
    public static void runDelayed(Runnable r, long delay) {
        MainThreadHandler.getInstance().postDelayed(r, delay);
    }

    /**
     * 取消所有的 Runnable 运行。
     */
    public static void cancelAll() {
        // A null token removes every pending callback and message on this handler, including ones
        // posted by other code.
        MainThreadHandler.getInstance().removeCallbacksAndMessages(null);
    }

    /**
     * 取消指定的 Runnable。
     * @param r
     */
    public static void cancelCallback(Runnable r) {
        MainThreadHandler.getInstance().removeCallbacks(r);
    }
}
