/*
 * Plain stand-in for the P2P connection library (com.tutk.IOTC), written from its callers
 * (DP2PContext, ELPortalActivity): the session information that
 * IOTCAPIs.IOTC_Session_Check fills.
 */
package com.tutk.IOTC;

public class St_SInfo {

	// 0 P2P, 1 relay, 2 LAN
	public byte Mode;

	// the device address as text, padded with zero bytes
	public byte[] RemoteIP = new byte[17];
}
