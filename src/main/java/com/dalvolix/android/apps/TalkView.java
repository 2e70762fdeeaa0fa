package com.dalvolix.android.apps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Terminal screen for one RFCOMM connection, sending typed text or hex and showing received data
 * in the chosen mode.
 */
public class TalkView extends Activity {
	
	
	private BluetoothSocket socket = null;
	OutputStream outputStream;
	InputStream inputStream;
	static String logTag = "MYBT";
	
	EditText remoteText;
	EditText localText;
	EditText localHexText;
	Button sendButton;
	RadioGroup settingGroup;
	InputMode mode = InputMode.ASCII;
	Handler handler = new Handler();
	boolean destroyed = false;
	
	/**
	 * @param deviceAddr
	 * @return a connected Bluetooth device socket
	 */
	private BluetoothSocket connect(BluetoothAdapter localAdapter, String deviceAddr) 
	{
		BluetoothSocket retval = null;
		// Standard Serial Port Profile UUID.
		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		try {
			if (localAdapter == null || !localAdapter.isEnabled()) 
				throw new IOException("Cann't access local device (power off)");
			BluetoothDevice device = localAdapter.getRemoteDevice(deviceAddr);
			if (device == null)
				throw new IOException("Create device failed " + toString());
			try {
				retval = device.createRfcommSocketToServiceRecord(uuid);
			} catch (IOException e) {
				Log.i(logTag, "Create RFCOMM : " + e.toString());
				throw e;
			}
			if (retval == null) throw new IOException("Create socket failed");
			retval.connect();
			Log.i(logTag, "BT connection established, data transfer link open.");
		} catch (IOException e) {
			Log.i(logTag, e.toString());
			if (retval != null) {
				try {retval.close();} 
				catch (IOException e2) { Log.i(logTag, "Unable to close socket during connection failure");}
			}
			retval = null;
		}
		return retval;
	}

	/**
	 * @param c
	 * @return an array of bytes extracted from an array of hex chars
	 */
	public static byte[] hexCharsToBytes(char[] c) {
		// Only hex digits count, so bytes may be typed with spaces as the receive view shows them.
		c = new String(c).replaceAll("[^0-9A-Fa-f]", "").toCharArray();
		// A last digit without a partner makes a byte of its own.
		byte[] b = new byte[(c.length + 1) / 2];
		for (int i = 0; i < b.length; i++) {
			int bval = Character.digit(c[2 * i], 16);
			if (2 * i + 1 < c.length)
				bval = (bval << 4) | Character.digit(c[2 * i + 1], 16);
			if (bval > 127)
				bval -= 256;
			b[i] = (byte) bval;
		}
		return b;
	}

	/**
	 * @param b
	 * @param off
	 * @param len
	 * @return a printable string of the bytes input as hex
	 */
	static String bytesToHex(final byte[] b, final int off, final int len) {
		final char[] digitChars = new char[] { '0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		final StringBuilder retval = new StringBuilder(2 * b.length);
		int i, v;
		for (i = 0; i < len; i++) {
			v = b[off + i];
			// Masking with 0xf0 drops the sign-extended high bits of negative bytes before
			// shifting.
			retval.append(digitChars[(v & 0xf0) >> 4]);
			retval.append(digitChars[v & 0xf]);
			retval.append(' ');
		}
		return retval.toString();
	}

	/**
	 * @param s
	 * @return a hex-string converted to a byte array
	 */
	static byte[] hexStringToBytes(String s) {
		return hexCharsToBytes(s.toCharArray());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String deviceAddr = null;
		// A restored instance state takes precedence over the starting intent's extras.
		if (savedInstanceState != null)
			deviceAddr = savedInstanceState.getString("ADDRESS");
		if (deviceAddr == null) {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				deviceAddr = extras.getString("ADDRESS");
			}
			if (deviceAddr == null)
				this.finish();
		}
		/* Set up the UI for talking */
		setContentView(R.layout.talkview);
		TextView adtext = findViewById(R.id.adtext);
		adtext.setMovementMethod(ScrollingMovementMethod.getInstance());

		final BluetoothAdapter localAdapter = BluetoothAdapter.getDefaultAdapter();
		remoteText = findViewById(R.id.remote);
		localText = findViewById(R.id.local);
		localHexText = findViewById(R.id.localhex);
		sendButton = findViewById(R.id.SendButton);
		settingGroup = findViewById(R.id.SettingGroup);
		// Starts in ASCII mode to match the initial value of mode.
		settingGroup.check(R.id.ascii_option);
		settingGroup.setOnCheckedChangeListener(new ModeChangeListener(this));
		
		final String address = deviceAddr;
		// connect() blocks until the device answers, so it runs on its own thread and the UI thread
		// takes the socket over.
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket connected = null;
				try {
					connected = connect(localAdapter, address);
				} catch (Exception e) {
					Log.e(logTag, e.toString());
				}
				final BluetoothSocket result = connected;
				handler.post(new Runnable() {
					public void run() {
						// A screen destroyed while connecting closes the late socket itself.
						if (destroyed) {
							try {if (result != null) result.close();}
							catch (IOException e) {}
							return;
						}
						socket = result;
						try {
							if (socket != null) {
								outputStream = socket.getOutputStream();
								// Sending is only wired up once the output stream exists.
								sendButton.setOnClickListener(new SendClickListener(TalkView.this));

								inputStream = socket.getInputStream();
								// Reads block, so they run off the UI thread; the loop ends when the stream
								// throws.
								Thread receiverThread = new Thread(new ReceiveLoop(TalkView.this));
								receiverThread.start();
							}
						} catch (Exception e) {
							Log.e(logTag, e.toString());
						} finally {
							// Runs for both a failed connect and an exception, so the screen never stays open
							// without a socket.
							if (socket == null) {
								Toast.makeText(TalkView.this, "Can't connect to " + address, Toast.LENGTH_LONG)
										.show();
								finish();
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		try {
			// Closing the socket also makes the receiver's blocked read throw, which ends its
			// thread.
			if (socket != null)
				socket.close();
			socket = null;
		} catch (Exception e) {			
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
