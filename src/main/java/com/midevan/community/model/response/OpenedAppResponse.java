/*
 * Holds the settings the server returns when the app is launched. The bean conversion fills the
 * plain fields, and then the nested interstitial ad is parsed separately as an object of its own
 * type. launchCount is written through its setter alongside the server's values.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.InterstitialAd;
import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONObject;

/**
 * The server's answer to a launch: the oldest version still allowed, an optional interstitial ad
 * and an optional startup message (shown once the app has run minimum_runs times). launch_count is
 * set by the app.
 */
public class OpenedAppResponse {

	String minimumVersionNumber;
	InterstitialAd interstitialAd;
	String messageTitle;
	String messageText;
	String altButtonText;
	String altButtonLink;
	/**
	 * The number of runs the app needs before the startup message is shown, as sent by the server.
	 */
	int minimumRuns;
	int launchCount;

	public static OpenedAppResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		OpenedAppResponse response = (OpenedAppResponse) JsonBeanUtils.convertJSONObjectToBean(aJSONObject, OpenedAppResponse.class);
		// The ad is parsed only when interstitial_ad is present; otherwise it stays as the bean
		// conversion set it.
		if (JsonBeanUtils.hasNotNull(aJSONObject, "interstitial_ad")) {
			response.setInterstitialAd((InterstitialAd) JsonBeanUtils.parseObject(aJSONObject.getJSONObject("interstitial_ad"), InterstitialAd.class));
		}
		return response;
	}

	public String getMinimumVersionNumber() {
		return minimumVersionNumber;
	}

	public void setMinimumVersionNumber(String minimumVersionNumber) {
		this.minimumVersionNumber = minimumVersionNumber;
	}

	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public void setInterstitialAd(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getAltButtonText() {
		return altButtonText;
	}

	public void setAltButtonText(String altButtonText) {
		this.altButtonText = altButtonText;
	}

	public String getAltButtonLink() {
		return altButtonLink;
	}

	public void setAltButtonLink(String altButtonLink) {
		this.altButtonLink = altButtonLink;
	}

	public int getMinimumRuns() {
		return minimumRuns;
	}

	public void setMinimumRuns(int minimumRuns) {
		this.minimumRuns = minimumRuns;
	}

	public int getLaunchCount() {
		return launchCount;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}
}
