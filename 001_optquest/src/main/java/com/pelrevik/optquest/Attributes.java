/*
 * A Map type for attribute sets that adds no methods of its own.
 */
package com.pelrevik.optquest;

import java.util.Map;

public interface Attributes<K, V> extends Map<K, V> {
}
