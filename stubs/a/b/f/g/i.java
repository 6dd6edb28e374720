// A stand-in for the support library's object pool interface (android.support.v4.util.Pools.Pool,
// obfuscated as a.b.f.g.i), written for this project; the real one cannot be put on a Maven class path here.
package a.b.f.g;

public interface i<T> {
    /** Acquires an instance from the pool, or null when the pool is empty. */
    T b();

    /** Releases an instance to the pool; false when the pool is full. */
    boolean a(T instance);
}
