/*
 * Runs PVRShell and PVRShellView against the native library that Start.launch installs, and checks
 * each native call by reading the lines logged to native.log in the app's data folder. received()
 * returns only the lines added since its last call, so most tests call it once after launch to
 * drop the startup lines. Sensors are added before each launch, and renderer callbacks are called
 * directly on the test thread in place of the GL thread.
 */
package com.telrozo.PVRShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PVRShellTest {
	private Context app;
	private Sensor accelerometer, rotationVector;
	private ShadowSensorManager sensors;
	private ActivityController<PVRShell> controller;
	private PVRShell shell;
	/**
	 * Count of native.log lines already returned by received(); it only grows within a test.
	 */
	private int linesSeen;

	/**
	 * Runs before launch, so the activity finds both sensors when it registers as their listener.
	 */
	@Before
	public void addSensors() {
		app = RuntimeEnvironment.getApplication();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(rotationVector);
	}

	private void launch() throws Exception {
		// Start.launch links the native library into the data folder and takes the launcher
		// activity through setup, up to resumed.
		controller = Start.launch();
		shell = controller.get();
	}

	/** The lines the native stand-in wrote since the last call. */
	private List<String> received() throws Exception {
		List<String> all = Files.readAllLines(Paths.get(app.getApplicationInfo().dataDir, "native.log"));
		// Works because the log only grows: if launch wrote 11 lines, the first call returns all
		// 11 and the next one starts at index 11.
		List<String> fresh = all.subList(linesSeen, all.size());
		linesSeen = all.size();
		return fresh;
	}

	@Test
	public void launchHandsTheShellPathsExpansionFilesAndDisplay() throws Exception {
		// Mounted storage plus main and patch files in the package's obb folder make launch
		// register both expansion files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.telrozo.PVRShell");
		obb.mkdirs();
		new File(obb, "main.1.com.telrozo.PVRShell.obb").createNewFile();
		new File(obb, "patch.1.com.telrozo.PVRShell.obb").createNewFile();
		launch();
		String source = app.getApplicationInfo().sourceDir, data = app.getApplicationInfo().dataDir + "/";
		// Paths come first (data folder with a trailing slash, the APK, the obb folder), then the
		// expansion files with main before patch, then the SetInt values, and InitApplication
		// last.
		assertEquals(Arrays.asList("SetWritePath " + data, "SetReadPath ", "SetString 1000 " + source,
				"SetReadAndWritePath " + source + " " + obb + "/ " + data,
				"RegisterExpansionFiles main.1.com.telrozo.PVRShell.obb patch.1.com.telrozo.PVRShell.obb",
				"SetInt 2 320", "SetInt 3 470", "SetInt 21 0", "SetInt 22 0", "SetInt 23 0", "InitApplication"),
				received());
		assertTrue(shell.mView.getKeepScreenOn());
		assertTrue(sensors.hasListener(shell));
	}

	@Test
	public void launchWithoutExternalStorageRegistersNoExpansionFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		List<String> log = received();
		// With no storage mounted the obb part is empty, so only its trailing slash stays: "<apk>
		// / <data>/".
		assertTrue(log.contains("SetReadAndWritePath " + app.getApplicationInfo().sourceDir + " / "
				+ app.getApplicationInfo().dataDir + "/"));
		assertFalse(log.stream().anyMatch(line -> line.startsWith("RegisterExpansionFiles")));
		assertEquals("InitApplication", log.get(log.size() - 1));
	}

	@Test
	public void rendererDrivesTheShell() throws Exception {
		launch();
		received();
		// Surface creation logs InitView; each frame logs RenderScene, then GetBool 24 for the
		// orientation-change check.
		shell.mView.onSurfaceCreated(null, null);
		shell.mView.onDrawFrame(null);
		shell.mView.onDrawFrame(null);
		assertEquals(Arrays.asList("InitView", "RenderScene", "GetBool 24", "RenderScene", "GetBool 24"), received());
		// RenderScene kept answering true, so the view never called finish.
		assertFalse(shell.isFinishing());
	}

	@Test
	public void backReleasedQuitsOnTheNextFrame() throws Exception {
		launch();
		shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key's press and release only make the next RenderScene answer false; that frame
		// then calls finish, which runs at once because the test thread is the UI thread.
		shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shell.mView.onDrawFrame(null);
		assertTrue(shell.isFinishing());
		received();
		// Pausing logs EnterBackground, and destroying the finishing activity logs QuitApplication
		// and kills the process.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("EnterBackground", "QuitApplication"), received());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pauseAndResumeReachTheShellAndTheSensors() throws Exception {
		launch();
		received();
		// Pause sends EnterBackground once and drops the sensor listener; resume, with the screen
		// on and unlocked, sends EnterForeground and registers it again.
		controller.pause();
		assertEquals(Arrays.asList("EnterBackground"), received());
		assertFalse(sensors.hasListener(shell));
		controller.resume();
		assertEquals(Arrays.asList("EnterForeground"), received());
		assertTrue(sensors.hasListener(shell));
		// Resuming also sets the view's system UI visibility, which must be 1
		// (View.SYSTEM_UI_FLAG_LOW_PROFILE).
		assertEquals(1, shell.mView.getSystemUiVisibility());
	}

	@Test
	public void shellOrientationChangeSetsTheRequestedOrientation() throws Exception {
		launch();
		// These SetInt calls reach the native library, so the next frame's GetBool sees the flag.
		PVRShell.SetInt(PVRShell.prefDisplaySoftwareOrientation, PVRShell.PVRShellOrientationLandscapeRight);
		PVRShell.SetInt(PVRShell.prefIsOrientationChanged, 1);
		shell.mView.onDrawFrame(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, shell.getRequestedOrientation());
		// The frame cleared the flag, so later frames don't apply the orientation again.
		assertFalse(PVRShell.GetBool(PVRShell.prefIsOrientationChanged));
	}

	/**
	 * Builds an event with one pointer for each id, placed at x = y = 10 + id: id 0 at (10, 10),
	 * id 1 at (11, 11).
	 */
	private static MotionEvent touch(int action, int... ids) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = coords[i].y = 10 + ids[i];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void everyPointerReachesTheShellWithItsState() throws Exception {
		launch();
		received();
		// Puts pointer index 1 into the action's index bits, so ACTION_POINTER_DOWN names the
		// second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		shell.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		shell.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 1));
		shell.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 1));
		shell.onTouchEvent(touch(MotionEvent.ACTION_UP, 1));
		// Each event reports every pointer it holds as "x y id state": the pointer the action
		// names gets 0 on down or 2 on up, and the others get 1. For POINTER_UP with index 0, id 0
		// gets 2 and id 1 gets 1.
		assertEquals(Arrays.asList("OnTouchData 10 10 0 0", "OnTouchData 10 10 0 1", "OnTouchData 11 11 1 0",
				"OnTouchData 10 10 0 2", "OnTouchData 11 11 1 1", "OnTouchData 11 11 1 2"), received());
		// A cancel reports each of its pointers with state 2.
		shell.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 1));
		assertEquals(Arrays.asList("OnTouchData 10 10 0 2", "OnTouchData 11 11 1 2"), received());
	}

	@Test
	public void mappedKeysReachTheShellOthersAreLeftToAndroid() throws Exception {
		launch();
		received();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		// DPAD_CENTER is sent as KeyTypekSelect with 1 on press and 0 on release, and the handler
		// answers true.
		assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, down));
		assertTrue(shell.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertEquals(Arrays.asList("OnKeyData " + PVRShell.KeyTypekSelect + " 1", "OnKeyData " + PVRShell.KeyTypekSelect + " 0",
				"OnKeyData " + PVRShell.KeyTypekButtonA + " 1"), received());
		// A repeated press (repeat count 1) and an unmapped volume key both answer false and log
		// nothing, so Android still handles them.
		assertFalse(shell.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.changeTimeRepeat(down, 1, 1)));
		assertFalse(shell.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(Arrays.asList(), received());
	}

	@Test
	public void sensorReadingsReachTheShell() throws Exception {
		launch();
		received();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 1, 2, 9.81f }).build());
		// Each axis is scaled by -0.1: 9.81 becomes -0.981.
		assertEquals(Arrays.asList("SetAccelerometer -0.1 -0.2 -0.981"), received());
		// Turned 80 degrees about the device's x axis from flat: top side up.
		float[] topSideUp = { 0.643f, 0, 0, 0.766f };
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotationVector).setValues(topSideUp).build());
		// The first rotation reading sets the display orientation preference to 0.
		assertEquals(Arrays.asList("SetInt " + PVRShell.prefAccelerometerDisplayOrientation + " 0"), received());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotationVector).setValues(topSideUp).build());
		// The same reading again logs nothing, so only changes reach the shell.
		assertEquals(Arrays.asList(), received());
	}

	private void broadcast(String action) {
		// sendBroadcast only queues the intent; idling the main looper delivers it to the
		// ScreenReceiver that PVRShellView registered.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenOffHoldsTheShellInTheBackgroundUntilTheUserIsPresent() throws Exception {
		launch();
		received();
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(Arrays.asList("EnterBackground"), received());
		// Already in the background, so pausing logs nothing.
		controller.pause();
		broadcast(Intent.ACTION_SCREEN_ON);
		controller.resume();
		// The screen is on and the activity is resumed, but the device is still locked, so the
		// shell stays in the background.
		assertEquals(Arrays.asList(), received());
		broadcast(Intent.ACTION_USER_PRESENT);
		// USER_PRESENT with the screen on and the view resumed brings the shell back to the
		// foreground.
		assertEquals(Arrays.asList("EnterForeground"), received());
	}
}
