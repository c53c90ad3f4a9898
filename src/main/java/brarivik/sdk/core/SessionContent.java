/*
 * Mutable holder for a nested SessionContext and the free flag, which stays false until set.
 */
package brarivik.sdk.core;

/**
 * begin、end、query 应答的 content
 */
public class SessionContent {
	/**
	 * The underscore name and accessors mirror the JSON key session_context.
	 */
	private SessionContext session_context;
	private boolean free;

	public SessionContext getSession_context() {
		return session_context;
	}

	public void setSession_context(SessionContext session_context) {
		this.session_context = session_context;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}
}
