/*
 * Static helpers and shared state used across screens. String fields hold file-type markers and
 * working paths, and methods cover numeric name sorting, storage permission checks, store and
 * share intents, dialogs, asset copying and file URIs. Asset copying is recursive: copyAssetFolder
 * walks the asset tree and hands each leaf to copyAssetFile.
 */
package com.bramerel.animation.video.editor.effects.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.util.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public final	class CommonUtils {

	/**
	 * These markers start empty and nothing in this class assigns them; being public and static,
	 * they are shared by every caller.
	 */
	public static String png = "";
	public static String gif = "";
	public static String isgif = "";
	public static String isImage = "";
	public static String isFile = "";
	public static String isSVG = "";
	public static String svg = "";

	/**
	 * Working paths under the app's files dir, set by PickEditOptionTask when it opens. Every
	 * screen reads these names.
	 */
	public static String alteredImagePath;
	public static String sequelPath;
	public static String operationPath;
	public static String operationZipPath;
	public static String melodyPath;
	public static String videoAssetPath;
	public static String fileSuffix;

	/**
	 * Sorts by the integer between the separator and the first dot. With "img_", "img_10.png"
	 * sorts after "img_2.png". separator is a regex. A name without it throws
	 * ArrayIndexOutOfBoundsException; a non-numeric part throws NumberFormatException.
	 */
	public static void sortByNumber(String[] names, final String separator) {
		Arrays.sort(names, new Comparator<String>() {
			public int compare(String first, String second) {
				return Integer.valueOf(Integer.parseInt(first.split(separator)[1].split("\\.")[0])).compareTo(Integer.valueOf(Integer.parseInt(second.split(separator)[1].split("\\.")[0])));
			}
		});
	}

	/**
	 * Returns true only when both read and write storage permissions are granted. Otherwise it
	 * starts a request for both and returns false, and the outcome arrives later in the activity's
	 * permission-result callback with requestCode.
	 */
	public static boolean checkStoragePermission(Activity activity, int requestCode) {
		if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
			return false;
		}
		return true;
	}

	public static void openInPlayStore(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store page off the back stack once the user leaves it; NEW_DOCUMENT
		// together with MULTIPLE_TASK opens it as a separate task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app handles market: links, it falls back to the web store page over http.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}

	/**
	 * Returns a dialog that cannot be canceled, spans the full width and has a transparent
	 * background, with its progress text hidden; callers must dismiss it themselves.
	 */
	public static Dialog createProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		dialog.setContentView(content);
		TextView txtProgress = content.findViewById(R.id.tvProgress);
		txtProgress.setVisibility(View.GONE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		return dialog;
	}

	public static void shareApp(Activity activity) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)).putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_app_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName()), "Share app via"));
	}
	/**
	 * Creates the destination file first, which needs its parent directory to exist, then streams
	 * the asset in 1 KB chunks. FileOutputStream truncates any existing file. Failures are printed
	 * and logged rather than thrown.
	 */
	public static void copyAssetFile(Context context, String sourcePath, String destinationPath) {
		AssetManager am = context.getAssets() ;
		try {
			File file = new File(destinationPath);
			if(!file.exists()) file.createNewFile();
		} catch (IOException e){
			e.printStackTrace();
		}
		try (InputStream inputStream = am.open(sourcePath);
			 OutputStream output = new FileOutputStream(destinationPath)) {
			byte buffer[] = new byte[1024];
			int length ;
			while ((length=inputStream.read(buffer)) != -1){
				output.write(buffer,0,length);
			}
			output.flush();
		} catch (Exception e){
			e.printStackTrace();
			Logger.log("tag", e.getMessage());
		}
	}

	public static  void showErrorDialog(final Context context, String title, String desc) {

		// A null or empty title falls back to the no-internet title string.
		if(title == null || title.equals(""))  title = context.getString(R.string.no_internet_title) ;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(desc);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// context is cast to Activity, so callers must pass one; a finishing activity gets no
		// dialog, because showing one there would fail.
		if (!((Activity) context).isFinishing()) {
			alertDialogBuilder.show();
		}
	}

	/**
	 * An asset path with no children is treated as a file and copied into destinationPath under
	 * its last path segment. Otherwise each child recurses with the same destinationPath, which
	 * flattens the tree: 'a' holding 'b/c.png' ends up at destinationPath/c.png.
	 */
	public static void copyAssetFolder(Context context, String sourcePath, String destinationPath) {
		AssetManager assetManager = context.getAssets();
		File folder = new File(destinationPath);
		if (!folder.exists())
			folder.mkdirs();
		String[] files;
		try {
			files = assetManager.list(sourcePath);
			if(files.length == 0) {
				if(sourcePath.contains("/")) {
					String[] src = sourcePath.split("/");
					copyAssetFile(context, sourcePath, destinationPath + File.separator + src[src.length-1]);
				} else {
					copyAssetFile(context, sourcePath, destinationPath + File.separator + sourcePath);
				}
			} else {
				for (int i = 0; i < files.length; i++) copyAssetFolder(context, sourcePath + File.separator + files[i], destinationPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Above API 25 (N_MR1) this returns a FileProvider content URI under '<package>.provider'; on
	 * 25 and below it returns a plain file URI.
	 */
	public static Uri getFileUri(Context context, String path) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
		}
		return Uri.fromFile(new File(path));
	}
}
