/*
 * Flag guarded by the object's own monitor, which threads wait on with a timeout in seconds.
 */
package brarivik.sdk.core;

/**
 * 手动复位事件：set 之后 waitOne 立即返回，直到 reset
 */
public class ManualResetEvent {
	private boolean signaled;

	public ManualResetEvent(boolean initialState) {
		this.signaled = initialState;
	}

	public synchronized void set() {
		signaled = true;
		notifyAll();
	}

	public synchronized void reset() {
		signaled = false;
	}

	/**
	 * 等待事件被 set，最多 timeout 秒
	 */
	public synchronized void waitOne(int timeout) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeout * 1000L;
		long left = timeout * 1000L;
		// Rechecks after early or spurious wakes; a timeout of 0 returns at once, and expiry
		// returns silently.
		while (!signaled && left > 0) {
			wait(left);
			left = deadline - System.currentTimeMillis();
		}
	}
}
