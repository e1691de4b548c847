/*
 * Defines five consecutive integer message-type codes, 0x2000 to 0x2004, shared as public
 * constants.
 */
package com.ralvarel.apppro2;

public class AVIOCTRL_MSGTYPE {

	public static final int IOTYPE_USER_IPCAM_EL_API_REQ = 0x2000;
	public static final int IOTYPE_USER_IPCAM_EL_API_RESP = 0x2001;
	public static final int IOTYPE_USER_IPCAM_EL_API_RESP_DATA_SIZE = 0x2002;
	public static final int IOTYPE_USER_IPCAM_EL_EVENT_START = 0x2003;
	public static final int IOTYPE_USER_IPCAM_EL_EVENT_STOP = 0x2004;

}
