/*
 * Span of recorded video made of start seconds, end seconds and the file holding it, all set once
 * in the constructor.
 */
package com.talletro.icam.model;

/**
 * One recorded stretch of video on a camera, from a history-record reply.
 */
public class VideoTimePeriod {
	/** start and end in unix seconds */
	private long timeStamp;
	private long endTimeStamp;
	/**
	 * Name of the recording that holds this stretch.
	 */
	private String fileName;

	public VideoTimePeriod(long timeStamp, long endTimeStamp, String fileName) {
		this.timeStamp = timeStamp;
		this.endTimeStamp = endTimeStamp;
		this.fileName = fileName;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getEndTimeStamp() {
		return endTimeStamp;
	}

	public String getFileName() {
		return fileName;
	}
}
