/* Small replacement of the cellcloud talk library, written for this project: the process-wide root; shutting it down hangs up every talk connection. */
package net.cellcloud.core;

import android.content.Context;

import net.cellcloud.exception.SingletonException;
import net.cellcloud.talk.TalkService;

public final class Nucleus {

    private static Nucleus instance = null;

    private final NucleusConfig config;
    private final Context context;

    private Nucleus(NucleusConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    public static synchronized Nucleus createInstance(NucleusConfig config, Context context) throws SingletonException {
        if (null != instance) {
            throw new SingletonException("Nucleus already exists");
        }
        instance = new Nucleus(config, context);
        return instance;
    }

    public static synchronized Nucleus getInstance() {
        return instance;
    }

    public boolean startup() {
        return null != TalkService.getInstance();
    }

    public void shutdown() {
        TalkService.getInstance().stop();
        synchronized (Nucleus.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
