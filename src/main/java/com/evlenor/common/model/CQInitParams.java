/*
 * Serializable bundle of SDK init settings. The agreement URL getters hold no state and build
 * their values through Constants on each call.
 */
package com.evlenor.common.model;

import com.evlenor.common.api.config.Constants;
import com.evlenor.utils.httpdns.ResultInfo;

import java.io.Serializable;

public class CQInitParams implements Serializable{

	private boolean isTestDebug;
	private boolean debug;
	private int location = 6;
	private String launcherActivity;
	private boolean testEnvironment;
	private boolean isLandScape;
	private ResultInfo resultInfo;

	/**
	 * Depends on SDKManager and the config being ready when this is called, not when this object
	 * was created or deserialized.
	 */
	public String getYinsiUrl() {
		return Constants.getSdkPrivacyUrl();
	}

	public String getXieyiUrl() {
		return Constants.getSdkXieYiUrl();
	}

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	public boolean isTestEnvironment() {
		return testEnvironment;
	}

	public boolean isLandScape() {
		return isLandScape;
	}

	public void setLandScape(boolean landScape) {
		isLandScape = landScape;
	}

	public int getLocation() {
		return location;
	}
}
