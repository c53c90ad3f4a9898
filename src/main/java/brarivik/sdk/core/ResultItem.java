/*
 * One word slot: a bg value plus ResultWordItem candidates under cw.
 */
package brarivik.sdk.core;

public class ResultItem {

	private int bg;

	private ResultWordItem[] cw;

	public int getBg() {
		return bg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public ResultWordItem[] getCw() {
		return cw;
	}

	public void setCw(ResultWordItem[] cw) {
		this.cw = cw;
	}
}
