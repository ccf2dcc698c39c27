/*
 * Only static native entry points: the private constructor prevents instances, and every call
 * needs the native library already loaded, or the JVM throws UnsatisfiedLinkError.
 */
package com.lanvino.common.suainterface.jni;

/**
 * JNI binding of the native crash reporter (the app's "cpccrashreport" library, loaded by
 * Utils.loadCPLibraries): Breakpad minidumps, and test crashes for the developer codes.
 */
public final class NativeCrashHandler {

	private NativeCrashHandler() {
	}

	/** Installs the Breakpad handler, writing minidumps into the given directory. */
	public static native void setUpBreakpad(String dumpDirectory);

	/**
	 * Three separate test crash entry points, none taking arguments.
	 */
	public static native void testCrash1();

	public static native void testCrash2();

	public static native void testCrash3();
}
