/*
 * Switches the talk screen's input mode when a radio option is checked and shows only the matching
 * input controls. The receive loop and send listener read the mode field, so the change applies
 * from the next read or click.
 */
package com.dalvolix.android.apps;

import android.view.View;
import android.widget.RadioGroup;

class ModeChangeListener implements RadioGroup.OnCheckedChangeListener 
{
	final TalkView talkView;
	
	public ModeChangeListener(TalkView talkView) 
	{
		this.talkView = talkView;
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		switch (checkedId) 
		{
		case R.id.ascii_option:
			talkView.mode = InputMode.ASCII;
			// Cleared on each switch so data already shown in another format doesn't mix with new
			// data.
			talkView.remoteText.setText("");
			talkView.localHexText.setVisibility(View.GONE);
			talkView.localText.setVisibility(View.VISIBLE);
			talkView.sendButton.setVisibility(View.VISIBLE);
			break;
		case R.id.hexcode_option:
			talkView.mode = InputMode.HEX;
			talkView.remoteText.setText("");
			talkView.localHexText.setVisibility(View.VISIBLE);
			talkView.localText.setVisibility(View.GONE);
			talkView.sendButton.setVisibility(View.VISIBLE);
			break;
		case R.id.echo_option:
			talkView.mode = InputMode.ECHO;
			talkView.remoteText.setText("");
			talkView.localHexText.setVisibility(View.GONE);
			talkView.localText.setVisibility(View.INVISIBLE);
			talkView.sendButton.setVisibility(View.GONE);
			break;
		}
	}
}
