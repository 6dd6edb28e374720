/*
 * Object pooling over the support-library Pools. FactoryPool wraps a backing pool, builds new
 * instances through a Factory when that pool gives nothing, and passes each instance to a Resetter
 * before handing it back. For Poolable instances it sets the tracker's released flag to false on
 * acquire and true on release, so ReleaseTracker.release throws once the object is back in the
 * pool. create builds a synchronized backing pool of the given size with a resetter that does
 * nothing.
 */
package app.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import app.util.AdsPrefsHelper;

public final class FactoryPools {
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object obj) {
        }
    };

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        Releasable getReleaseTracker();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    /**
     * acquire() takes an instance from the wrapped pool, or builds one when that pool gives null.
     * release() resets an instance and hands it back.
     */
    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Factory<T> factory;
        public final Pools.Pool<T> pool;
        public final Resetter<T> resetter;

        public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The support pools return null when empty, which is the cue to build a fresh
            // instance.
            T instance = this.pool.acquire();
            if (instance == null) {
                instance = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    StringBuilder builder = AdsPrefsHelper.newBuilder("Created new ");
                    builder.append(instance.getClass());
                    Log.v("FactoryPools", builder.toString());
                }
            }
            if (instance instanceof Poolable) {
                Poolable poolable = (Poolable) instance;
                // This cast expects getReleaseTracker to return a ReleaseTracker; any other
                // Releasable makes it throw ClassCastException.
                Releasable.ReleaseTracker releaseTracker = (Releasable.ReleaseTracker) poolable.getReleaseTracker();
                releaseTracker.released = false;
            }
            return instance;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                Poolable poolable = (Poolable) instance;
                Releasable.ReleaseTracker releaseTracker = (Releasable.ReleaseTracker) poolable.getReleaseTracker();
                releaseTracker.released = true;
            }
            this.resetter.reset(instance);
            // The instance is reset and marked released before the backing pool decides; if that
            // pool is full it returns false and the instance is not kept.
            return this.pool.release(instance);
        }
    }

    public static <T extends Poolable> Pools.Pool<T> create(int poolSize, Factory<T> factory) {
        // poolSize limits how many released instances are kept, not how many can be created.
        return new FactoryPool(new Pools.SynchronizedPool(poolSize), factory, NO_OP_RESETTER);
    }
}
