/*
 * Robolectric tests that pin down the behaviour of KeyFilter ordering, CappedList capping,
 * PushData parsing of its short JSON keys, thread naming, ClassUtils reflection and icon sizing,
 * GCM push detection, Logger output and the shared object store. Each test builds its own inputs.
 * The tests that check the log clear ShadowLog first, so output from earlier tests cannot be
 * counted.
 */
package com.batch.android.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.batch.android.json.JsonException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the push SDK utilities in com.batch.android.util.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchUtilTest
{
    /**
     * A LinkedHashMap keeps the keys in the given order, so filter results can be compared as
     * lists; the values are all 0 and are never checked.
     */
    private static Map<String, Integer> keys(String... names)
    {
        Map<String, Integer> data = new LinkedHashMap<String, Integer>();
        for (String name : names) {
            data.put(name, 0);
        }
        return data;
    }

    @Test
    public void keyFilterOrdersKeysByTheFilter()
    {
        Map<String, Integer> data = keys("a", "b", "c", "d");
        // Listed keys in filter order, unlisted ones dropped
        assertEquals(Arrays.asList("c", "a"), new KeyFilter("c,x,a").filterKeys(data));
        // "*" appends the rest at the end, wherever it stands
        List<String> starred = new KeyFilter("*,d").filterKeys(data);
        assertEquals("d", starred.get(0));
        // The keys that "*" adds are sorted before comparing, so the test does not depend on their
        // order; the three left after d are a, b and c.
        assertEquals(new ArrayList<String>(Arrays.asList("a", "b", "c")), sorted(starred.subList(1, 4)));
        // No filter, or a filter matching nothing, keeps every key
        assertEquals(4, new KeyFilter().filterKeys(data).size());
        assertEquals(4, new KeyFilter("x,y").filterKeys(data).size());
        // Filtering must not change the map it reads, so all four keys are still there.
        assertEquals(4, data.size());
    }

    private static List<String> sorted(List<String> list)
    {
        List<String> copy = new ArrayList<String>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void cappedListKeepsTheTwentyNewest()
    {
        CappedList<Integer> list = new CappedList<Integer>();
        for (int i = 0; i < 25; i++) {
            // add returns true even once the cap is reached and an old element is dropped.
            assertTrue(list.add(i));
        }
        // Adding 0 to 24 with a cap of 20 drops the first five, so 5 is the oldest at index 0 and
        // 24 the newest at index 19.
        assertEquals(20, list.size());
        assertEquals(Integer.valueOf(5), list.get(0));
        assertEquals(Integer.valueOf(24), list.get(19));
    }

    @Test
    public void pushDataReadsItsFields() throws Exception
    {
        // Keys: i id, di delivery id, l link, s silent flag, bi big icon and bp big picture; bi
        // and bp are objects with a URL u and dimensions d.
        PushData push = new PushData("{\"i\":\"id1\",\"di\":\"del1\",\"l\":\"http://l.example\",\"s\":true,"
                + "\"bi\":{\"u\":\"http://i.example\",\"d\":[64,48.5]},\"bp\":{\"u\":\" \",\"d\":[1,\"x\"]}}");
        assertEquals("id1", push.getId());
        assertEquals("del1", push.getDeliveryId());
        assertEquals("http://l.example", push.getLink());
        assertTrue(push.hasLandingLink());
        assertFalse(push.hasNoLink());
        assertTrue(push.isSilent());
        assertTrue(push.hasBigIconUrl());
        assertEquals("http://i.example", push.getBigIconUrl());
        // The integer 64 comes back as 64.0, so dimensions are read as doubles.
        assertEquals(Arrays.asList(64.0, 48.5), push.getBigIconDimensions());
        // A blank URL counts as absent; a non-numeric dimension drops them all
        assertFalse(push.hasBigPictureUrl());
        assertEquals(" ", push.getBigPictureUrl());
        assertNull(push.getBigPictureDimensions());
    }

    @Test
    public void pushDataWithoutFieldsOrWithWrongTypes()
    {
        // Wrong types count as absent: the string "maybe" is not silent and an array bi gives no
        // icon URL.
        PushData empty = new PushData("{\"l\":\"  \",\"s\":\"maybe\",\"bi\":[1],\"bp\":{\"u\":\"http://p.example\"}}");
        assertNull(empty.getId());
        assertNull(empty.getDeliveryId());
        // A whitespace-only link still counts as a landing link, yet hasNoLink is also true.
        assertTrue(empty.hasLandingLink());
        assertTrue(empty.hasNoLink());
        assertFalse(empty.isSilent());
        assertFalse(empty.hasBigIconUrl());
        assertNull(empty.getBigIconUrl());
        assertNull(empty.getBigIconDimensions());
        // A bp object with only a URL has a picture URL but null dimensions.
        assertTrue(empty.hasBigPictureUrl());
        assertNull(empty.getBigPictureDimensions());

        PushData none = new PushData("{}");
        assertFalse(none.hasLandingLink());
        assertTrue(none.hasNoLink());
        assertNull(none.getLink());
        assertFalse(none.hasBigPictureUrl());
    }

    @Test
    public void pushDataRejectsMissingOrBadJson()
    {
        // Both null and the empty string end in NullPointerException, not a JSON error.
        for (String bad : new String[] { null, "" }) {
            try {
                new PushData(bad);
                fail("accepted " + bad);
            }
            catch (NullPointerException expected) {
            }
        }
        try {
            new PushData("{\"i\":");
            fail("accepted bad JSON");
        }
        catch (IllegalArgumentException expected) {
            // Malformed JSON surfaces as IllegalArgumentException with the JsonException as its
            // cause.
            assertTrue(expected.getCause() instanceof JsonException);
        }
    }

    @Test
    public void threadsAreNamedForBatch()
    {
        Thread thread = new BatchThreadFactory().newThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Every thread gets this one fixed name, is not a daemon and has normal priority.
        assertEquals("com.batch.android", thread.getName());
        assertFalse(thread.isDaemon());
        assertEquals(Thread.NORM_PRIORITY, thread.getPriority());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void classUtils()
    {
        // The lookup takes a fully qualified class name.
        assertTrue(ClassUtils.classExists("com.batch.android.util.PushData"));
        assertFalse(ClassUtils.classExists("com.batch.android.util.NoSuchClass"));
        // Public methods only, inherited ones included
        assertTrue(ClassUtils.hasMethod(new CappedList<String>(), "add"));
        assertTrue(ClassUtils.hasMethod("", "hashCode"));
        assertFalse(ClassUtils.hasMethod(new KeyFilter(), "applyFilter"));
        // 24dp at density 1.5
        assertEquals(36, ClassUtils.getIconSizePx(RuntimeEnvironment.getApplication()));
        // A null context throws instead of falling back to a default size.
        try {
            ClassUtils.getIconSizePx(null);
            fail("null context");
        }
        catch (NullPointerException expected) {
        }
    }

    @Test
    public void gcmPushIntentIsTheMessageType()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // putExtra returns the same intent, so the next check reuses it with message_type
        // replaced.
        assertTrue(GcmUtils.isPushIntent(context, intent.putExtra("message_type", "gcm")));
        assertFalse(GcmUtils.isPushIntent(context, intent.putExtra("message_type", "deleted_messages")));
        // A failure inside GCM counts as no push, and its debug-only log stays silent
        ShadowLog.clear();
        assertFalse(GcmUtils.isPushIntent(context, null));
        assertTrue(ShadowLog.getLogsForTag("Batch-debug").isEmpty());
    }

    @Test
    public void loggerPrintsOnlyReleaseMessages()
    {
        ShadowLog.clear();
        Logger.error("e");
        Logger.warn("w");
        Logger.debug("d");
        Logger.errorDebugOnly("x");
        Logger.warnDebugOnly("x", new RuntimeException());
        Logger.debugOnly("x");
        // Only error, warn and debug reach the Batch tag, in call order; the three DebugOnly calls
        // leave nothing under either tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Batch");
        assertEquals(3, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.DEBUG, logs.get(2).type);
        assertTrue(ShadowLog.getLogsForTag("Batch-debug").isEmpty());
    }

    @Test
    public void objectStoreProviderSharesOneStore() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ObjectStoreProvider.ObjectStore store = ObjectStoreProvider.getStore(context);
        // getStore(null) returns the instance already made with a context, so once created the
        // store is shared process-wide.
        assertSame(store, ObjectStoreProvider.getStore(null));
        // put reports success with true, and the stored list reads back equal through a fresh
        // getStore call.
        assertTrue(store.put("list", new ArrayList<String>(Arrays.asList("a", "b"))));
        assertEquals(Arrays.asList("a", "b"), ObjectStoreProvider.getStore(context).get("list"));
        // A key that was never stored reads back as null.
        assertNull(store.get("missing"));
    }
}
