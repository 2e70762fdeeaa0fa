/*
 * Launches Main through the package's launch intent under each Bluetooth state and checks what
 * follows. Unsupported Bluetooth gives a warning dialog that finishes Main on OK. An enabled
 * adapter gives a two-second splash and then ConnView. A disabled adapter gives an enable request
 * whose result decides between ConnView and just finishing.
 */
package com.dalvolix.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

/** Starts Main as the launcher does, on each state of the Bluetooth adapter. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main launch() {
		return start().get();
	}

	/**
	 * Resolves the launcher intent first, so every test also checks that Main is what the launcher
	 * opens, then runs the activity through setup to the resumed state.
	 */
	private ActivityController<Main> start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvolix.android.apps");
		assertStarted(Main.class, intent);
		return Robolectric.buildActivity(Main.class, intent).setup();
	}

	private static void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void noAdapterWarnsAndExits() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Main main = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(dialog).getTitle());
		assertEquals("Bluetooth is not available.", shadowOf(dialog).getMessage());
		// Showing the dialog alone must not end Main; only the positive button does, once the
		// looper runs what the click posted.
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void enabledAdapterOpensConnViewAfterSplash() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Main main = launch();
		// Idling 1900 ms and then 100 ms more pins the splash delay at two seconds: nothing starts
		// before it, and ConnView starts and Main finishes at it.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertStarted(ConnView.class, shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}

	@Test
	public void splashLeftByBackOrRotationOpensConnViewNoMoreThanOnce() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A splash destroyed before its delay elapses must start nothing when the delay passes.
		Main main = start().pause().stop().destroy().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(main).getNextStartedActivity());

		// After recreation the new instance must start ConnView once, and no second start may
		// follow it.
		main = start().recreate().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertStarted(ConnView.class, shadowOf(main).getNextStartedActivity());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void disabledAdapterAsksToEnable() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// Each pass launches a fresh Main: OK must lead to ConnView, CANCELED to no start, and
		// both to finishing.
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			Main main = launch();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent ask = shadowOf(main).getNextStartedActivity();
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
			ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
			// The enable request is started for a result with request code 0; receiveResult then
			// hands the chosen result back to Main with the same intent.
			assertEquals(0, request.requestCode);
			assertFalse(main.isFinishing());
			shadowOf(main).receiveResult(ask, result, null);
			Intent next = shadowOf(main).getNextStartedActivity();
			if (result == Activity.RESULT_OK)
				assertStarted(ConnView.class, next);
			else
				assertNull(next);
			assertTrue(main.isFinishing());
		}
	}
}
