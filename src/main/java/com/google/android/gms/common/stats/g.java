package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

import java.util.ArrayList;

public final class g implements Parcelable.Creator {
	/**
	 * Field ids written here must match the cases in createFromParcel; ids 3, 7 and 9 are never
	 * written.
	 */
	static void a(WakeLockEvent event, Parcel parcel) {
		// Opens a length-prefixed object header; the closing call with start writes its size.
		int start = b.a(parcel);
		b.a(parcel, 1, event.a);
		b.a(parcel, 2, event.a());
		b.a(parcel, 4, event.c());
		b.a(parcel, 5, event.e());
		b.a(parcel, 6, event.f());
		b.a(parcel, 8, event.h());
		b.a(parcel, 10, event.d());
		b.a(parcel, 11, event.b());
		b.a(parcel, 12, event.g());
		b.a(parcel, 13, event.k());
		b.a(parcel, 14, event.j());
		b.a(parcel, 15, event.m());
		b.a(parcel, 16, event.n());
		b.a(parcel, start);
	}

	public final Object[] newArray(int size) {
		return new WakeLockEvent[size];
	}

	public final Object createFromParcel(Parcel parcel) {
		// Reads the object header and returns the position where this object's data ends.
		int end = a.a(parcel);
		int int1 = 0;
		long long2 = 0L;
		int int11 = 0;
		String string4 = null;
		int int5 = 0;
		ArrayList<String> stringList6 = null;
		String string12 = null;
		long long8 = 0L;
		int int14 = 0;
		String string10 = null;
		String string13 = null;
		float float15 = 0.0F;
		long long16 = 0L;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// The low 16 bits of each field header carry the field id.
			switch (65535 & header) {
			case 1:
				int1 = a.d(parcel, header);
				break;
			case 2:
				long2 = a.f(parcel, header);
				break;
			case 4:
				string4 = a.l(parcel, header);
				break;
			case 5:
				int5 = a.d(parcel, header);
				break;
			case 6:
				stringList6 = a.r(parcel, header);
				break;
			case 8:
				long8 = a.f(parcel, header);
				break;
			case 10:
				string10 = a.l(parcel, header);
				break;
			case 11:
				int11 = a.d(parcel, header);
				break;
			case 12:
				string12 = a.l(parcel, header);
				break;
			case 13:
				string13 = a.l(parcel, header);
				break;
			case 14:
				int14 = a.d(parcel, header);
				break;
			case 15:
				float15 = a.i(parcel, header);
				break;
			case 16:
				long16 = a.f(parcel, header);
				break;
			default:
				// Skips fields with unknown ids, so newer writers with extra fields can still be
				// read.
				a.b(parcel, header);
				break;
			}
		}

		// Stopping anywhere other than the declared end means a field read past its size.
		if (parcel.dataPosition() != end) {
			throw new a.a_2("Overread allowed size end=" + end, parcel);
		} else {
			// Fields absent from the parcel keep their zero or null defaults.
			return new WakeLockEvent(int1, long2, int11, string4, int5, stringList6,
					string12, long8, int14, string10, string13, float15, long16);
		}
	}
}
