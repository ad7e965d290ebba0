package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.KeyValuePair}. */
public class KeyValuePair<K, V> extends net.eltatra.doctor.bean.KeyValuePair<K, V> {

	public KeyValuePair(K key, V value) {
		super(key, value);
	}
}
