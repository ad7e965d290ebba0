/*
 * Holds one key and one value, set only in the constructor; the class has no setters.
 */
package net.eltatra.doctor.bean;

public class KeyValuePair<K, V> {

	private K key;
	private V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
