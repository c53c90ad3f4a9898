/*
 * Mutable holder for a String w and ints wb and we; at 10 ms a frame, bg 1000 with wb 60 is 1600
 * ms.
 */
package brarivik.sdk.core;

/**
 * 识别出的词，wb、we 为相对 bg 的帧数（10 毫秒）
 */
public class ResultWordItem {
	private String w;
	private int wb;
	private int we;

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public int getWb() {
		return wb;
	}

	public void setWb(int wb) {
		this.wb = wb;
	}

	public int getWe() {
		return we;
	}

	public void setWe(int we) {
		this.we = we;
	}
}
