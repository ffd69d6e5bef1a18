// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android;

/**
 * Stand-in for the Batch push SDK's configuration: holds the API key.
 */
public final class Config
{
    final String apiKey;

    public Config(String apiKey)
    {
        this.apiKey = apiKey;
    }
}
