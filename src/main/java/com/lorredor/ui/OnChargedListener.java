/*
 * Callback the charge dialogs use to report a choice or a cancellation.
 */
package com.lorredor.ui;

public interface OnChargedListener {

	public void onCharge(int minute,boolean isPackage);
	
	public void onCancel();
	
}
