package com.batch.android.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Push SDK parameters through BatchParameters, its string store provider and the store.
 * BatchParameters and its store are process-wide singletons, so everything about them stays in
 * this one test.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchParametersTest
{
    @Test
    public void parametersComeFromMemoryThenStoreThenDefaults()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The same singleton that the getInstance call further down returns.
        BatchParameters parameters = BatchParameters.getInstance(context);
        StringStoreProvider.StringStore store = StringStoreProvider.getStore(context);

        // Defaults, and null for unknown keys
        assertEquals("2", parameters.getParameter("ws.defaultRetry"));
        assertEquals("120000", parameters.getParameter("tracker.delay.max"));
        assertNull(parameters.getParameter("no.such.key"));

        // The store overrides a default, under the prefixed key
        store.put("batch_parameter_tracker.state", "1");
        assertEquals("1", parameters.getParameter("tracker.state"));

        // A set value reaches the store under the key getParameter reads, and memory wins over it
        parameters.setParameter("ws.defaultRetry", "7");
        assertEquals("7", store.get("batch_parameter_ws.defaultRetry"));
        // Writing the store directly after a set leaves getParameter unchanged, because the value
        // in memory is read first.
        store.put("batch_parameter_ws.defaultRetry", "9");
        assertEquals("7", parameters.getParameter("ws.defaultRetry"));
        // getInstance returns the same instance, still holding the in-memory value.
        assertEquals("7", BatchParameters.getInstance(context).getParameter("ws.defaultRetry"));

        try {
            // A null key throws instead of returning null.
            parameters.getParameter(null);
            fail("null key");
        }
        catch (NullPointerException expected) {
        }
        try {
            parameters.setParameter("tracker.state", null);
            fail("null value");
        }
        catch (NullPointerException expected) {
        }
        // The rejected null value left the stored value in place.
        assertEquals("1", parameters.getParameter("tracker.state"));
    }
}
