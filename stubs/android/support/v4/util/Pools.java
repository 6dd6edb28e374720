// A stand-in for the support library class android.support.v4.util.Pools (the object pool interface and
// the synchronized pool), written for this project; the real one cannot be put on a Maven class path here.
package android.support.v4.util;

public final class Pools {
    public interface Pool<T> {
        /** An instance from the pool, or null when the pool is empty. */
        T acquire();

        /** Hands an instance back to the pool; false when the pool is full. */
        boolean release(T instance);
    }

    public static class SynchronizedPool<T> implements Pool<T> {
        private final Object[] pool;
        private int poolSize;

        public SynchronizedPool(int maxPoolSize) {
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (poolSize > 0) {
                int last = poolSize - 1;
                T instance = (T) pool[last];
                pool[last] = null;
                poolSize--;
                return instance;
            }
            return null;
        }

        @Override
        public synchronized boolean release(T instance) {
            // The support library throws IllegalStateException when an instance already in the
            // pool is released; this stub stores it again.
            if (poolSize < pool.length) {
                pool[poolSize] = instance;
                poolSize++;
                return true;
            }
            return false;
        }
    }

    private Pools() {
    }
}
