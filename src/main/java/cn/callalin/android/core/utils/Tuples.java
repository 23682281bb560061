/*
 * Generic immutable pair; it does not override equals, so two pairs compare by identity.
 */
package cn.callalin.android.core.utils;

public class Tuples {

    public static class Pair<K, V> {
        public final K key;
        public final V value;

        public Pair(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }
}
