/*
 * Holder for a ResultItem array mapped from the ws key.
 */
package brarivik.sdk.core;

public class ResultArray {
	private ResultItem[] ws;

	public ResultItem[] getWs() {
		return ws;
	}

	public void setWs(ResultItem[] ws) {
		this.ws = ws;
	}
}
