/*
 * Session state record with frames, status and session_id; the property names keep their
 * underscores, so fastjson maps the session_id key directly.
 */
package brarivik.sdk.core;

public class SessionContext {
	private int frames;
	private String status;
	private String session_id;
	
	public int getFrames() {
		return frames;
	}
	public void setFrames(int frames) {
		this.frames = frames;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	
	

}
