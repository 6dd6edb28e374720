/*
 * Guards against double release with a flag: ReleaseTracker.release throws IllegalStateException
 * once released is true, and the private constructor allows subclasses only as nested classes.
 */
package app.util.pool;

public abstract class Releasable {

    public static class ReleaseTracker extends Releasable {
        /**
         * Volatile, because the pool may set the flag on one thread while another thread reads it.
         */
        public volatile boolean released;

        public ReleaseTracker() {
            super();
        }

        @Override
        public void release() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    public abstract void release();

    private Releasable() {
    }
}
