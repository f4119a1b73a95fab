/*
 * Receives the outcome of MiInitUtil.initMiSdk: ready, or a failure message.
 */
package com.norneVio.ADAgents;

public interface MiInitListener {
	void initSuccess();

	void initFail(String message);
}
