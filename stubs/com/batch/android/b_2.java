// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android;

/**
 * Stand-in for the Batch push SDK's configuration (its ProGuard name b_2): holds the API key.
 */
public final class b_2
{
    final String apiKey;

    public b_2(String apiKey)
    {
        this.apiKey = apiKey;
    }
}
