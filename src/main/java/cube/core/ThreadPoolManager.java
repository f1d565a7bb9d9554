/*
 * Provides three lazily created, process-wide executors behind static methods: an unbounded cached
 * pool for execute, a five-thread scheduled pool for delayed and repeating work, and a bounded
 * pool for executeInThreadPool. Each pool is created on first use with double-checked locking on
 * the class, and no pool is shut down here. The private singleton only hosts the pool getters.
 */
package cube.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private volatile static ThreadPoolManager instance;

    /**
     * volatile makes a fully constructed pool visible to threads that read it without taking the
     * lock.
     */
    private volatile static ExecutorService cachedPool;

    private volatile static ScheduledExecutorService scheduledPool;

    private volatile static ThreadPoolExecutor threadPool;

    /**
     * Read when the bounded pool is built; changing it later requires setMaxPoolSize.
     */
    private static int maxPoolSize = 8;

    private static int corePoolSize = 2;

    private static int scheduledPoolSize = 5;

    private ThreadPoolManager() {
    }

    private static ThreadPoolManager getInstance() {
        if (null == instance) {
            synchronized (ThreadPoolManager.class) {
                if (null == instance) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 执行没有返回值的线程。
     * @param r
     */
    public static void execute(Runnable r) {
        ThreadPoolManager.getInstance().getCachedPool().execute(r);
    }

    /**
     * 执行有延时的线程
     * @param r
     * @param delay  延时，单位为毫秒
     */
    public static void schedule(Runnable r, long delay) {
        // The task runs once, after the delay in milliseconds.
        ThreadPoolManager.getInstance().getScheduledPool().schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 定时执行线程。
     * @param r
     * @param initDelay  初始化延时，单位为毫秒
     * @param delay 间隔延时，单位为毫秒
     */
    public static void scheduleRepeating(Runnable r, long initDelay, long delay) {
        // With a fixed delay, each run starts delay ms after the previous one ends: initDelay 0,
        // delay 1000 and a 300 ms task give starts near 0, 1300 and 2600 ms; a task that throws
        // suppresses all later runs.
        ThreadPoolManager.getInstance().getScheduledPool().scheduleWithFixedDelay(r, initDelay, delay, TimeUnit.MILLISECONDS);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 自定义线程池
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private ThreadPoolExecutor getThreadPool() {
        if (null == threadPool) {
            synchronized(ThreadPoolManager.class) {
                if (null == threadPool) {
                    // The SynchronousQueue holds no tasks, so each submission needs an idle or new
                    // thread up to maxPoolSize; past that, CallerRunsPolicy runs the task on the
                    // submitting thread. Threads beyond the two core ones end after 10 idle
                    // seconds.
                    threadPool = new ThreadPoolExecutor(corePoolSize,
                            maxPoolSize,
                            10,
                            TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new ThreadPoolExecutor.CallerRunsPolicy());
                }
            }
        }
        return threadPool;
    }

    /**
     * 配置线程池的最大线程数
     * @param size 线程数量
     */
    public void setMaxPoolSize(int size) {
        maxPoolSize = size;
        // ThreadPoolExecutor throws IllegalArgumentException if the new maximum is below the core
        // size of 2.
        threadPool.setMaximumPoolSize(maxPoolSize);
    }

    /**
     * 执行线程池线程
     * @param r
     */
    public static void executeInThreadPool(Runnable r) {
        ThreadPoolManager.getInstance().getThreadPool().execute(r);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 可伸缩线程池
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private ExecutorService getCachedPool() {
        if (null == cachedPool) {
            synchronized (ThreadPoolManager.class) {
                if (null == cachedPool) {
                    // The cached pool creates threads without limit, reuses idle ones, and ends
                    // threads idle for 60 seconds.
                    cachedPool = Executors.newCachedThreadPool();
                }
            }
        }
        return cachedPool;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 定时线程池
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private ScheduledExecutorService getScheduledPool() {
        if (null == scheduledPool) {
            synchronized (ThreadPoolManager.class) {
                if (null == scheduledPool) {
                    scheduledPool = Executors.newScheduledThreadPool(scheduledPoolSize);
                }
            }
        }
        return scheduledPool;
    }
}
