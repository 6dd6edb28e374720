package app.image.callback;

/** The size callback type that a target's onResourceReady receives. */
public interface SizeReadyCallback<T> {
}
