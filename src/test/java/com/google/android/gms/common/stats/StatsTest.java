/*
 * Tests the connection tracker's capacity and age-based eviction, and the WakeLockEvent parcel
 * format. Time comes from Robolectric's shadow clock, which advance() moves forward, so the time
 * of every put is fixed by the steps before it. A round trip writes with the creator's static
 * writer, rewinds the same parcel, reads it back, and checks that the reader stops exactly where
 * the writer stopped. The last test builds parcels by hand with SafeParcelWriter to show two
 * reader rules: a field ID it does not know is skipped, and a declared object size that is too
 * short makes it throw.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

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
 * The connection matcher and the WakeLockEvent parcel creator.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	/**
	 * Moves SystemClock.elapsedRealtime() forward by exactly ms, so each entry's age can be
	 * computed from the calls before it.
	 */
	private static void advance(long ms) {
		ShadowSystemClock.advanceBy(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void trackerKeepsTheNewestWithinCapacity() {
		PassiveTimedConnectionMatcher tracker = new PassiveTimedConnectionMatcher();
		// A name the tracker has not seen yet returns null rather than an earlier time.
		assertNull(tracker.put("old"));
		// After this 61 s step, "old" is 70 s old when "new" arrives (61 + 9 × 1 s). n1 is 9 s old
		// and n9 is 1 s old, so only "old" is past the 60 s limit.
		advance(61000);
		for (int i = 1; i <= 9; i++) {
			tracker.put("n" + i);
			advance(1000);
		}
		// Full at 10: the entry older than 60 s makes room for the new one
		assertNull(tracker.put("new"));
		// False here shows that "old" was evicted to make room.
		assertFalse(tracker.remove("old"));
		for (int i = 1; i <= 9; i++) {
			assertTrue("n" + i, tracker.remove("n" + i));
		}
		// remove reports true only while the name is present, so a second remove of the same name
		// returns false.
		assertTrue(tracker.remove("new"));
		assertFalse(tracker.remove("new"));
	}

	@Test
	public void trackerHalvesTheAgeLimitUntilThereIsRoom() {
		PassiveTimedConnectionMatcher tracker = new PassiveTimedConnectionMatcher();
		// The first put happens at this time, and each later put is 1000 ms after the one before,
		// so n(i) is put at first + i × 1000 and "new" at first + 10000.
		long first = SystemClock.elapsedRealtime();
		for (int i = 0; i < 10; i++) {
			tracker.put("n" + i);
			advance(1000);
		}
		// Ages 10 s down to 1 s: 60, 30 and 15 s drop none, 7.5 s drops n0..n2
		tracker.put("new");
		// n0, n1 and n2 are 10, 9 and 8 s old, which is past the 7.5 s limit, so only n3..n9 are
		// still there to remove.
		for (int i = 0; i < 10; i++) {
			assertEquals("n" + i, i >= 3, tracker.remove("n" + i));
		}
		// Registering a known name again returns its previous time
		assertEquals(Long.valueOf(first + 10000), tracker.put("new"));
	}

	/**
	 * Writes the event, rewinds, and reads it with a new creator. The copy that comes back is read
	 * from the bytes, not the object that was written.
	 */
	private static WakeLockEvent roundTrip(WakeLockEvent event) {
		Parcel parcel = Parcel.obtain();
		WakeLockEventCreator.writeToParcel(event, parcel);
		// The write position after writing is the encoded length, because the parcel started
		// empty.
		int size = parcel.dataPosition();
		parcel.setDataPosition(0);
		WakeLockEvent read = (WakeLockEvent) new WakeLockEventCreator().createFromParcel(parcel);
		// The reader must consume exactly the bytes the writer produced; if it read too few or too
		// many, this check fails.
		assertEquals(size, parcel.dataPosition());
		// Returns the parcel to Android's pool; it must not be used after this.
		parcel.recycle();
		return read;
	}

	@Test
	public void wakeLockEventSurvivesAParcel() {
		// Each argument has a distinct value so that a field written in one slot and read back
		// from another would show up in the getter checks below.
		WakeLockEvent read = roundTrip(new WakeLockEvent(1, 1500000000000L, 7, "lock", 26,
				Arrays.asList("com.a", "com.b"), "key", 123456L, 3, "second", "host", 0.75F, 30000L));
		assertEquals(1, read.versionCode);
		assertEquals(1500000000000L, read.getTimeMillis());
		assertEquals(7, read.getEventType());
		assertEquals("lock", read.getWakeLockName());
		assertEquals(26, read.getWakeLockType());
		assertEquals(Arrays.asList("com.a", "com.b"), read.getCallingPackages());
		assertEquals("key", read.getEventKey());
		assertEquals(123456L, read.getElapsedRealtime());
		assertEquals(3, read.getDeviceState());
		assertEquals("second", read.getSecondaryWakeLockName());
		assertEquals("host", read.getHostPackage());
		assertEquals(0.75F, read.getBeginPowerPercentage(), 0F);
		assertEquals(30000L, read.getTimeout());

		// null strings and a null list come back null, while the empty key comes back empty, so
		// the format keeps null and empty apart.
		WakeLockEvent nulls = roundTrip(new WakeLockEvent(2, 0L, 8, null, 1, null, "", 0L, 0, null,
				null, -1F, 0L));
		assertNull(nulls.getWakeLockName());
		assertNull(nulls.getCallingPackages());
		assertEquals("", nulls.getEventKey());
		assertNull(nulls.getSecondaryWakeLockName());
		assertNull(nulls.getHostPackage());
		assertEquals(8, nulls.getEventType());
		assertEquals(-1F, nulls.getBeginPowerPercentage(), 0F);
	}

	@Test
	public void unknownFieldsAreSkippedAndOverreadFails() {
		Parcel parcel = Parcel.obtain();
		// The returned position marks where the object's fields start; finishObjectHeader later
		// writes the real length back into the header using it.
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		// Field ID 99 is not one the WakeLockEvent reader maps, so its bytes must be skipped by
		// the length in its header.
		SafeParcelWriter.writeString(parcel, 99, "from a newer writer");
		SafeParcelWriter.writeInt(parcel, 11, 5);
		SafeParcelWriter.finishObjectHeader(parcel, start);
		parcel.setDataPosition(0);
		WakeLockEvent read = (WakeLockEvent) new WakeLockEventCreator().createFromParcel(parcel);
		// Field 11 is read as the event type, which shows the reader resumed at the right place
		// after skipping field 99.
		assertEquals(5, read.getEventType());
		assertNull(read.getWakeLockName());

		// An object whose declared size ends inside its last field
		parcel = Parcel.obtain();
		start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeLong(parcel, 2, 42L);
		// The 4 bytes just before start hold the declared object size. The long field takes a
		// 4-byte header plus 8 bytes, 12 in all, so writing 8 here makes the object end inside
		// that field.
		parcel.setDataPosition(start - 4);
		parcel.writeInt(8);
		parcel.setDataPosition(0);
		try {
			new WakeLockEventCreator().createFromParcel(parcel);
			fail("read past the object");
		} catch (SafeParcelReader.ParseException expected) {
			// The reader reports the overread with a message that begins with "Overread"; the test
			// checks for that prefix.
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Overread"));
		}
	}
}
