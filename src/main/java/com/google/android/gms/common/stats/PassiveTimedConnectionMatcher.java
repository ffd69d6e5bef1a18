/*
 * Tracks the latest elapsed-realtime timestamp for each name in a map bounded by capacity. put
 * evicts entries older than a time threshold until there is room, then stores the name; remove
 * drops a name. Both methods lock on the instance around every map access.
 */
package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

/**
 * 连接追踪<br>
 * 记录每个名称最近一次的时间戳，超出容量时按时间阈值淘汰旧记录
 */
public final class PassiveTimedConnectionMatcher {
	// 时间阈值（毫秒）
	private final long durationThreshold;
	// 最大容量
	private final int capacity;
	// 名称 -> 时间戳
	private final SimpleArrayMap<String, Long> timestamps;

	public PassiveTimedConnectionMatcher() {
		this.durationThreshold = 60000L;
		this.capacity = 10;
		this.timestamps = new SimpleArrayMap<String, Long>(10);
	}

	public PassiveTimedConnectionMatcher(long durationThreshold) {
		this.durationThreshold = durationThreshold;
		this.capacity = 1024;
		this.timestamps = new SimpleArrayMap<String, Long>();
	}

	/**
	 * 记录连接
	 */
	public final Long put(String name) {
		long now  = SystemClock.elapsedRealtime();
		long threshold = durationThreshold;
		synchronized (this) {
			// Each pass scans from the last index down, so removeAt does not shift entries that
			// are still unchecked. If the map is still full afterwards, threshold halves (60000,
			// 30000, 15000…), so younger entries can be removed on the next pass.
			while (timestamps.size() >= capacity) {
				for (int i = timestamps.size() - 1; i >= 0; --i) {
					// timestamps.valueAt(i) 传入索引获得时间
					if (now - timestamps.valueAt(i).longValue() > threshold) {
						timestamps.removeAt(i);// 移除此索引
					}
				}
				threshold /= 2L;
				Log.w("ConnectionTracker",
						"The max capacity " + capacity
								+ " is not enough. Current durationThreshold is: "
								+ threshold);
			}

			// Returns the name's previous timestamp, or null if the name was not yet tracked.
			return timestamps.put(name, now);// 放入当前时间
		}
	}

	/**
	 * 移除连接
	 */
	public final boolean remove(String name) {
		synchronized (this) {
			return timestamps.remove(name) != null;
		}
	}
}
