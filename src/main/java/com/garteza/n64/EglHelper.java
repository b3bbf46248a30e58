/*
 * Sets up an EGL display, an OpenGL ES 2 context and a window surface for a SurfaceHolder, all in
 * the constructor, with an exact RGB565 config that has at least 16-bit depth. Callers then bind
 * the context with makeCurrent, present frames with swapBuffers and unbind with releaseCurrent.
 * They call destroy last, after which the object cannot be used again.
 */
package com.garteza.n64;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper {
	// Not defined in EGL10
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Passed with EGL_RENDERABLE_TYPE so that only configs able to render OpenGL ES 2 are matched.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private EGL10 egl = (EGL10) EGLContext.getEGL();

	private EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

	private EGLContext context;

	private EGLSurface surface;

	public EglHelper(SurfaceHolder holder) {
		int[] result = new int[2];

		// The array receives the major and minor EGL version; initialisation must come before
		// config, context and surface creation.
		egl.eglInitialize(display, result);

		EGLConfig egl_config = chooseConfig(egl, display);

		// Key/value attribute pairs ending in EGL_NONE, asking for a client version 2 context.
		int[] contextAttrs = new int[] { EGL_CONTEXT_CLIENT_VERSION,
				2, EGL10.EGL_NONE };

		context = egl.eglCreateContext(display, egl_config,
				EGL10.EGL_NO_CONTEXT, contextAttrs);

		surface = egl.eglCreateWindowSurface(display, egl_config, holder, null);
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attr, int defaultValue) {
		int[] value = new int[1];
		return egl.eglGetConfigAttrib(display, config, attr, value) ? value[0]
				: defaultValue;
	}

	/**
	 * Queries twice: the first call, with a null array, only reports the match count, which sizes
	 * the array that the second call fills.
	 */
	private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attrs = new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE,
				6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };

		int[] value = new int[1];
		egl.eglChooseConfig(display, attrs, null, 0, value);

		int numConfigs = value[0];

		if (numConfigs <= 0)
			throw new IllegalArgumentException("No configs match configSpec");

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, attrs, configs, numConfigs, value);

		return pickConfig(egl, display, configs);
	}

	/**
	 * eglChooseConfig may also return configs with larger channels, such as 8-bit colour. This
	 * keeps the first config that is exactly 5/6/5 with no alpha and a depth of at least 16, or
	 * returns null.
	 */
	private EGLConfig pickConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		for (EGLConfig c : configs) {
			int d = getConfigAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, c, EGL10.EGL_STENCIL_SIZE, 0);

			if ((d < 16) || (s < 0))
				continue;

			int r = getConfigAttrib(egl, display, c, EGL10.EGL_RED_SIZE, 0);
			int g = getConfigAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
			int b = getConfigAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE, 0);
			int a = getConfigAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);

			if ((r == 5) && (g == 6) && (b == 5) && (a == 0))
				return c;
		}

		return null;
	}

	/**
	 * The surface and context are destroyed before the display is terminated; the fields are then
	 * nulled, so any later method call throws NullPointerException.
	 */
	public void destroy() {
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);

		surface = null;
		context = null;
		display = null;
		egl = null;
	}

	public void makeCurrent() {
		egl.eglMakeCurrent(display, surface, surface, context);
	}

	public void releaseCurrent() {
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	}

	public void swapBuffers() {
		egl.eglSwapBuffers(display, surface);
	}
}
