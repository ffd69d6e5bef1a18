// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Stand-in for Play services' SafeParcel reader, as com.google.android.gms.common.stats.WakeLockEventCreator calls it:
 * reads what {@link SafeParcelWriter} writes (see there for the layout). Each reader takes the field header the
 * caller has already read and leaves the parcel at the end of that field.
 */
public final class SafeParcelReader {

	/**
	 * Reads an object header and returns the position where the object's fields end.
	 */
	public static int validateObjectHeader(Parcel parcel) {
		int header = parcel.readInt();
		if ((header & 0xFFFF) != SafeParcelWriter.OBJECT_ID) {
			throw new ParseException("Expected object header, got 0x" + Integer.toHexString(header), parcel);
		}
		int size = size(parcel, header);
		int end = parcel.dataPosition() + size;
		if (size < 0 || end > parcel.dataSize()) {
			throw new ParseException("Size read is invalid start=" + parcel.dataPosition() + " end=" + end,
					parcel);
		}
		return end;
	}

	/** Skips a field, e.g. one whose id the caller does not know. */
	public static void skipUnknownField(Parcel parcel, int header) {
		int size = size(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	public static int readInt(Parcel parcel, int header) {
		checkSize(parcel, header, 4);
		return parcel.readInt();
	}

	public static long readLong(Parcel parcel, int header) {
		checkSize(parcel, header, 8);
		return parcel.readLong();
	}

	public static float readFloat(Parcel parcel, int header) {
		checkSize(parcel, header, 4);
		return parcel.readFloat();
	}

	/**
	 * Unlike Play services' reader, this stub does not read a field of length 0 as null. This
	 * stub's writer never writes one.
	 */
	public static String createString(Parcel parcel, int header) {
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		String value = parcel.readString();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static ArrayList<String> createStringList(Parcel parcel, int header) {
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		ArrayList<String> value = parcel.createStringArrayList();
		parcel.setDataPosition(start + size);
		return value;
	}

	/**
	 * Returns the byte length of the field: the high 16 bits of the header, or the next int when
	 * they are 0xFFFF.
	 */
	private static int size(Parcel parcel, int header) {
		int size = header >>> 16;
		return size == 0xFFFF ? parcel.readInt() : size;
	}

	private static void checkSize(Parcel parcel, int header, int expected) {
		int size = size(parcel, header);
		if (size != expected) {
			throw new ParseException("Expected size " + expected + " got " + size + " for field "
					+ (header & 0xFFFF), parcel);
		}
	}

	/**
	 * Stand-in for the SafeParcel reader's parse exception: the data does not fit the layout.
	 */
	public static class ParseException extends RuntimeException {

		public ParseException(String message, Parcel parcel) {
			super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
		}
	}
}
