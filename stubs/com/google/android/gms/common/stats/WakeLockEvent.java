// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.google.android.gms.common.stats;

import java.util.List;

/**
 * Stand-in for Play services' WakeLockEvent: the values of one wake lock event, which WakeLockEventCreator
 * writes to a Parcel and reads back. Each comment gives the field id it writes the value under.
 */
public final class WakeLockEvent {
	/** Version code (id 1). */
	final int versionCode;
	/** Wall-clock time in ms (id 2). */
	private final long timeMillis;
	/** Event type (id 11). */
	private final int eventType;
	/** Wake lock name (id 4). */
	private final String wakeLockName;
	/** Wake lock type (id 5). */
	private final int wakeLockType;
	/** Calling packages (id 6). */
	private final List<String> callingPackages;
	/** Event key (id 12). */
	private final String eventKey;
	/** Elapsed realtime in ms (id 8). */
	private final long elapsedRealtime;
	/** Device state (id 14). */
	private final int deviceState;
	/** Secondary wake lock name (id 10). */
	private final String secondaryWakeLockName;
	/** Host package (id 13). */
	private final String hostPackage;
	/** Battery percentage when the wake lock began (id 15). */
	private final float beginPowerPercentage;
	/** Timeout in ms (id 16). */
	private final long timeout;

	public WakeLockEvent(int versionCode, long timeMillis, int eventType, String wakeLockName,
			int wakeLockType, List<String> callingPackages, String eventKey, long elapsedRealtime,
			int deviceState, String secondaryWakeLockName, String hostPackage,
			float beginPowerPercentage, long timeout) {
		this.versionCode = versionCode;
		this.timeMillis = timeMillis;
		this.eventType = eventType;
		this.wakeLockName = wakeLockName;
		this.wakeLockType = wakeLockType;
		this.callingPackages = callingPackages;
		this.eventKey = eventKey;
		this.elapsedRealtime = elapsedRealtime;
		this.deviceState = deviceState;
		this.secondaryWakeLockName = secondaryWakeLockName;
		this.hostPackage = hostPackage;
		this.beginPowerPercentage = beginPowerPercentage;
		this.timeout = timeout;
	}

	/** Id 2. */
	public final long getTimeMillis() {
		return timeMillis;
	}

	/** Id 11. */
	public final int getEventType() {
		return eventType;
	}

	/** Id 4. */
	public final String getWakeLockName() {
		return wakeLockName;
	}

	/** Id 10. */
	public final String getSecondaryWakeLockName() {
		return secondaryWakeLockName;
	}

	/** Id 5. */
	public final int getWakeLockType() {
		return wakeLockType;
	}

	/** Id 6. */
	public final List<String> getCallingPackages() {
		return callingPackages;
	}

	/** Id 12. */
	public final String getEventKey() {
		return eventKey;
	}

	/** Id 8. */
	public final long getElapsedRealtime() {
		return elapsedRealtime;
	}

	/** Id 14. */
	public final int getDeviceState() {
		return deviceState;
	}

	/** Id 13. */
	public final String getHostPackage() {
		return hostPackage;
	}

	/** Id 15. */
	public final float getBeginPowerPercentage() {
		return beginPowerPercentage;
	}

	/** Id 16. */
	public final long getTimeout() {
		return timeout;
	}
}
