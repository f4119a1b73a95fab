/*
 * Holds one ad slot's fixed id and code plus mutable state: a status among the five STATUS
 * constants, the last open result and a click count.
 */
package com.norneVio;

public class ADParam {
	public static final int STATUS_NONE = 0, STATUS_LOAD_SUCCESS = 1, STATUS_LOAD_FAIL = 2, STATUS_OPENED = 3, STATUS_CLOSED = 4;
	private final int id;
	private final String code;
	/**
	 * Starts at STATUS_NONE; each setter overwrites it without checking the previous status, so
	 * any order of changes is accepted.
	 */
	private int status = STATUS_NONE;
	private Boolean openResult;
	/**
	 * Incremented by onClicked and never reset.
	 */
	private int clicks;

	public ADParam(int id, String code) {
		this.id = id;
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public int getStatus() {
		return status;
	}

	/** Result of the last open: null before any, then true or false. */
	public Boolean getOpenResult() {
		return openResult;
	}

	public int getClicks() {
		return clicks;
	}

	public void setStatusLoadSuccess() {
		status = STATUS_LOAD_SUCCESS;
	}

	public void setStatusLoadFail() {
		status = STATUS_LOAD_FAIL;
	}

	public void setStatusOpened() {
		status = STATUS_OPENED;
	}

	public void setStatusClosed() {
		status = STATUS_CLOSED;
	}

	public void openSuccess() {
		openResult = true;
	}

	public void openFail() {
		openResult = false;
	}

	public void onClicked() {
		clicks++;
	}
}
