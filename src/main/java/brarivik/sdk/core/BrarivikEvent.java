/*
 * Mutable holder handed to listener callbacks, carrying the raw JSON text, the session id and a
 * numeric status with its description, each set independently.
 */
package brarivik.sdk.core;

/**
 * 回调事件，statusCode 取值见 BrarivikEventStautsCode
 */
public class BrarivikEvent {
	private String jsonContent;
	private String sessionId;
	/**
	 * Stays 0 unless setStatusCode is called, so an event built without it reports code 0.
	 */
	private int statusCode;
	private String statusDesc;

	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
