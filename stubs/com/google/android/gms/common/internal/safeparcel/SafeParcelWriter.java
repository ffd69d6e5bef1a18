// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.List;

/**
 * Stand-in for Play services' SafeParcel writer, as com.google.android.gms.common.stats.WakeLockEventCreator calls it.
 * Each field is an int header, the field id in its low 16 bits and the byte length of the value in
 * its high 16 bits, then the value. A value whose length is not known in advance (a string, a list,
 * a whole object) has 0xFFFF in the high bits and its length in the int that follows the header.
 * {@link SafeParcelReader} reads it back.
 */
public final class SafeParcelWriter {
	/** Field id of the header that opens an object. */
	static final int OBJECT_ID = 0x4F42;

	/** High 16 bits of a header whose length follows in the next int. */
	static final int LENGTH_FOLLOWS = 0xFFFF0000;

	/**
	 * Opens an object: writes its header with room for the length and returns the position where
	 * its fields start, to be passed to {@link #finishObjectHeader(Parcel, int)} once they are written.
	 */
	public static int beginObjectHeader(Parcel parcel) {
		return begin(parcel, OBJECT_ID);
	}

	/**
	 * Closes the object or field whose data starts at start: writes the length of what was written
	 * since into the int before start.
	 */
	public static void finishObjectHeader(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	public static void writeInt(Parcel parcel, int id, int value) {
		parcel.writeInt(4 << 16 | id);
		parcel.writeInt(value);
	}

	public static void writeLong(Parcel parcel, int id, long value) {
		parcel.writeInt(8 << 16 | id);
		parcel.writeLong(value);
	}

	public static void writeFloat(Parcel parcel, int id, float value) {
		parcel.writeInt(4 << 16 | id);
		parcel.writeFloat(value);
	}

	/** A null string is written too, and read back as null. */
	public static void writeString(Parcel parcel, int id, String value) {
		int start = begin(parcel, id);
		parcel.writeString(value);
		finishObjectHeader(parcel, start);
	}

	/** A null list is written too, and read back as null. */
	public static void writeStringList(Parcel parcel, int id, List<String> value) {
		int start = begin(parcel, id);
		parcel.writeStringList(value);
		finishObjectHeader(parcel, start);
	}

	/**
	 * Writes a header whose length follows, with 0 as the length for now, and returns the position
	 * where the value starts.
	 */
	private static int begin(Parcel parcel, int id) {
		parcel.writeInt(LENGTH_FOLLOWS | id);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}
}
