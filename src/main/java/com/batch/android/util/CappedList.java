package com.batch.android.util;

import java.util.ArrayList;

/**
 * Capped version of {@link ArrayList}
 */
public final class CappedList<T> extends ArrayList<T>
{
	/**
	 * Max size allowed
	 */
	final private int maxSize;
	
	/**
	 * Default constructor supposing the max size is twenty.
	 */
	public CappedList() {
		// Cap is fixed here; no constructor takes another size.
		super();
		maxSize = 20;
	}
	
	/*
	 * ArrayList
	 */

	/**
	 * Add a value to this list. Remove first object if maxsize is reached <br/>
	 * Return true if item is added to this list 
	 */
	@Override
	public final boolean add(T value) {
		// Oldest entry is dropped first, so with the default cap of 20 the list holds the 20 most
		// recent values and add always returns true.
		if (this.size() >= this.maxSize) {
			this.remove(0);
		}
		return super.add(value);
	}
}
