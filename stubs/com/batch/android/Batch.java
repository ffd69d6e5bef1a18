// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android;

/**
 * Stand-in for the Batch push SDK's entry point: keeps the configuration; nothing registers for
 * push and nothing goes to the network.
 */
public final class Batch
{
    private static Config config;

    public static synchronized void setConfig(Config configuration)
    {
        config = configuration;
    }
}
