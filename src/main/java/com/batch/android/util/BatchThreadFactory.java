package com.batch.android.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BatchThreadFactory implements ThreadFactory {
    
    /**
     *  We just need to override ThreadFactory.newThread(Runnable): Thread
     */
    
    private static ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    
    /**
     * Priority and daemon status come from Executors.defaultThreadFactory.
     */
    @Override
    public final Thread newThread(Runnable job) {
        // Creating the Thread instance and overriding name
        Thread t = defaultFactory.newThread(job);
        // Every pool thread gets the same name, so threads cannot be told apart by name.
        t.setName("com.batch.android");
        return t;
    }
}
