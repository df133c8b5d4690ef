/*
 * A HashMap that also has the Attributes type; it only adds constructors that forward to HashMap.
 */
package com.pelrevik.optquest;

import java.util.HashMap;

public class AttributeMap<K, V> extends HashMap<K, V> implements Attributes<K, V> {
	private static final long serialVersionUID = 1L;

	public AttributeMap() {
		super();
	}

	public AttributeMap(int initialCapacity) {
		super(initialCapacity);
	}
	
	/**
	 * The int load factor widens to the float that HashMap expects, so only whole-number load
	 * factors can be passed here.
	 */
	public AttributeMap(int initialCapacity, int loadFactor) {
		super(initialCapacity, loadFactor);
	}
}
