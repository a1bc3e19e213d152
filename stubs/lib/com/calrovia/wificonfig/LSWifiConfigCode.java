package com.calrovia.wificonfig;

/**
 * Stand-in for the Calrovia Wi-Fi configuration SDK's result codes (SDK not available).
 */
public enum LSWifiConfigCode {
	Success, Error, TimeOut
}
