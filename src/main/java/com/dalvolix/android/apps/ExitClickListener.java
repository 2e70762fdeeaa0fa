/*
 * Dialog button handler that finishes the splash activity when the device has no Bluetooth
 * adapter.
 */
package com.dalvolix.android.apps;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener 
{
	final Main activity;

	ExitClickListener(Main activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
