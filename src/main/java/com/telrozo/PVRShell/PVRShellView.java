package com.telrozo.PVRShell;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.dorririx.IScreenReceiver;
import com.dorririx.ScreenReceiver;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The shell's OpenGL ES 2 view. Its renderer drives the native shell, and it holds the shell in
 * the background while the activity is paused or the screen is off or locked.
 */
public class PVRShellView extends GLSurfaceView implements GLSurfaceView.Renderer, IScreenReceiver {
	private final PVRShell mActivity;
	private boolean mResumed;
	// InitApplication leaves the native shell in the foreground.
	private boolean mForeground = true;

	public PVRShellView(Context context, PVRShell activity) {
		super(context);
		mActivity = activity;
		setEGLContextClientVersion(2);
		setRenderer(this);

		ScreenReceiver receiver = new ScreenReceiver();
		receiver.connect(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PVRShell.InitView();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The native shell answers false once it wants to quit.
		if (!PVRShell.RenderScene())
			mActivity.runOnUiThread(mActivity::finish);
		if (PVRShell.GetBool(PVRShell.prefIsOrientationChanged)) {
			PVRShell.SetInt(PVRShell.prefIsOrientationChanged, 0);
			mActivity.runOnUiThread(mActivity::updateOrientationInternal);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Queued first, so the GL thread runs it while the context still holds the shell's objects.
		queueEvent(PVRShell::ReleaseView);
		super.surfaceDestroyed(holder);
	}

	@Override
	public void onPause() {
		super.onPause();
		mResumed = false;
		setForeground(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		mResumed = true;
		setForeground(ScreenReceiver.isScreenOnUnlocked());
	}

	@Override
	public void onScreenStateChanged() {
		setForeground(mResumed && ScreenReceiver.isScreenOnUnlocked());
	}

	/** Tells the native shell when the player starts or stops seeing it, once for each change. */
	private void setForeground(boolean foreground) {
		if (foreground == mForeground)
			return;
		mForeground = foreground;
		if (foreground)
			PVRShell.EnterForeground();
		else
			PVRShell.EnterBackground();
	}

	public void setStatusBarVisibility(int visibility) {
		setSystemUiVisibility(visibility);
	}
}
