/*
 * Ties the emulator's GL output to the surface's lifecycle. It creates an EglHelper and installs
 * the GL callback when the surface appears, passes on size changes, and tears both down when the
 * surface is destroyed.
 */
package com.garteza.n64;

import android.view.SurfaceHolder;

/**
 * Manages the display surface for the emulator.
 */
class SurfaceCallback implements SurfaceHolder.Callback
{
	final EmulatorActivity activity;

	SurfaceCallback(EmulatorActivity activity)
	{
		this.activity = activity;
	} // SurfaceCallback

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		activity.emulator.resizeGL(width, height);
	} // surfaceChanged

	public void surfaceCreated(SurfaceHolder holder)
	{
		activity.renderer = new EglHelper(holder);
		activity.emulator.setGLCallback(new EmulatorActivity.GLCallback(activity));
	} // surfaceCreated

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		activity.emulator.setGLCallback(null);
		activity.renderer.destroy();
		activity.renderer = null;
	} // surfaceDestroyed
} // SurfaceCallback
