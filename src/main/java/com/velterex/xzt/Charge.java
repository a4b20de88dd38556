/*
 * Holds one billing request for ChargeUtils: the call id, whether it is a package renewal and of
 * which size, and whether a failed reply should queue it for retry.
 */
package com.velterex.xzt;

public class Charge {
	public static final String PACKAGE_TYPE_TEN = "ten";
	public static final String PACKAGE_TYPE_TWENTY = "twenty";
	public static final String PACKAGE_TYPE_THIRTY = "thirty";
	public String callId = "";
	public boolean isPackage = false;
	public boolean shouldSave = true;
	public String packageType = PACKAGE_TYPE_TEN;
}
