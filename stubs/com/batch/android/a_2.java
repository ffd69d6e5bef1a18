// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android;

/**
 * Stand-in for the Batch push SDK's entry point (its ProGuard name a_2): keeps the configuration;
 * nothing registers for push and nothing goes to the network.
 */
public final class a_2
{
    private static b_2 config;

    public static synchronized void a(b_2 configuration)
    {
        config = configuration;
    }
}
