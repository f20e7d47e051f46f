/*
 * Activity hosting a native rendering shell. On create it loads libnative.so, calls Init, hands
 * paths, expansion file names, display size and orientation preferences to native code, then calls
 * InitApplication before creating the view. Afterwards it forwards touches, mapped key presses and
 * rotation-adjusted accelerometer readings to native methods. It also derives a device orientation
 * from an accelerometer plus magnetic field pair or from a rotation vector, sending it through
 * SetInt when it changes. Sensors are registered on resume and removed on pause, and destroy calls
 * QuitApplication and then kills the process.
 */
package com.telrozo.PVRShell;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.io.File;

public class PVRShell extends Activity implements SensorEventListener {
	public final static int KeyNameQUIT = 1;
	public final static int KeyNameSELECT = 2;
	public final static int KeyNameACTION1 = 3;
	public final static int KeyNameACTION2 = 4;
	public final static int KeyNameUP = 5;
	public final static int KeyNameDOWN = 6;
	public final static int KeyNameLEFT = 7;
	public final static int KeyNameRIGHT = 8;
	public final static int KeyNameScreenshot = 9;

	/**
	 * Key type codes passed as nKey to OnKeyData by onKeyEvent; the values are not contiguous, so
	 * they cannot be computed from a base code plus an offset.
	 */
	public final static int KeyTypekHome = 0x122;
	public final static int KeyTypekMenu = 0x123;
	public final static int KeyTypekBack = 0x124;
	public final static int KeyTypekSelect = 0x125;
	public final static int KeyTypekStart = 0x126;
	public final static int KeyTypekUp = 0x12c;
	public final static int KeyTypekDown = 0x12d;
	public final static int KeyTypekLeft = 0x12e;
	public final static int KeyTypekRight = 0x12f;
	public final static int KeyTypekButtonA = 0x136;
	public final static int KeyTypekButtonB = 0x137;
	public final static int KeyTypekButtonC = 0x138;
	public final static int KeyTypekButtonX = 0x139;
	public final static int KeyTypekButtonY = 0x13a;
	public final static int KeyTypekButtonZ = 0x13b;
	public final static int KeyTypekButtonL = 0x13e;
	public final static int KeyTypekButtonR = 0x13f;

	/**
	 * Sent as eState to OnKeyData. onKeyDown passes Hold and onKeyUp passes Release.
	 */
	public final static int KeyStatekRelease = 0;
	public final static int KeyStatekHold = 1;
	public final static int KeyStatekTrigger = 2;

	/**
	 * Orientation codes 0 to 3; calcOrientation adds the startup rotation to them and wraps the
	 * sum into 0 to 3, so their numeric order matters.
	 */
	public final static int PVRShellOrientationPortraitUp = 0;
	public final static int PVRShellOrientationLandscapeLeft = 1;
	public final static int PVRShellOrientationPortraitDown = 2;
	public final static int PVRShellOrientationLandscapeRight = 3;
	public final static int PVRShellOrientationPortrait = 0;

	/**
	 * Preference ids passed as peName to SetInt, SetString and GetInt; these numbers are the keys
	 * the native side receives.
	 */
	public static final int prefAppName = 0;
	public static final int prefWidth = 2;
	public static final int prefHeight = 3;
	public static final int prefZbufferContext = 5;
	public static final int prefStencilBufferContext = 8;
	public static final int prefFSAAMode = 9;
	public static final int prefColorBPP = 11;
	public static final int prefDepthBPP = 12;
	public static final int prefConfig = 18;
	public static final int prefRequestedConfig = 19;
	/**
	 * Set by initialise through SetString to the application's source path.
	 */
	public static final int prefAppPathName = 1000;

	// hardware orientation, shell orientation, software orientation
	public static final int prefDisplayHardwareOrientation = 21;
	/**
	 * Read by updateOrientationInternal to choose the requested activity orientation.
	 */
	public static final int prefDisplaySoftwareOrientation = 22;
	/**
	 * Seeded in initialise and rewritten by calcOrientation whenever the sensor-derived
	 * orientation changes.
	 */
	public static final int prefAccelerometerDisplayOrientation = 23;
	// is shell changed orientation
	public static final int prefIsOrientationChanged = 24;

	/**
	 * Assigned in onCreate; the start and stop sensor methods check it for null before using it.
	 */
	private SensorManager mSensorManager;
	private Sensor mSensorAccelerometer;
	private Sensor mSensorRotationVector;

	/**
	 * Configuration orientation captured once in initialise.
	 */
	private int mOrientation;
	/**
	 * Current display rotation, used by onSensorChanged to remap accelerometer axes and refreshed
	 * by updateOrientationInternal.
	 */
	private int mRotation;
	/**
	 * Display rotation at startup; calcOrientation adds it to each detected orientation.
	 */
	private int mInitialRotation;

	/**
	 * Native entry points, resolved from the library that initialise loads before its first call
	 * to Init; calling any of them before that load throws UnsatisfiedLinkError.
	 */
	public static native boolean Init();

	public static native boolean InitApplication();

	public static native boolean InitView();

	public static native boolean ReleaseView();

	public static native boolean EnterBackground();

	public static native boolean EnterForeground();

	public static native boolean QuitApplication();

	public static native boolean MemoryWarning();

	public static native boolean RenderScene();

	public static native boolean SetInt(int peName, int nValue);

	public static native boolean SetString(int peName, String sValue);

	public static native boolean GetBool(int peName);

	public static native int GetInt(int peName);

	public static native boolean IsDefined(String sVar);

	public static native void SetWritePath(String sPathName);

	public static native void SetReadPath(String sPathName);

	public static native void OnTouchData(float x, float y, int pIndex, int action);

	public static native void KeyPressed(int nCode);

	public static native void OnKeyData(int nKey, int eState);

	public static native void RegisterExpansionFiles(final String main, final String patch);

	public static native void SetReadAndWritePath(final String sourcePath, final String externalPath, final String dataPath);

	/**
	 * Receives accelerometer values already remapped to the display rotation and divided by 10 in
	 * onSensorChanged.
	 */
	public static native void SetAccelerometer(final float x, final float y, final float z);

	/**
	 * Created in onCreate only after initialise returns; pause and resume are forwarded to it.
	 */
	PVRShellView mView;

	/**
	 * Latest sensor arrays with flags marking each as unread; updateOrientationFromSensorManager
	 * consumes a reading and clears its flag, so each orientation update uses new data.
	 */
	float[] last_accelerometer;
	/**
	 * Last orientation sent by calcOrientation; initialise sets it to -1 so the first valid
	 * reading is always sent.
	 */
	private int accelerometer_shell_orientation;
	boolean last_accelerometer_good;
	float[] last_magneticfield;
	boolean last_magneticfield_good;

	float[] last_rotationvector;
	boolean last_rotationvector_good;

	/**
	 * Prevents registering the listener twice or unregistering when not registered.
	 */
	private boolean mSensorListenerStarted = false;

	/**
	 * Maps angles in radians (azimuth, pitch, roll) to a shell orientation. Pitch between -135 and
	 * -45 degrees is checked first, then pitch between 45 and 135, then roll beyond plus or minus
	 * 45. A device lying nearly flat matches none of these and returns with nothing sent.
	 */
	private void calcOrientation(float[] values) {
		int new_shell_orientation = -1;

		double azimuth = Math.toDegrees(values[0]);
		double pitch = Math.toDegrees(values[1]);
		double roll = Math.toDegrees(values[2]);

		// check for exact position with +- 45 degrees
		if (pitch < -45 && pitch > -135) {
			// top side up
			new_shell_orientation = PVRShellOrientationPortraitUp;
		} else if (pitch > 45 && pitch < 135) {
			// bottom side up
			new_shell_orientation = PVRShellOrientationPortraitDown;
		} else if (roll > 45) {
			// right side up
			new_shell_orientation = PVRShellOrientationLandscapeRight;
		} else if (roll < -45) {
			// left side up
			new_shell_orientation = PVRShellOrientationLandscapeLeft;
		} else {
			// does not fit into range
			return;
		}

		// Offsets by the startup rotation, comparing Surface rotation values 0 to 3 directly
		// against the shell codes 0 to 3.
		switch (mInitialRotation) {
		case PVRShellOrientationPortraitUp:
			new_shell_orientation += 0;
			break;
		case PVRShellOrientationLandscapeLeft:
			new_shell_orientation += 1;
			break;
		case PVRShellOrientationPortraitDown:
			new_shell_orientation += 2;
			break;
		case PVRShellOrientationLandscapeRight:
			new_shell_orientation += 3;
			break;
		}

		// Wraps the sum into 0 to 3. For example, LandscapeRight (3) with startup rotation 2 gives
		// 5, stored as 1 (LandscapeLeft).
		if (new_shell_orientation < 0)
			new_shell_orientation += 4;
		else if (new_shell_orientation > 3) {
			new_shell_orientation -= 4;
		}

		// check if changed
		if (new_shell_orientation != -1 && accelerometer_shell_orientation != new_shell_orientation) {

			// Sends only on change, so repeated readings of the same pose make no native calls.
			SetInt(prefAccelerometerDisplayOrientation, new_shell_orientation);
			accelerometer_shell_orientation = new_shell_orientation;
		}
	}

	/**
	 * Prefers an accelerometer and magnetic field pair when both are unread, and otherwise uses an
	 * unread rotation vector. It clears the flags it used so the same reading is not processed
	 * twice.
	 */
	private void updateOrientationFromSensorManager() {
		if (last_accelerometer_good && last_magneticfield_good) {
			// getOrientation fills orivec with azimuth, pitch and roll in radians and returns that
			// same array, which calcOrientation receives.
			float R[] = new float[16];
			// getRotationMatrix returns false when no matrix can be computed; the flags are still
			// cleared below, so a new pair is needed before the next attempt.
			if (SensorManager.getRotationMatrix(R, null, last_accelerometer, last_magneticfield)) {
				float orivec[] = new float[3];
				calcOrientation(SensorManager.getOrientation(R, orivec));
			}
			last_accelerometer_good = false;
			last_magneticfield_good = false;
		} else if (last_rotationvector_good) {
			float R[] = new float[16];
			// The rotation vector needs no second sensor, so this path always produces a matrix.
			SensorManager.getRotationMatrixFromVector(R, last_rotationvector);
			float orivec[] = new float[3];
			calcOrientation(SensorManager.getOrientation(R, orivec));
			last_rotationvector_good = false;
		}
	}

	/**
	 * updates internal software orientation
	 */
	public void updateOrientationInternal() {
		// Reads the software orientation from native preferences and requests the matching
		// activity orientation; any other value leaves the current request unchanged.
		int shell_orientation = GetInt(prefDisplaySoftwareOrientation);

		switch (shell_orientation) {
		case PVRShellOrientationPortraitUp:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case PVRShellOrientationLandscapeLeft:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case PVRShellOrientationPortraitDown:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case PVRShellOrientationLandscapeRight:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}
		// Refreshes mRotation so that accelerometer remapping follows the display rotation.
		mRotation = getWindowManager().getDefaultDisplay().getRotation();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// NOT USING THIS ANYMORE !!!
			calcOrientation(event.values);
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			last_accelerometer = event.values;
			last_accelerometer_good = true;
			float x, y, z;
			// Remaps device axes to screen axes for the current rotation and negates them. For
			// example, at ROTATION_90 a reading (a, b, c) becomes (b, -a, -c). Dividing by 10
			// below turns gravity of about 9.8 into about 0.98.
			switch (mRotation) {
			case Surface.ROTATION_90:
				x = event.values[1];
				y = -event.values[0];
				z = -event.values[2];
				break;
			case Surface.ROTATION_180:
				x = event.values[0];
				y = event.values[1];
				z = -event.values[2];
				break;
			case Surface.ROTATION_270:
				x = -event.values[1];
				y = event.values[0];
				z = -event.values[2];
				break;
			default:

				x = -event.values[0];
				y = -event.values[1];
				z = -event.values[2];
				break;
			}
			SetAccelerometer(x / 10, y / 10, z / 10);
			// Each accelerometer event also tries an orientation update, but it pairs only with an
			// unread magnetic reading and otherwise falls back to an unread rotation vector.
			updateOrientationFromSensorManager();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			last_magneticfield = event.values;
			last_magneticfield_good = true;
			updateOrientationFromSensorManager();
		} else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			last_rotationvector = event.values;
			last_rotationvector_good = true;
			updateOrientationFromSensorManager();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing to do
	}

	/**
	 * Resets the cached readings and flags on every call, even when already registered, then
	 * registers the accelerometer and rotation vector at game rate only once.
	 */
	private void startSensorListener() {
		last_accelerometer = new float[3];
		last_magneticfield = new float[3];
		last_rotationvector = new float[3];
		last_magneticfield_good = false;
		last_accelerometer_good = false;
		last_rotationvector_good = false;
		if (mSensorManager != null && !mSensorListenerStarted) {
			mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, mSensorRotationVector, SensorManager.SENSOR_DELAY_GAME);
			mSensorListenerStarted = true;
		}
	}

	/**
	 * A single unregisterListener call removes this listener from every sensor.
	 */
	private void stopSensorListener() {
		if (mSensorManager != null && mSensorListenerStarted) {
			mSensorManager.unregisterListener(this);
			mSensorListenerStarted = false;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before the view is created, since it loads the native library and runs Init and
		// InitApplication; a failure throws and stops creation.
		initialise();
		mView = new PVRShellView(getApplication(), this);
		setContentView(mView);
		// Keeps the display awake while this view is shown.
		mView.setKeepScreenOn(true);

		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// get the default one
		mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		startSensorListener();

	}

	/**
	 * Returns null when dir is not a directory; File.list can also return null on an I/O error.
	 */
	private String[] listFileNames(String dir) {
		File file = new File(dir);
		if (file.isDirectory()) {
			return file.list();
		}
		return null;
	}

	/**
	 * Returns the first index whose name starts with prefix, or -1 for a null list or no match.
	 * File.list guarantees no order, so with several matches any one of them may be picked.
	 */
	private int getIndexStartWithString(String[] list, String prefix) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].startsWith(prefix))
					return i;	
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Runs in this order: load library, Init, paths, expansion files, display preferences, then
	 * InitApplication. Both Init and InitApplication throw RuntimeException on failure.
	 */
	protected void initialise() {
		ApplicationInfo appInfo = getApplication().getApplicationInfo();
		// Loads by an absolute path under dataDir/lib rather than by library name.
		System.load(appInfo.dataDir + "/lib/libnative.so");

		if (!Init())
			throw new RuntimeException("Failed to initialise PVRShell");

		// The read path passed is empty, and the write path is the data directory with a trailing
		// slash.
		String ReadPath = "", WritePath = "";
		String ExtPath = "";
		WritePath = appInfo.dataDir + "/";
		SetWritePath(WritePath);
		SetReadPath(ReadPath);
		SetString(prefAppPathName, appInfo.sourceDir);

		// The external path is set to the package's obb folder only when storage is mounted.
		// Otherwise ExtPath stays empty and SetReadAndWritePath receives just a slash for it.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String pkgName = getPackageName();
			File storageDir = Environment.getExternalStorageDirectory();
			File f = new File(storageDir.getAbsolutePath() + "/Android/obb/" + pkgName);
			ExtPath = f.getAbsolutePath();
		}

		SetReadAndWritePath(appInfo.sourceDir, ExtPath + "/", appInfo.dataDir + "/");

		// scan for valid patches and main files
		if (ExtPath != "") {
			// When the obb folder is missing, listFileNames returns null, both indices become -1,
			// and no file names are found.
			String[] files_list = listFileNames(ExtPath);

			int idx_main = getIndexStartWithString(files_list, "main.");
			int idx_patch = getIndexStartWithString(files_list, "patch.");

			// Passes bare file names, not full paths.
			String main = idx_main >= 0 ? files_list[idx_main] : "";
			String patch = idx_patch >= 0 ? files_list[idx_patch] : "";
			RegisterExpansionFiles(main, patch);
		}

		// get view size
		DisplayMetrics dm = new DisplayMetrics();
		// Width and height are read in the current orientation, so they swap when the app starts
		// in landscape.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		{
			// Determine Orientation
			SetInt(prefWidth, dm.widthPixels);
			SetInt(prefHeight, dm.heightPixels);

			// mRotation and mInitialRotation start equal; later calls change only mRotation.
			mOrientation = getResources().getConfiguration().orientation;
			mRotation = getWindowManager().getDefaultDisplay().getRotation();
			mInitialRotation = mRotation;

			Log.v("app", "orientation=" + mOrientation + "rotation=" + mRotation);
			// Landscape maps to LandscapeLeft and portrait to PortraitUp whatever the rotation.
			// For an undefined configuration the pixel sizes decide: 1080x1920 gives portrait,
			// 1920x1080 gives landscape, and a square screen counts as portrait.
			int shell_orientation = -1;
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				// mRotation==1 or mRotation==3
				shell_orientation = PVRShellOrientationLandscapeLeft;
			else if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
				// mRotation==0 or mRotation==2
				shell_orientation = PVRShellOrientationPortraitUp;
			// mOrientation == Configuration.ORIENTATION_UNDEFINED
			else if (dm.heightPixels >= dm.widthPixels)
				// guess it is portrait
				shell_orientation = PVRShellOrientationPortraitUp;
			else if (dm.widthPixels > dm.heightPixels)
				// guess it is landscape
				shell_orientation = PVRShellOrientationLandscapeLeft;
			// Hardware, software and accelerometer orientations all start with the same value.
			SetInt(prefDisplayHardwareOrientation, shell_orientation);
			SetInt(prefDisplaySoftwareOrientation, shell_orientation);
			SetInt(prefAccelerometerDisplayOrientation, shell_orientation);
			accelerometer_shell_orientation = -1;

		}

		// Runs last, after every path and preference above has been set.
		if (!InitApplication())
			throw new RuntimeException("Failed to initialise application");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sensors are unregistered while paused, and onResume registers them again.
		mView.onPause();
		stopSensorListener();
	}

	@Override
	protected void onResume() {
		// Sensors are started before super.onResume, and the cached readings are reset on each
		// resume.
		startSensorListener();
		super.onResume();
		mView.onResume();
		// Passes the low-profile system UI flag to the view on each resume.
		mView.setStatusBarVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	@Override
	protected void onDestroy() {
		stopSensorListener();
		super.onDestroy();
		// Native quit runs after super.onDestroy, and the process is then killed, so a later
		// launch starts a new process and loads the library again.
		QuitApplication();

		// after quit, kill the process
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);

	}

	/**
	 * Makes one OnTouchData call per pointer. The pointer at the action index gets 0 for down or 2
	 * for up, and all others get 1; cancel sends 2 for every pointer. For example,
	 * ACTION_POINTER_DOWN at index 1 with two pointers sends states 1 and 0, and a move event
	 * sends 1 for all of them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action_state = 2;

		int action = event.getAction();
		// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP are recognised for
		// any pointer.
		int action_code = action & MotionEvent.ACTION_MASK;
		int action_pindex = -1;

		if (action_code == MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				OnTouchData(event.getX(i), event.getY(i), event.getPointerId(i), 2);
			}
		} else {
			if (action_code == MotionEvent.ACTION_DOWN) {
				action_pindex = event.getActionIndex();
				action_state = 0;
			} else if (action_code == MotionEvent.ACTION_UP) {
				action_pindex = event.getActionIndex();
				action_state = 2;
			} else if (action_code == MotionEvent.ACTION_POINTER_DOWN) {
				action_pindex = event.getActionIndex();
				action_state = 0;
			} else if (action_code == MotionEvent.ACTION_POINTER_UP) {
				action_pindex = event.getActionIndex();
				action_state = 2;
			}

			for (int i = 0; i < event.getPointerCount(); i++) {
				int state = 1;
				if (i == action_pindex)
					state = action_state;
				// Sends the pointer id rather than the index, because ids stay the same for a
				// finger across events while indices can shift.
				OnTouchData(event.getX(i), event.getY(i), event.getPointerId(i), state);
			}
		}
		return true;
	}

	/**
	 * Translates over some keycodes to what we want to use instead
	 * 
	 * @param keycode
	 *            Keycode the key that was pressed
	 * @return Keycode the translated keycode or keycode if no translation is required
	 */
	private int translateKeyCode(int keycode) {
		// Returns keycode unchanged, so the switch in onKeyEvent sees Android key codes directly.
		return keycode;
	}

	/**
	 * Keyevent Fired for all key interaction
	 * 
	 * @param keyCode
	 *            keycode the code of the key that caused this event
	 * @param eventType
	 *            int key state: 0 for released, 1 for pressed
	 * @return boolean true if the enevt has been handled here
	 */
	private boolean onKeyEvent(int keyCode, int eventType) {
		keyCode = translateKeyCode(keyCode);
		boolean handled = true;
		// Several Android keys can map to one shell key, as enter, dpad center and select all send
		// KeyTypekSelect. Unlisted keys return false and get default handling; because back is
		// handled here, the framework does not run its own back handling.
		switch (keyCode) {
		// -----------------------------------------------
		// Handle the back key which maps to KeyTypekBack
		// -----------------------------------------------
		case KeyEvent.KEYCODE_BACK:
			OnKeyData(KeyTypekBack, eventType);
			break;
		// -----------------------------------------------
		// Handle the dpad center key which maps to
		// KeyTypekSelect
		// -----------------------------------------------
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			OnKeyData(KeyTypekSelect, eventType);
			break;
		// -----------------------------------------------
		// Handle the menu key which maps to
		// KeyTypekMenu
		// -----------------------------------------------
		case KeyEvent.KEYCODE_MENU:
			OnKeyData(KeyTypekMenu, eventType);
			break;

		// -----------------------------------------------
		// Handle the dir key which maps to
		// KeyTypekUp/Down/Left/Right
		// -----------------------------------------------
		case KeyEvent.KEYCODE_DPAD_UP:
			OnKeyData(KeyTypekUp, eventType);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			OnKeyData(KeyTypekDown, eventType);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			OnKeyData(KeyTypekLeft, eventType);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			OnKeyData(KeyTypekRight, eventType);
			break;

		case KeyEvent.KEYCODE_BUTTON_START:
			OnKeyData(KeyTypekStart, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			OnKeyData(KeyTypekButtonA, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			OnKeyData(KeyTypekButtonB, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_C:
			OnKeyData(KeyTypekButtonC, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			OnKeyData(KeyTypekButtonX, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			OnKeyData(KeyTypekButtonY, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			OnKeyData(KeyTypekButtonZ, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			OnKeyData(KeyTypekButtonL, eventType);
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			OnKeyData(KeyTypekButtonR, eventType);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event is forwarded; auto-repeat events return false and reach the
		// framework.
		if (event.getRepeatCount() == 0) {
			return onKeyEvent(keyCode, KeyStatekHold);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Up events are sent as releases, matching the hold sent on the first down.
		if (event.getRepeatCount() == 0) {
			return onKeyEvent(keyCode, KeyStatekRelease);
		}
		return false;
	}
}
