/*
 * Holds a shared output folder path in a DCIM subfolder of external storage and a default video
 * size of 720; both are static and mutable.
 */
package com.bramerel.animation.video.editor.effects.util;

import android.os.Environment;

import java.io.File;

public final	class StorageConfig {

	public static String outputDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/PhotoAnimatedEffect").getAbsolutePath();
	public static int defaultVideoSize = 720;

}
