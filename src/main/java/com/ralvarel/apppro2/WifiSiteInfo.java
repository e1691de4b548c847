/*
 * Holds one Wi-Fi site's SSID, auth mode, encryption, channel and signal as plain strings.
 */
package com.ralvarel.apppro2;

public class WifiSiteInfo{
	public String sSSID;
	public String sAuthMode;
	public String sEncrypType;
	public String sChannel;
	public String sSignal;
}
