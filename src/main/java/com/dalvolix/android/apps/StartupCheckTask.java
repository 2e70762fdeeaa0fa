/*
 * Runs after the splash delay: if Bluetooth is off, it asks the user to enable it with request
 * code 0, which Main's result handler checks; otherwise it opens the connection screen and closes
 * the splash.
 */
package com.dalvolix.android.apps;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

class StartupCheckTask implements Runnable
{
	final Main activity;
	StartupCheckTask(Main activity){
		this.activity = activity;
	}	
	public void run() 
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (!bluetoothAdapter.isEnabled()) 
        {
			Intent intentRequestEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(intentRequestEnable, 0);

        }
        else
        {
        	Intent intentOpenConnView = new Intent(activity, ConnView.class);
    		activity.startActivity(intentOpenConnView);
    		activity.finish();
    	}		
	}
}
