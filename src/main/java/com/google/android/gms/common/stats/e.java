package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

/**
 * 连接追踪<br>
 * 记录每个名称最近一次的时间戳，超出容量时按时间阈值淘汰旧记录
 */
public final class e {
	// 时间阈值（毫秒）
	private final long a;
	// 最大容量
	private final int b;
	// 名称 -> 时间戳
	private final SimpleArrayMap<String, Long> c;

	/**
	 * Holds at most 10 names and starts evicting entries older than 60000 ms.
	 */
	public e() {
		this.a = 60000L;
		this.b = 10;
		this.c = new SimpleArrayMap<String, Long>(10);
	}

	/**
	 * Capacity is fixed at 1024 here; only the age limit comes from the caller.
	 */
	public e(long durationThreshold) {
		this.a = durationThreshold;
		this.b = 1024;
		this.c = new SimpleArrayMap<String, Long>();
	}

	/**
	 * 记录连接
	 */
	public final Long a(String name) {
		long now  = SystemClock.elapsedRealtime();
		long threshold = a;
		synchronized (this) {
			// Repeats until there is room for one more entry, tightening the age limit each pass.
			while (c.size() >= b) {
				// Walks from the end so removing index i does not shift entries not yet visited.
				for (int i = c.size() - 1; i >= 0; --i) {
					// c.valueAt(i) 传入索引获得时间
					if (now - c.valueAt(i).longValue() > threshold) {
						c.removeAt(i);// 移除此索引
					}
				}
				// Each pass halves the limit, e.g. 60000, 30000, 15000 ms, so any entry older than
				// 0 ms is eventually dropped.
				threshold /= 2L;
				Log.w("ConnectionTracker",
						"The max capacity " + b
								+ " is not enough. Current durationThreshold is: "
								+ threshold);
			}

			// Returns the previous timestamp for this name, or null if it was new.
			return c.put(name, now);// 放入当前时间
		}
	}

	/**
	 * 移除连接
	 */
	public final boolean b(String name) {
		synchronized (this) {
			return c.remove(name) != null;
		}
	}
}
