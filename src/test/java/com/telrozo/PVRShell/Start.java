package com.telrozo.PVRShell;

import android.content.Context;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app with Robolectric as its Android host (mvn -q test -Dtest=Start): installs the
 * native library where the package installer puts it, launches the manifest's launcher activity,
 * runs its view's renderer as the GL thread would, then finishes and destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Does the package installer's part: <dataDir>/lib/libnative.so links to target/libnative.so, as
	 * Android links an app's lib folder to its installed libraries. A copy for each test would load
	 * a second instance of the library, and natives bound to different instances share no state.
	 */
	static void installNativeLibrary() throws Exception {
		Path lib = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "lib");
		Files.createDirectories(lib);
		Files.createSymbolicLink(lib.resolve("libnative.so"), Paths.get("target", "libnative.so").toAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	static ActivityController<PVRShell> launch() throws Exception {
		installNativeLibrary();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		return (ActivityController<PVRShell>) Robolectric.buildActivity(launcher.asSubclass(PVRShell.class), intent).setup();
	}

	@Test
	public void start() throws Exception {
		ActivityController<PVRShell> controller = launch();
		PVRShellView view = controller.get().mView;
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		for (int frame = 0; frame < 3; frame++)
			view.onDrawFrame(null);
		controller.get().finish();
		controller.pause().stop().destroy();
	}
}
