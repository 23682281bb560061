/*
 * Gives the current time in milliseconds so callers can replace the system clock with another
 * source.
 */
package cn.callalin.android.core.config;

/**
 * 时间提供器
 */
public interface TimeProvider {

    long now();

    class SystemTimeProvider implements TimeProvider {
        /**
         * Stateless singleton backed by System.currentTimeMillis.
         */
        public static final SystemTimeProvider INSTANCE = new SystemTimeProvider();

        private SystemTimeProvider() {
        }

        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    }
}
