package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Job 26: the connection tracker e and the WakeLockEvent parcel creator g.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private static void advance(long ms) {
		ShadowSystemClock.advanceBy(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void trackerKeepsTheNewestWithinCapacity() {
		e tracker = new e();
		assertNull(tracker.a("old"));
		advance(61000);
		for (int i = 1; i <= 9; i++) {
			tracker.a("n" + i);
			advance(1000);
		}
		// Full at 10: the entry older than 60 s makes room for the new one
		assertNull(tracker.a("new"));
		assertFalse(tracker.b("old"));
		for (int i = 1; i <= 9; i++) {
			assertTrue("n" + i, tracker.b("n" + i));
		}
		assertTrue(tracker.b("new"));
		assertFalse(tracker.b("new"));
	}

	@Test
	public void trackerHalvesTheAgeLimitUntilThereIsRoom() {
		e tracker = new e();
		long first = SystemClock.elapsedRealtime();
		for (int i = 0; i < 10; i++) {
			tracker.a("n" + i);
			advance(1000);
		}
		// Ages 10 s down to 1 s: 60, 30 and 15 s drop none, 7.5 s drops n0..n2
		tracker.a("new");
		for (int i = 0; i < 10; i++) {
			assertEquals("n" + i, i >= 3, tracker.b("n" + i));
		}
		// Registering a known name again returns its previous time
		assertEquals(Long.valueOf(first + 10000), tracker.a("new"));
	}

	private static WakeLockEvent roundTrip(WakeLockEvent event) {
		Parcel parcel = Parcel.obtain();
		g.a(event, parcel);
		int size = parcel.dataPosition();
		parcel.setDataPosition(0);
		WakeLockEvent read = (WakeLockEvent) new g().createFromParcel(parcel);
		assertEquals(size, parcel.dataPosition());
		parcel.recycle();
		return read;
	}

	@Test
	public void wakeLockEventSurvivesAParcel() {
		WakeLockEvent read = roundTrip(new WakeLockEvent(1, 1500000000000L, 7, "lock", 26,
				Arrays.asList("com.a", "com.b"), "key", 123456L, 3, "second", "host", 0.75F, 30000L));
		assertEquals(1, read.a);
		assertEquals(1500000000000L, read.a());
		assertEquals(7, read.b());
		assertEquals("lock", read.c());
		assertEquals(26, read.e());
		assertEquals(Arrays.asList("com.a", "com.b"), read.f());
		assertEquals("key", read.g());
		assertEquals(123456L, read.h());
		assertEquals(3, read.j());
		assertEquals("second", read.d());
		assertEquals("host", read.k());
		assertEquals(0.75F, read.m(), 0F);
		assertEquals(30000L, read.n());

		WakeLockEvent nulls = roundTrip(new WakeLockEvent(2, 0L, 8, null, 1, null, "", 0L, 0, null,
				null, -1F, 0L));
		assertNull(nulls.c());
		assertNull(nulls.f());
		assertEquals("", nulls.g());
		assertNull(nulls.d());
		assertNull(nulls.k());
		assertEquals(8, nulls.b());
		assertEquals(-1F, nulls.m(), 0F);
	}

	@Test
	public void unknownFieldsAreSkippedAndOverreadFails() {
		Parcel parcel = Parcel.obtain();
		int start = b.a(parcel);
		b.a(parcel, 99, "from a newer writer");
		b.a(parcel, 11, 5);
		b.a(parcel, start);
		parcel.setDataPosition(0);
		WakeLockEvent read = (WakeLockEvent) new g().createFromParcel(parcel);
		assertEquals(5, read.b());
		assertNull(read.c());

		// An object whose declared size ends inside its last field
		parcel = Parcel.obtain();
		start = b.a(parcel);
		b.a(parcel, 2, 42L);
		parcel.setDataPosition(start - 4);
		parcel.writeInt(8);
		parcel.setDataPosition(0);
		try {
			new g().createFromParcel(parcel);
			fail("read past the object");
		} catch (a.a_2 expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Overread"));
		}
	}
}
