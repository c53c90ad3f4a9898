/*
 * Bundles a LatticeItem with two RandomAccessFile handles and a begin time. It only stores the
 * references and never opens, writes or closes the files.
 */
package brarivik.sdk.core;

import java.io.RandomAccessFile;

public class LatticeItemWrap {

	private LatticeItem item;

	private RandomAccessFile wavLog;

	private RandomAccessFile timeLog;

	private long fileBeginTime;

	/**
	 * Leaves every field null or zero until the setters fill them.
	 */
	public LatticeItemWrap() {
	}

	public LatticeItemWrap(LatticeItem item, long beginTime, RandomAccessFile wavLogFile,
			RandomAccessFile timeLogFile) {
		this.item = item;
		this.fileBeginTime = beginTime;
		this.wavLog = wavLogFile;
		this.timeLog = timeLogFile;
	}

	public LatticeItem getItem() {
		return item;
	}

	public void setItem(LatticeItem item) {
		this.item = item;
	}

	public RandomAccessFile getWavLog() {
		return wavLog;
	}

	public void setWavLog(RandomAccessFile wavLog) {
		this.wavLog = wavLog;
	}

	public RandomAccessFile getTimeLog() {
		return timeLog;
	}

	public void setTimeLog(RandomAccessFile timeLog) {
		this.timeLog = timeLog;
	}

	public long getFileBeginTime() {
		return fileBeginTime;
	}

	public void setFileBeginTime(long fileBeginTime) {
		this.fileBeginTime = fileBeginTime;
	}

}
