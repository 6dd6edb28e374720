/*
 * Robolectric tests for the bitmap and drawable image targets, the factory pool and TimeUtils.
 * Each test builds its object over one ImageView or a counting factory lambda, then checks what is
 * visible: the drawable in the view, an animation's running flag, which instance the pool hands
 * out, how many the factory made, and the converted elapsed time.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.util.Pools;
import app.image.target.BitmapTarget;
import app.image.target.DrawableTarget;
import app.util.TimeUtils;
import app.util.pool.FactoryPools;
import app.util.pool.Releasable;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Records start and stop calls in running, so the test can see when the target starts or stops
     * the animation.
     */
    static class Anim extends ColorDrawable implements Animatable {
        boolean running;
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
    }

    /**
     * Gives the pool a ReleaseTracker; the test calls the tracker directly to mark the item
     * released.
     */
    static class Item implements FactoryPools.Poolable {
        final Releasable.ReleaseTracker tracker = new Releasable.ReleaseTracker();
        public Releasable getReleaseTracker() { return tracker; }
    }

    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    @Test
    public void bitmapTargetShowsBitmapAndPlaceholders() {
        BitmapTarget target = new BitmapTarget(view);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        target.onResourceReady(bitmap, null);
        // The bitmap reaches the view wrapped in a BitmapDrawable, so the test unwraps it to
        // compare.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        ColorDrawable placeholder = new ColorDrawable(0xff00ff00);
        // A later load start replaces the shown bitmap with the placeholder.
        target.onLoadStarted(placeholder);
        assertSame(placeholder, view.getDrawable());
    }

    @Test
    public void drawableTargetRunsAnimatableWithLifecycle() {
        DrawableTarget target = new DrawableTarget(view);
        Anim anim = new Anim();
        // Showing an Animatable also starts it, and the target's stop and start then follow.
        target.onResourceReady(anim, null);
        assertSame(anim, view.getDrawable());
        assertTrue(anim.running);
        target.stop();
        assertFalse(anim.running);
        target.start();
        assertTrue(anim.running);
        ColorDrawable error = new ColorDrawable(0xffff0000);
        // A failed load shows the error drawable and drops the held animatable.
        target.onLoadFailed(error);
        assertSame(error, view.getDrawable());
        assertNull(target.animatable);
    }

    @Test
    public void factoryPoolReusesAndGuardsReleases() {
        final int[] created = {0};
        // A pool of one; created counts factory calls, held in an array so the lambda can change
        // it.
        Pools.Pool<Item> pool = FactoryPools.create(1, () -> { created[0]++; return new Item(); });
        Item first = pool.acquire();
        // The tracker is released before the item goes back, and release into the pool returns
        // true.
        first.tracker.release();
        assertTrue(pool.release(first));
        try {
            // Once the item is in the pool, another release of its tracker throws
            // IllegalStateException.
            first.tracker.release();
            fail("release of a pooled instance");
        } catch (IllegalStateException expected) { }
        // The pooled instance comes back with no factory call.
        assertSame(first, pool.acquire());
        // Released but never returned, so the pool is empty and the next acquire calls the
        // factory, making 2 in all.
        first.tracker.release();
        Item second = pool.acquire();
        assertNotSame(first, second);
        assertEquals(2, created[0]);
    }

    @Test
    public void elapsedMillisConvertsNanos() {
        long start = SystemClock.elapsedRealtimeNanos();
        // Robolectric's clock advances by exactly the slept 25 ms, so the result is 25.0 within
        // 1e-6.
        SystemClock.sleep(25);
        assertEquals(25.0, TimeUtils.elapsedMillis(start), 1e-6);
    }
}
