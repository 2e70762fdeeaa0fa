/*
 * Pairs two shadowed devices, opens ConnView and checks that both rows show the name and then the
 * address. It then checks that tapping the second row starts TalkView with the address taken from
 * that row.
 */
package com.dalvolix.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListAdapter;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnViewTest {
	@Test
	public void listsPairedDevicesAndOpensTalkViewOnTap() {
		BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		BluetoothDevice second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(first).setName("Printer");
		shadowOf(second).setName("Scale");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// A HashSet has no fixed order, so the checks below join both rows and look for each text
		// rather than expecting a device at a given index.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(first, second)));

		ConnView conn = Robolectric.setupActivity(ConnView.class);
		ListAdapter list = conn.getListView().getAdapter();
		assertEquals(2, list.getCount());
		String items = list.getItem(0) + "\n" + list.getItem(1);
		assertTrue(items.contains("Printer\n00:11:22:33:44:55"));
		assertTrue(items.contains("Scale\n66:77:88:99:AA:BB"));

		shadowOf(conn.getListView()).performItemClick(1);
		Intent talk = shadowOf(conn).getNextStartedActivity();
		assertEquals(TalkView.class.getName(), talk.getComponent().getClassName());
		// Takes the address from the row text after its newline, e.g. "Scale\n66:77:88:99:AA:BB"
		// gives "66:77:88:99:AA:BB", so the check holds whichever device landed at position 1.
		String tapped = (String) list.getItem(1);
		assertEquals(tapped.substring(tapped.indexOf('\n') + 1), talk.getStringExtra("ADDRESS"));
	}
}
