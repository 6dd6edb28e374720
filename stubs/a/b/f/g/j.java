// A stand-in for the support library's synchronized object pool (android.support.v4.util.Pools.SynchronizedPool,
// obfuscated as a.b.f.g.j), written for this project; the real one cannot be put on a Maven class path here.
package a.b.f.g;

public class j<T> implements i<T> {
    private final Object[] pool;
    private int poolSize;

    public j(int maxPoolSize) {
        pool = new Object[maxPoolSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T b() {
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
    public synchronized boolean a(T instance) {
        if (poolSize < pool.length) {
            pool[poolSize] = instance;
            poolSize++;
            return true;
        }
        return false;
    }
}
