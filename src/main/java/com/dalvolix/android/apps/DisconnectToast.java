/*
 * Shows a long "Bluetooth disconnected" toast; the receive loop posts it when reading or echoing
 * fails.
 */
package com.dalvolix.android.apps;

import android.widget.Toast;

class DisconnectToast implements Runnable {
	final ReceiveLoop receiver;
	DisconnectToast(ReceiveLoop receiver) {
		this.receiver = receiver;
	}
	public void run() {
		Toast.makeText(receiver.talkView, "Bluetooth disconnected",
				Toast.LENGTH_LONG).show();
	}
}
