/*
 * Calls each device-id function by name through AirHost under Robolectric, after setting the fake
 * device state it reads: secure settings, build fields, locale, installed packages or resolvable
 * intents. Answers are checked as FREObject values, and started activities by popping the shadow
 * activity's recorded intents.
 */
package com.jalsaren.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.jalsaren.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdContextTest {

	private static final String URL = "https://example.com/page";

	private AirHost host;

	@Before
	public void start() throws Exception {
		// Runs before each test, so every test starts with a new context, activity and event
		// queue.
		host = new AirHost("com.jalsaren.deviceid");
	}

	@Test
	public void getDeviceIdAnswersTheAndroidId() throws Exception {
		Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4", host.call("getDeviceId").getAsString());
	}

	@Test
	public void getDeviceModelJoinsManufacturerAndModel() throws Exception {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("X1");
		// The answer is manufacturer, one space, then model, so Acme and X1 give Acme X1.
		assertEquals("Acme X1", host.call("getDeviceModel").getAsString());
	}

	/**
	 * The qualifier sets the locale to French in France; the answer is its region part, FR, not
	 * the language fr.
	 */
	@Test
	@Config(qualifiers = "fr-rFR")
	public void getCountryAnswersTheRegionOfTheLocale() throws Exception {
		assertEquals("FR", host.call("getCountry").getAsString());
	}

	@Test
	public void goToNookStoreStartsTheShopWithTheEan() throws Exception {
		assertTrue(host.call("goToNookStore", "9781234567897").getAsBool());
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", started.getAction());
		assertEquals("9781234567897", started.getStringExtra("product_details_ean"));
	}

	@Test
	public void getAppListAnswersOnlyThePackagesTheRegexFinds() throws Exception {
		for (String name : new String[] {"com.x.gamepack", "com.y.mail"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			shadowOf(host.activity.getPackageManager()).installPackage(info);
		}
		// Of com.x.gamepack and com.y.mail only the first contains game, so the answer is a
		// one-element JSON array.
		assertEquals("[\"com.x.gamepack\"]", host.call("getAppList", "game").getAsString());
		// A pattern that does not compile answers an empty array.
		assertEquals("[]", host.call("getAppList", "[game").getAsString());
	}

	@Test
	public void openHtmlChromeOpensTheUrlInChrome() throws Exception {
		// openHtmlChrome answers null rather than a boolean, so only the started intent shows what
		// it did.
		assertNull(host.call("openHtmlChrome", URL));
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("com.android.chrome/com.android.chrome.Main", started.getComponent().flattenToString());
		assertEquals(Uri.parse(URL), started.getData());
	}

	@Test
	public void openHtmlChromeFallsBackToTheBrowserWithoutChrome() throws Exception {
		// With activity checks on, starting an intent that nothing resolves throws, so only the
		// implicit VIEW intent registered below can start.
		shadowOf(host.activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.browser";
		browser.activityInfo.name = "com.browser.Main";
		shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), browser);

		host.call("openHtmlChrome", URL);
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		// The fallback is the implicit view intent for the same URL, which the registered browser
		// resolves.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(URL), started.getData());
	}
}
