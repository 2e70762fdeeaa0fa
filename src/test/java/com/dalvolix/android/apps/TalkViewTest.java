/*
 * Drives TalkView over a Robolectric shadow socket. Each test pairs one device, reaches TalkView
 * through the intent ConnView sends and waits for the background connect. It then feeds bytes
 * through the socket's input feeder and reads what the app wrote from its output sink. The checks
 * cover connecting off the UI thread, failure and disconnect handling, the three input modes with
 * their field visibility, and the hex conversions.
 */
package com.dalvolix.android.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Runs the terminal on the socket that Robolectric's Bluetooth shadows hand out. */
@RunWith(RobolectricTestRunner.class)
public class TalkViewTest {
	private static final String ADDRESS = "00:11:22:33:AA:BB";
	private BluetoothAdapter adapter;
	private BluetoothSocket link;
	private ShadowBluetoothSocket socket;

	@Before
	public void pairDevice() throws IOException {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		link = device.createRfcommSocketToServiceRecord(null);
		socket = shadowOf(link);
	}

	/** Taps the device in ConnView and starts TalkView with the intent that it sends. */
	private TalkView start() {
		ConnView conn = Robolectric.setupActivity(ConnView.class);
		shadowOf(conn.getListView()).performItemClick(0);
		Intent intent = shadowOf(conn).getNextStartedActivity();
		return Robolectric.buildActivity(TalkView.class, intent).setup().get();
	}

	/** Starts TalkView and waits until its connect thread has handed the socket over, or failed. */
	private TalkView open() throws Exception {
		return connected(start());
	}

	private static TalkView connected(final TalkView talk) throws Exception {
		await(() -> talk.outputStream != null || talk.isFinishing());
		return talk;
	}

	/** Lets the app's threads run, and what they post to the UI thread, until done holds. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 250 times at 20 ms, about five seconds. If done never holds it returns
		// without failing, leaving the caller's assertions to report the timeout. Idling the main
		// looper each round runs the UI work the app's threads posted.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** What the app has written to the socket so far. */
	private byte[] sent() throws IOException {
		PipedInputStream sink = socket.getOutputStreamSink();
		// available() counts only bytes already in the pipe, so each call drains and returns what
		// was written since the previous call; sendsHexDigitsAsBytes relies on this to check its
		// second send alone.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return bytes;
	}

	/** Feeds bytes to the app and waits until ReceiveLoop's text shows. */
	private String receive(TalkView talk, int length, int... bytes) throws Exception {
		OutputStream feeder = socket.getInputStreamFeeder();
		for (int b : bytes)
			feeder.write(b);
		feeder.flush();
		// length is the expected character count in remoteText; e.g. four bytes in hex mode show
		// as "00 41 FE 80 ", which is twelve characters.
		await(() -> talk.remoteText.length() >= length);
		return talk.remoteText.getText().toString();
	}

	private static void click(TalkView talk, int id) {
		talk.findViewById(id).performClick();
	}

	@Test
	public void connectsInAsciiModeWithoutWaitingOnTheUiThread() throws Exception {
		// A slow device: connect() waits until it is released, at the latest in five seconds.
		socket.blockConnect();
		// A daemon timer releases the blocked connect after five seconds. If onCreate waits for
		// the connection, start() still returns, and the null check below then fails instead of
		// the test hanging.
		Timer release = new Timer(true);
		release.schedule(new TimerTask() {
			public void run() {
				socket.unblockConnect();
			}
		}, 5000);
		TalkView talk = start();
		release.cancel();
		assertNull("onCreate waited for the connection", talk.outputStream);
		socket.unblockConnect();
		connected(talk);
		assertTrue(link.isConnected());
		assertFalse(talk.isFinishing());
		assertEquals(InputMode.ASCII, talk.mode);
		assertEquals(View.VISIBLE, talk.localText.getVisibility());
		assertEquals(View.GONE, talk.localHexText.getVisibility());
	}

	@Test
	public void failedConnectionsClose() throws Exception {
		shadowOf(adapter).setEnabled(false);
		// With the adapter disabled the connect fails, so TalkView must finish with a toast naming
		// the address.
		assertTrue(open().isFinishing());
		assertEquals("Can't connect to " + ADDRESS, ShadowToast.getTextOfLatestToast());

		shadowOf(adapter).setEnabled(true);
		// The shadow's connect() throws an IOException on a closed socket.
		link.close();
		ShadowToast.reset();
		assertTrue(open().isFinishing());
		assertEquals("Can't connect to " + ADDRESS, ShadowToast.getTextOfLatestToast());

		Intent noAddress = new Intent(Intent.ACTION_MAIN);
		// An intent without the ADDRESS extra must make TalkView finish straight away.
		assertTrue(Robolectric.buildActivity(TalkView.class, noAddress).setup().get().isFinishing());
	}

	@Test
	public void sendsTypedText() throws Exception {
		TalkView talk = open();
		talk.localText.setText("AT+1");
		click(talk, R.id.SendButton);
		assertArrayEquals("AT+1".getBytes(), sent());
		assertEquals("", talk.localText.getText().toString());
	}

	@Test
	public void sendsHexDigitsAsBytes() throws Exception {
		TalkView talk = open();
		click(talk, R.id.hexcode_option);
		// Mixed-case digits; 0xFF and 0x80 check that values above 0x7F come out as negative Java
		// bytes with the right bits.
		talk.localHexText.setText("0a7FfF80");
		click(talk, R.id.SendButton);
		assertArrayEquals(new byte[] { 0x0A, 0x7F, (byte) 0xFF, (byte) 0x80 }, sent());
		assertEquals("", talk.localHexText.getText().toString());

		// Typed as the receive view shows bytes, with an odd last digit.
		talk.localHexText.setText("0A 1B 2");
		click(talk, R.id.SendButton);
		assertArrayEquals(new byte[] { 0x0A, 0x1B, 0x02 }, sent());
	}

	@Test
	public void showsReceivedBytesInEachMode() throws Exception {
		TalkView talk = open();
		assertEquals("OK", receive(talk, 2, 'O', 'K'));

		click(talk, R.id.hexcode_option);
		assertEquals("00 41 FE 80 ", receive(talk, 12, 0x00, 0x41, 0xFE, 0x80));

		click(talk, R.id.echo_option);
		assertEquals("ping", receive(talk, 4, 'p', 'i', 'n', 'g'));
		// Echo mode writes the received bytes back, so the sink holds exactly what was fed in.
		assertArrayEquals("ping".getBytes(), sent());
	}

	@Test
	public void modeButtonsSetModeClearAndShowFields() throws Exception {
		TalkView talk = open();
		int[] options = { R.id.hexcode_option, R.id.echo_option, R.id.ascii_option };
		InputMode[] modes = { InputMode.HEX, InputMode.ECHO, InputMode.ASCII };
		// Each row matches one option and gives the expected visibility of localText, localHexText
		// and sendButton after that button. E.g. echo hides all three inputs, with localText
		// INVISIBLE rather than GONE.
		int[][] shown = { { View.GONE, View.VISIBLE, View.VISIBLE },
				{ View.INVISIBLE, View.GONE, View.GONE },
				{ View.VISIBLE, View.GONE, View.VISIBLE } };
		for (int i = 0; i < options.length; i++) {
			// Seeding remoteText before each click checks that switching mode clears it.
			talk.remoteText.setText("old");
			click(talk, options[i]);
			assertEquals(modes[i], talk.mode);
			assertEquals("", talk.remoteText.getText().toString());
			assertEquals(shown[i][0], talk.localText.getVisibility());
			assertEquals(shown[i][1], talk.localHexText.getVisibility());
			assertEquals(shown[i][2], talk.sendButton.getVisibility());
		}
	}

	@Test
	public void lostLinkDisconnects() throws Exception {
		TalkView talk = open();
		// Closing the sink makes the next write fail, so the send must end the activity with a
		// disconnect toast.
		socket.getOutputStreamSink().close();
		talk.localText.setText("lost");
		click(talk, R.id.SendButton);
		assertTrue(talk.isFinishing());
		assertEquals("Bluetooth disconnected", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		TalkView reading = open();
		// Closing the feeder ends the input the receive side reads. The wait lets the finish be
		// posted, and the extra idle runs anything still queued so the toast is shown.
		socket.getInputStreamFeeder().close();
		await(() -> reading.isFinishing());
		ShadowLooper.idleMainLooper();
		assertTrue(reading.isFinishing());
		assertEquals("Bluetooth disconnected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hexConversionsCoverHighBytes() {
		assertArrayEquals(new byte[] { 0x00, 0x7F, (byte) 0x80, (byte) 0xC3 },
				TalkView.hexCharsToBytes("007f80C3".toCharArray()));
		assertArrayEquals(new byte[] { 0x12, (byte) 0xAB }, TalkView.hexStringToBytes("12aB"));
		byte[] bytes = { 0x01, 0x7F, (byte) 0x80, (byte) 0xFF };
		// Offset 1 and length 3 skip the first byte; each remaining byte becomes two upper-case
		// digits and a trailing space.
		assertEquals("7F 80 FF ", TalkView.bytesToHex(bytes, 1, 3));
	}
}
