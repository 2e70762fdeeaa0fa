/*
 * Appends received text to the remote view when run from the talk screen's handler.
 */
package com.dalvolix.android.apps;

class AppendTextTask implements Runnable {
	final ReceiveLoop receiver;
	private final String text;
	AppendTextTask(ReceiveLoop receiver, String text) {
		this.receiver = receiver;
		this.text = text;
	}
	public void run() {
		receiver.talkView.remoteText.append(this.text);
	}
}
