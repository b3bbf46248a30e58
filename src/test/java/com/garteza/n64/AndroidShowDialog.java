package com.garteza.n64;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Robolectric's showDialog prepares a dialog before creating it; this runs Android's own, which
 * creates it first. Named in robolectric.properties.
 */
@Implements(Activity.class)
public class AndroidShowDialog extends ShadowActivity {
	@RealObject Activity real;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return Reflector.reflector(Real.class, real).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface Real {
		@Direct boolean showDialog(int id, Bundle args);
	}
}
