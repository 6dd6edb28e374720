package app.image.target;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import app.image.callback.SizeReadyCallback;

/** A load target that shows its resource in a view; Z is the resource type. */
public abstract class ViewTarget<T extends View, Z> {
    protected final T view;

    public ViewTarget(T view) {
        this.view = view;
    }

    public abstract void onLoadStarted(Drawable placeholder);

    public abstract void onLoadFailed(Drawable errorDrawable);

    public abstract void onLoadCleared(Drawable placeholder);

    public abstract void onResourceReady(Z resource, SizeReadyCallback<? super Z> sizeReadyCallback);

    public abstract void start();

    public abstract void stop();

    /**
     * Gives the view's laid-out size to the callback: at once when the view has a size, otherwise
     * just before the view is first drawn with one.
     */
    public void getSize(final SizeReadyCallback<? super Z> callback) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            callback.onSizeReady(view.getWidth(), view.getHeight());
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    callback.onSizeReady(view.getWidth(), view.getHeight());
                }
                return true;
            }
        });
    }
}
