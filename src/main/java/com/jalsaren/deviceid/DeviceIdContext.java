/*
 * Exposes device queries and app-launch actions to the calling native-extension runtime, with
 * getFunctions mapping each string name to a stateless FREFunction. Each function reads its
 * arguments from the FREObject array, works through the context's Activity and wraps its answer in
 * a new FREObject. getAppList filters installed package names by a regex and returns them as JSON
 * array text. Caught failures are logged under one shared tag; getAppList then answers "[]",
 * goToNookStore answers false, and the others answer null.
 */
package com.jalsaren.deviceid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.provider.Settings.Secure;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class DeviceIdContext extends FREContext
{

	/**
	 * Log tag shared by every function in this class.
	 */
	private static final String LOG_TYPE = "DeviceExt";

	@Override
	public void dispose()
	{

	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh map and fresh function objects are built on each call, and the keys are the
		// names the runtime invokes.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("getDeviceId", new GetDeviceIdFunction());
		functionMap.put("getDeviceModel", new GetDeviceModelFunction());
		functionMap.put("getCountry", new GetCountryFunction());
		functionMap.put("goToNookStore", new GoToNookStoreFunction());
		functionMap.put("getAppList", new GetAppListFunction());
		functionMap.put("openHtmlChrome", new OpenHtmlChromeFunction());

		return functionMap;
	}

	/**
	 * Builds the JSON array text of matching package names, e.g. regex "game" over packages
	 * a.game.x and b.tool gives ["a.game.x"]; a malformed regex makes compile throw
	 * PatternSyntaxException.
	 */
	public static String getAppList(String regex, Context context) {

		Pattern pattern = Pattern.compile(regex);
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		JSONArray arr = new JSONArray();
		boolean fits;
		for (ApplicationInfo app : packages) {
			fits = DeviceIdContext.checkPackage(app.packageName, pattern);

			if (fits) {
				arr.put(app.packageName);
			}
		}
		return arr.toString();
	}

	private static boolean checkPackage(String pckg, Pattern pattern) {
		Matcher matcher = pattern.matcher(pckg);
		// find() accepts a match anywhere in the name; anchor the regex with ^ and $ to require
		// the whole name.
		return matcher.find();
	}

	public static class GetAppListFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject object = null;
			try{
				Activity activity = context.getActivity();
				// args[0] holds the regex; a missing argument or a bad pattern lands in the catch
				// below.
				String regex = args[0].getAsString();
				String appList = DeviceIdContext.getAppList(regex, activity);

				object = FREObject.newObject(appList);
			} catch (Exception e) {
				Log.e(LOG_TYPE, "getAppList", e);
				try {
					// Falls back to an empty JSON array so the caller can still parse the result;
					// the answer is null only if even this fails.
					object = FREObject.newObject("[]");
				} catch (FREWrongThreadException e1) {
					Log.e(LOG_TYPE, "getAppList", e1);
				}
			}
			return object;
		}

	}

	public static class GoToNookStoreFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject object;
			try{
				// The cast requires this exact context type; any other type throws and the call
				// answers false.
				DeviceIdContext deviceIdContext = (DeviceIdContext) context;
				Activity activity = deviceIdContext.getActivity();
				String EAN = args[0].getAsString();
				Intent i = new Intent();
				// The intent is implicit and resolved only by this action string; with no matching
				// activity, startActivity throws ActivityNotFoundException, which is also answered
				// with false.
				i.setAction("com.bn.sdk.shop.details");
				i.putExtra("product_details_ean", EAN);
				activity.startActivity(i);

				object = FREObject.newObject(true);
			} catch (Exception e) {
				Log.e(LOG_TYPE, "nook store", e);
				try {
					object = FREObject.newObject(false);
				} catch (FREWrongThreadException e1) {
					Log.e(LOG_TYPE, "nook store", e);
					object = null;
				}
			}
			return object;
		}

	}

	public static class GetCountryFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject object = null;
			try
			{
				Activity activity = context.getActivity();
				Configuration configuration = activity.getResources().getConfiguration();
				Locale currentLocale = configuration.locale;

				// Region code of the configuration's primary locale; it is empty when that locale
				// names no region.
				String country = currentLocale.getCountry();

				Log.e(LOG_TYPE, "country: " + country);

				object = FREObject.newObject(country);

			}
			catch (FREWrongThreadException e)
			{
				Log.e(LOG_TYPE, "country error", e);
			}
			return object;
		}

	}

	public static class GetDeviceIdFunction implements FREFunction
	{

		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{

			Activity act = context.getActivity();
			ContentResolver resolver = act.getContentResolver();
			// ANDROID_ID is read outside the try, so failures here are not caught by this
			// function.
			String android_id = Secure.getString(resolver, Secure.ANDROID_ID);

			FREObject object = null;
			try
			{
				Log.e(LOG_TYPE, "device id " + android_id);

				object = FREObject.newObject(android_id);

			}
			catch (FREWrongThreadException e)
			{
				Log.e(LOG_TYPE, "device id error", e);
			}
			return object;
		}

	}

	public static class GetDeviceModelFunction implements FREFunction
	{

		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{

			FREObject object = null;
			try
			{
				Log.e(LOG_TYPE, "model: " + Build.MANUFACTURER + " " + Build.MODEL);

				object = FREObject.newObject(Build.MANUFACTURER + " " + Build.MODEL);

			}
			catch (FREWrongThreadException e)
			{
				Log.e(LOG_TYPE, "device model error", e);
			}
			return object;
		}

	}

	public static class OpenHtmlChromeFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// Never assigned, so this function answers null on every path.
			FREObject object = null;
			try {
				String urlString = args[0].getAsString();

				Uri uri = Uri.parse(urlString);

				Activity activity = context.getActivity();


				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_MAIN);
					// Targets one browser component explicitly, with the URL as the intent data.
					intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setData(uri);
					// Passes this app's package name as the browser application id extra.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
					activity.startActivity(intent);

					Log.d(LOG_TYPE, "start html in chrome!");
				} catch (ActivityNotFoundException ex) {
					// Chrome is probably not installed
					// Try with the default browser
					intent = new Intent(Intent.ACTION_VIEW, uri);
					// ACTION_VIEW lets the system pick any handler for the URI; if none exists,
					// the exception reaches the outer catch and is only logged.
					activity.startActivity(intent);

					Log.d(LOG_TYPE, "starting in chroome failed!");
				}
			} catch (Exception e) {
				Log.e(LOG_TYPE, "LaunchAppFunction", e);
			}

			return object;
		}

	}

}
