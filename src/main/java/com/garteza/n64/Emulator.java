/*
 * Java front end for the native emulator core. The static block loads the n64 library when the
 * class is first initialized, getInstance hands out a single lazily created instance, and the
 * control methods are implemented in native code. Native code reports rumble and GL events back
 * through the two callback interfaces once they have been registered.
 */
package com.garteza.n64;

import java.nio.ByteBuffer;

public class Emulator {

    public static interface RumbleCallback {
        void onStartVibrate(int controller);
        void onStopVibrate(int controller);
    }

    public static interface GLCallback {
        void onStartGL();
        void onStopGL();
        void onResizeGL(int height, int width);
        void onDrawGL();
    }

    static {
        System.loadLibrary("n64");
    }

    private static Emulator instance;

    private Emulator() { }

    /**
     * Created on the first call and reused on every later call.
     */
    public static Emulator getInstance() {
        if (instance == null) { instance = new Emulator(); }
        return instance;
    }

    /**
     * Keeps the low eight bits of n and moves them to bits 16-23; for -80, n & 0xFF is 176, which
     * gives 0xB00000, while 80 gives 0x500000.
     */
    public static int toShift16(int n) {
        return (n & 0xFF) << 16;
    }

    /**
     * Works like toShift16 but targets bits 24-31, so -80 gives 0xB0000000, a negative int.
     */
    public static int toShift24(int n) {
        return (n & 0xFF) << 24;
    }

    /**
     * Horizontal deflections sit in bits 16-23 and vertical ones in bits 24-31 as two's-complement
     * bytes, so the bits do not overlap and an up-right value is ANALOG_UP | ANALOG_RIGHT.
     */
    public static final int ANALOG_RIGHT = toShift16( 80);
    public static final int ANALOG_LEFT = toShift16(-80);
    public static final int ANALOG_UP = toShift24( 80);
    public static final int ANALOG_DOWN = toShift24(-80);

    public native boolean openRom(String filename);
    public native void closeRom();
    public native long getRomCrc();
    public native int getRomCountry();
    public native String getRomGoodName();
    public native void pause();
    public native void resume();
    public native void reset();
    public native void saveState(String filename);
    public native void loadState(String filename);
    public native void enableSound(boolean enabled);
    public native void setSoundVolume(int value);
    public native void setRumbleCallback(RumbleCallback callback);
    public native void enableRumble(int controller, boolean enabled);
    public native void setGLCallback(GLCallback callback);
    public native void setFrameSkipping(boolean enabled, int value);
    public native void setSpeed(int percentage);
    public native void setStretchVideo(boolean enabled);
    public native void enableExternalTextures(boolean enabled);
    public native void enableFog(boolean enabled);
    public native void setGSButton(boolean enabled);
    public native void setKeyStates(int joyState, int keysState);
    public native boolean startup(String configDir);
    public native void shutdown();
    public native void resizeGL(int w, int h);
    public native void readScreen(ByteBuffer data, int[] size);
    public native void addCheat(String name, long[] codes);
    public native void deleteCheat(String name);
    public native void clearGL();
    public native void enableController(int controller, boolean present);
}
