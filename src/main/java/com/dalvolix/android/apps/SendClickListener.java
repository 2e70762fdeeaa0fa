/*
 * Takes the typed text or hex on a send click, clears that field, then writes and flushes the
 * bytes to the socket. In ECHO mode nothing is sent, and a failed write shows a toast and finishes
 * the screen.
 */
package com.dalvolix.android.apps;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class SendClickListener implements View.OnClickListener {
	final TalkView talkView;
	SendClickListener(TalkView talkView) {
		this.talkView = talkView;
	}

	public void onClick(View v) {
		byte[] toSend;
		switch (talkView.mode) {
		case ASCII:
			toSend = talkView.localText.getText().toString().getBytes();
			talkView.localText.setText("");
			break;
		case HEX:
			// Non-hex characters are dropped, so "4F 4b 1" becomes the bytes 0x4F, 0x4B and 0x01.
			toSend = TalkView.hexStringToBytes(talkView.localHexText.getText().toString());
			talkView.localHexText.setText("");
			break;
		default:
			return;
		}
		try {
			Log.i(TalkView.logTag, "Send bytes : " + toSend.length);
			talkView.outputStream.write(toSend);
			talkView.outputStream.flush();
		} catch (Exception e) {// IOException and NPE
			Log.e(TalkView.logTag, "Exception in sender");
			Toast.makeText(talkView, "Bluetooth disconnected", Toast.LENGTH_LONG)
					.show();
			talkView.finish();
		}
	}
}
