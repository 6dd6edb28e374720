package app.image.callback;

/** Receives a target's size once its view has been laid out. */
public interface SizeReadyCallback<T> {
    void onSizeReady(int width, int height);
}
