/*
 * Mutable holder pairing a text with int start and end times, kept exactly as set.
 */
package brarivik.sdk.core;

/**
 * 带时间的文本，单位毫秒
 */
public class Item {
	private String text;
	/**
	 * An int of milliseconds overflows beyond 2147483647 ms, about 24.8 days.
	 */
	private int start;
	private int end;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
