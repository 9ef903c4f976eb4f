package com.galtetra.ads.app;

class CustomAdInfo {
	
	protected final static String AD_TYPE_JSON_TAG = "type";
	protected final static String CLICK_URL_JSON_TAG = "url";
	protected final static String TIME_JSON_TAG = "time";
	protected final static String IMAGE_URL_JSON_TAG = "image_url";
	protected final static String IMAGE_URL_1_JSON_TAG = "image_url1";

	protected final static int NO_ADS = 0;
	
	// Type of Ad, received from server
	private int adType;
	
	// Image URL received from server
	private String adImageURL = "";
	
	// Image URL received from server for the landscape banner
	private String adImageURLLandscapeBanner = "";
	
	// Click URL for the ad
	private String adClickURL = "";
	
	// How long to wait before calling the server for the next banner advertisement
	private int bannerAdShowTimeLimit;
	
	// Set ad type
	protected void setAdType(int _adType) {
		adType = _adType;
	}
	
	// Get ad type
	protected int getAdType() {
		return adType;
	}
	
	// Set Ad image url
	protected void setAdImageURL(String _adImageURL) {
		adImageURL = _adImageURL;
	}
	
	// Get ad image url
	protected String getAdImageURL() {
		return adImageURL;
	}
	
	// Set Ad image url for Landscape
	protected void setAdImageURLLandscapeBanner(String _adImageURLLandscapeBanner) {
		adImageURLLandscapeBanner = _adImageURLLandscapeBanner;
	}
	
	// Get ad image url for Landscape
	protected String getAdImageURLLandscapeBanner() {
		return adImageURLLandscapeBanner;
	}
	
	// Set ad click url
	protected void setAdClickURL(String _adClickURL) {
		adClickURL = _adClickURL;
	}
	
	// Get ad click url
	protected String getAdClickURL() {
		return adClickURL;
	}
	
	// Set Banner ad call schedular time
	protected void setBannerAdShowTimeLimit(int timeLimit) {
		bannerAdShowTimeLimit = timeLimit;
	}
	
	// Return Banner ad call schedular time
	protected int getBannerAdShowTimeLimit() {
		return bannerAdShowTimeLimit;
	}

}
