/*
 * Builds a list of the adapter's bonded devices, each row showing the name and then the address on
 * a second line. It keeps the addresses in a parallel list, so tapping a row starts TalkView with
 * that device's address under the "ADDRESS" extra.
 */
package com.dalvolix.android.apps;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices and opens TalkView on the one that is tapped.
 */
public class ConnView extends ListActivity {
	/**
	 * Filled in the same order as the adapter rows, so a tapped row's position indexes its address
	 * directly.
	 */
	private final ArrayList<String> addresses = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> devices = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			devices.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		setListAdapter(devices);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, TalkView.class);
		intent.putExtra("ADDRESS", addresses.get(position));
		startActivity(intent);
	}
}
