/*
 * Reads the socket into a 512-byte buffer on its own thread and posts each chunk to the UI
 * handler, formatted by the current mode. An exception stops the loop, posts a disconnect toast
 * and finishes the screen.
 */
package com.dalvolix.android.apps;

import android.util.Log;

class ReceiveLoop implements Runnable {
	final TalkView talkView;
	byte[] buffer;
	ReceiveLoop(TalkView talkView) {
		this.talkView = talkView;
		buffer = new byte[512];
	}
	public void run() {
		try {
			int bytesReceived;
			while (true) {
				bytesReceived = talkView.inputStream.read(buffer);
				String dataStr = null;
				switch (talkView.mode) {
				case HEX:
					dataStr = TalkView.bytesToHex(buffer, 0, bytesReceived);
					break;
				case ECHO:
					talkView.outputStream.write(buffer, 0, bytesReceived);
				// ECHO falls through, so echoed bytes are also shown as text.
				default:
					dataStr = new String(buffer, 0, bytesReceived);
					break;
				}
				Log.i(TalkView.logTag, "received data "+dataStr);
				talkView.handler.post(new AppendTextTask(this, dataStr));
			}
		} catch (Exception e) {
			Log.e(TalkView.logTag, "Exception in receiver "+e.getMessage());
			talkView.handler.post(new DisconnectToast(this));
			talkView.finish();
		}
	}
}
