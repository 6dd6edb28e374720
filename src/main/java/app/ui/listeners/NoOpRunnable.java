/*
 * A Runnable whose run() does nothing, for callers that need a task with no effect.
 */
package app.ui.listeners;

public class NoOpRunnable implements Runnable {
	@Override
	public void run() {
	}
}
