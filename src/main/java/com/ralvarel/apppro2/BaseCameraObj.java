/*
 * Serializable camera record holding IDs, description, notification value and credentials; login
 * defaults to admin.
 */
package com.ralvarel.apppro2;

import java.io.Serializable;

public class BaseCameraObj implements Serializable {
	public String sUID;
	public String sDescription;
	public int sNotification;
	public String sUniqueID = null;
	public String sLogin = "admin";
	public String sPassword;
}
