/*
 * Checks how ScreenReceiver's static screen state handles order: USER_PRESENT counts as unlocked
 * only after SCREEN_ON, so a present user with the screen off stays locked.
 */
package com.dorririx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverTest {
	private final ScreenReceiver receiver = new ScreenReceiver();

	private void receive(String action) {
		// Calls onReceive directly, so each action updates the static state at once, with no
		// broadcast delivery.
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
	}

	@Test
	public void userPresentCountsAsUnlockedOnlyWhileTheScreenIsOn() {
		// Starting with the screen off gives a known state, whatever earlier calls left.
		receive(Intent.ACTION_SCREEN_OFF);
		receive(Intent.ACTION_USER_PRESENT);
		assertFalse(ScreenReceiver.isScreenOnUnlocked());
		receive(Intent.ACTION_SCREEN_ON);
		assertTrue(ScreenReceiver.isScreenOn());
		assertFalse(ScreenReceiver.isScreenOnUnlocked());
		receive(Intent.ACTION_USER_PRESENT);
		assertTrue(ScreenReceiver.isScreenOnUnlocked());
	}
}
