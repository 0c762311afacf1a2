package com.jalsaren;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.adobe.fre.FREObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One call of an extension's function, with the AIR host's part done under Robolectric; in the app
 * the ActionScript side is the caller. The README gives the commands, e.g.
 * mvn -q test -Dtest=ExtensionExample -Dextension=com.jalsaren.deviceid -Dfunction=getAppList -Darg1=android
 * -Darg1, -Darg2, ... are the arguments, an empty one stands for null; -DandroidId sets the device's ANDROID_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionExample {

	@Test
	public void call() throws Exception {
		AirHost host = new AirHost(System.getProperty("extension"));
		// Set after the host is made but before any call, so the functions read this id.
		if (System.getProperty("androidId") != null) {
			Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("androidId"));
		}
		List<String> args = new ArrayList<String>();
		// Arguments are read from arg1 up to the first one not set, so -Darg3 without -Darg2 is
		// dropped.
		for (int i = 1; System.getProperty("arg" + i) != null; i++) {
			String arg = System.getProperty("arg" + i);
			// A system property cannot hold null, so an empty value stands for it.
			args.add(arg.isEmpty() ? null : arg);
		}
		String function = System.getProperty("function");

		FREObject answer = host.call(function, args.toArray(new String[0]));
		System.out.println(function + " answered: " + answer);
		// openFile answers false while it starts the copy. It answers true once the copy exists
		// and it has opened it.
		if ("openFile".equals(function) && !answer.getAsBool()) {
			// As the ActionScript caller does: wait for the copy's status event, then call again.
			System.out.println("status event: " + host.events.poll(30, TimeUnit.SECONDS));
			answer = host.call(function, args.toArray(new String[0]));
			System.out.println(function + " answered: " + answer);
		}
		// poll() does not wait, so events that arrive after this loop are not printed.
		for (String event; (event = host.events.poll()) != null; ) {
			System.out.println("status event: " + event);
		}
		for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
			System.out.println("started activity: " + started.getAction() + " " + started.toUri(0));
			// Only file: URIs are read back, and the whole file is decoded as UTF-8.
			if ("file".equals(started.getScheme())) {
				System.out.println("its file holds: " + new String(Files.readAllBytes(Paths.get(started.getData().getPath())), UTF_8));
			}
		}
	}
}
