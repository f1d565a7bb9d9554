// Plain stand-in for the support library's SerialExecutor, written for this project (no media is made).
// Runs tasks one at a time, in submission order, on its own thread.
package support;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {

    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private Thread thread;
    private boolean running;

    /** Starts the worker thread; tasks submitted before this wait for it. */
    public synchronized void prepare() {
        running = true;
        if (thread == null) {
            thread = new Thread(this::loop, "SerialExecutor");
            thread.start();
        }
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(task);
        notifyAll();
    }

    /** The thread ends once the tasks already queued have run. */
    public synchronized void shutdown() {
        running = false;
        notifyAll();
    }

    private void loop() {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (tasks.isEmpty() && running) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
                if (tasks.isEmpty()) {
                    thread = null;
                    return;
                }
                task = tasks.poll();
            }
            task.run();
        }
    }
}
