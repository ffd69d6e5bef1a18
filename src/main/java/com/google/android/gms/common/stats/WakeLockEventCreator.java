/*
 * Converts WakeLockEvent objects to and from the SafeParcel form inside an Android Parcel.
 * writeToParcel opens an object header, writes each getter's value under a numbered field id, then
 * closes the header. createFromParcel reads fields back by id in whatever order they arrive, so
 * both sides must agree on every id and its type. Fields missing from the parcel keep zero or null
 * defaults. Ids the reader does not know are skipped, so a parcel with extra fields still decodes.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public final class WakeLockEventCreator implements Parcelable.Creator {
	static void writeToParcel(WakeLockEvent event, Parcel parcel) {
		// beginObjectHeader returns the start position that finishObjectHeader needs to record how
		// many bytes this object takes.
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		// Ids 3, 7 and 9 are never written; if another writer sends them, the reader's default
		// case skips them.
		SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
		SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
		SafeParcelWriter.writeString(parcel, 4, event.getWakeLockName());
		SafeParcelWriter.writeInt(parcel, 5, event.getWakeLockType());
		SafeParcelWriter.writeStringList(parcel, 6, event.getCallingPackages());
		SafeParcelWriter.writeLong(parcel, 8, event.getElapsedRealtime());
		SafeParcelWriter.writeString(parcel, 10, event.getSecondaryWakeLockName());
		SafeParcelWriter.writeInt(parcel, 11, event.getEventType());
		SafeParcelWriter.writeString(parcel, 12, event.getEventKey());
		SafeParcelWriter.writeString(parcel, 13, event.getHostPackage());
		SafeParcelWriter.writeInt(parcel, 14, event.getDeviceState());
		SafeParcelWriter.writeFloat(parcel, 15, event.getBeginPowerPercentage());
		SafeParcelWriter.writeLong(parcel, 16, event.getTimeout());
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}

	public final Object[] newArray(int size) {
		return new WakeLockEvent[size];
	}

	public final Object createFromParcel(Parcel parcel) {
		// Reads the object header and returns the parcel position where this object's fields end,
		// which bounds the loop below.
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// Defaults for fields the parcel lacks: 0 for the numbers, null for the strings and the
		// package list.
		int versionCode = 0;
		long timeMillis = 0L;
		int eventType = 0;
		String wakeLockName = null;
		int wakeLockType = 0;
		ArrayList<String> callingPackages = null;
		String eventKey = null;
		long elapsedRealtime = 0L;
		int deviceState = 0;
		String secondaryWakeLockName = null;
		String hostPackage = null;
		float beginPowerPercentage = 0.0F;
		long timeout = 0L;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// Only the low 16 bits of the header are the field id; the full header is still passed
			// to each read so it can use the field's recorded size.
			switch (65535 & header) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, header);
				break;
			case 2:
				timeMillis = SafeParcelReader.readLong(parcel, header);
				break;
			case 4:
				wakeLockName = SafeParcelReader.createString(parcel, header);
				break;
			case 5:
				wakeLockType = SafeParcelReader.readInt(parcel, header);
				break;
			case 6:
				callingPackages = SafeParcelReader.createStringList(parcel, header);
				break;
			case 8:
				elapsedRealtime = SafeParcelReader.readLong(parcel, header);
				break;
			case 10:
				secondaryWakeLockName = SafeParcelReader.createString(parcel, header);
				break;
			case 11:
				eventType = SafeParcelReader.readInt(parcel, header);
				break;
			case 12:
				eventKey = SafeParcelReader.createString(parcel, header);
				break;
			case 13:
				hostPackage = SafeParcelReader.createString(parcel, header);
				break;
			case 14:
				deviceState = SafeParcelReader.readInt(parcel, header);
				break;
			case 15:
				beginPowerPercentage = SafeParcelReader.readFloat(parcel, header);
				break;
			case 16:
				timeout = SafeParcelReader.readLong(parcel, header);
				break;
			default:
				// An unknown id is stepped over by its recorded size, so the loop resumes at the
				// next field header.
				SafeParcelReader.skipUnknownField(parcel, header);
				break;
			}
		}

		// Ending anywhere but exactly at end means the recorded sizes and the data disagree, so
		// the parcel is rejected instead of yielding a partly read event.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		} else {
			// Arguments follow the constructor's order, not the field ids: eventType (id 11) comes
			// third, right after timeMillis.
			return new WakeLockEvent(versionCode, timeMillis, eventType, wakeLockName, wakeLockType, callingPackages,
					eventKey, elapsedRealtime, deviceState, secondaryWakeLockName, hostPackage, beginPowerPercentage, timeout);
		}
	}
}
