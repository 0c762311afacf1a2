/*
 * Copies a file stored in the app's assets, whole or split into name-sorted parts, into the app's
 * private files directory and then opens it with an external activity. openFile answers false
 * while a copy must start or is running, and true once it has sent the open intent, so callers
 * retry until true. One static CopyFilesTask reference, shared by all calls and contexts, together
 * with the destination file's existence and size, decides which branch runs. getDeviceId answers
 * the ANDROID_ID setting.
 */
package com.jalsaren.openfile;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OpenFileContext extends FREContext {

	/**
	 * Only the latest background copy is tracked; each startTask replaces this reference.
	 */
	private static CopyFilesTask m_copyTask;

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("openFile", new OpenFileFunction());
		functionMap.put("getDeviceId", new GetDeviceIdFunction());

		return functionMap;
	}

	public static class OpenFileFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject object;
			try{
				OpenFileContext ofc = (OpenFileContext) context;
				Activity activity = ofc.getActivity();

				// Argument layout: 0 intent action, 1 category, 2 asset path, 3 MIME type used
				// only when opening, 4 loader path or null.
				String intentAction = args[0].getAsString();
				String intentCategory = args[1].getAsString();
				String fileName = args[2].getAsString();
				String loaderPath;
				// Entry 4 may be null, but the array still needs five entries or the catch answers
				// false.
				if(args[4] == null) {
					loaderPath = null;
				} else {
					loaderPath = args[4].getAsString();
				}

				Intent intent = new Intent(intentAction); 

				intent.addCategory(intentCategory);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Keeps the last path segment, e.g. "docs/manual.pdf" becomes "manual.pdf".
				fileName = fileName.contains(File.separator) ? fileName.substring(fileName.lastIndexOf(File.separator)+1) : fileName;
				File destFile = new File(activity.getFilesDir(),fileName);

				Log.d("OpenFileContext", "test file: " + destFile.exists() + " path: " + destFile.getAbsolutePath() + " size: " + destFile.length());


				// No task and a missing or empty file starts a copy; a running task means wait; a
				// finished task with no usable file retries; anything else, including an existing
				// non-empty file with no task, opens it.
				if(m_copyTask == null && (!destFile.exists() || destFile.length() == 0L)) {	// First try. needs to be copied

					// The full path from args[2] is passed so the asset folder can be derived from
					// it.
					startTask(activity, fileName, args[2].getAsString(), destFile, loaderPath, context);

					object = FREObject.newObject(false);
				}
				else if(m_copyTask != null && m_copyTask.isWorking()) {	//copy in progress

					object = FREObject.newObject(false);
				} else if(m_copyTask != null && !m_copyTask.isWorking() && (!destFile.exists() || destFile.length() == 0L)) {	// copying went wrong. so try again
					startTask(activity, fileName, args[2].getAsString(), destFile, loaderPath, context);

					object = FREObject.newObject(false);

				} else {									// copied before. only needs to be opened

					Log.d("OpenFileContext", "new file: " + destFile.exists() + " path: " + destFile.getAbsolutePath() + " size: " + destFile.length());
					Uri data = Uri.fromFile(destFile);

					String intentType = args[3].getAsString();

					intent.setDataAndType(data, intentType);

					activity.startActivity(intent);

					object = FREObject.newObject(true);
				}
			} catch (Exception e) {
				Log.e("OpenFileContext", "call", e);
				try {
					// Errors answer false, the same value used while a copy is pending.
					object = FREObject.newObject(false);
				} catch (FREWrongThreadException e1) {
					Log.e("OpenFileContext", "call", e);
					object = null;
				}
			}
			return object;
		}

		/**
		 * Opens the output "<fileName>_temp" before gathering parts; if gathering fails, the
		 * stream is closed and the error rethrown, so no task starts. On success, the stream and
		 * parts go to the task and are not closed here.
		 */
		private void startTask(Activity activity, String fileName, String filePath, File destFile, String loaderPath, FREContext context) throws IOException {
			FileOutputStream fos = activity.openFileOutput(fileName + "_temp", Context.MODE_WORLD_READABLE);

			InputStream[] parts;
			try {
				parts = getStoredParts(activity.getResources().getAssets(), getFileDir(filePath), fileName);
			} catch (IOException | RuntimeException e) {
				fos.close();
				throw e;
			}

			FileOptions fo = new FileOptions(destFile, fos, loaderPath, parts);

			m_copyTask = new CopyFilesTask(context,fo);
			m_copyTask.start();
		}

		private InputStream[] getStoredParts(AssetManager am, String assetDir, String partName) throws IOException {
			// Sorting is lexicographic, e.g. a.pdf, a.pdf.1, a.pdf.10, a.pdf.2.
			String files[] = am.list(assetDir);
			ArrayList<InputStream> al = new ArrayList<InputStream>();

			Arrays.sort(files);

			for (int i = 0; i < files.length; i++) {
				String f = files[i];
				if (f.startsWith(partName)) {
					try {
						al.add(am.open(assetDir + File.separator + f));
					} catch (IOException e) {
						for (InputStream part : al) {
							// Closes the parts already opened before rethrowing.
							part.close();
						}
						throw e;
					}
				}
				// An exact name match stops the scan; it sorts before longer names with that
				// prefix, so [a.pdf, a.pdf.1] yields only a.pdf.
				if (f.equals(partName)) {
					break;
				}
			}

			if (al.size() == 0) {
				// startTask catches this RuntimeException to close its output stream.
				throw new RuntimeException("Missing files: " + assetDir + File.separator + partName);
			}

			return al.toArray(new InputStream[0]);
		}

		private String getFileDir(String fileName) {
			// Parent folder of the path, e.g. "docs/manual.pdf" gives "docs"; a bare name gives
			// "/".
			return fileName.contains(File.separator) ? fileName.substring(0, fileName.lastIndexOf(File.separator)) : "/";
		}

	}

	public static class GetDeviceIdFunction implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			Activity act = context.getActivity();
			ContentResolver resolver = act.getContentResolver();
			String android_id = Secure.getString(resolver, Secure.ANDROID_ID);

			FREObject object = null;
			try {
				object = FREObject.newObject(android_id);
			} catch (FREWrongThreadException e) {
				Log.e("OpenFileContext", "device id error", e);
			}
			return object;
		}

	}

}
