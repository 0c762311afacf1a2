/*
 * Runs the open-file extension's context through AirHost: a first openFile answers false while a
 * background copy joins the file's parts, then FILE_READY arrives with the caller's level, and a
 * second call answers true and starts a view intent on the copy. Failing calls must leave no copy,
 * open temp file or event.
 */
package com.jalsaren.openfile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jalsaren.AirHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenFileContextTest {

	private static final String VIEW = Intent.ACTION_VIEW;
	private static final String DEFAULT = Intent.CATEGORY_DEFAULT;

	private AirHost host;

	@Before
	public void start() throws Exception {
		host = new AirHost("com.jalsaren.openfile");
	}

	@Test
	public void openFileCopiesTheJoinedPartsThenOpensThem() throws Exception {
		assertFalse(host.call("openFile", VIEW, DEFAULT, "docs/book.txt", "text/plain", "loader").getAsBool());
		// The copy runs on its own thread, so the test blocks up to ten seconds for its one status
		// event, code then level.
		assertEquals("FILE_READY loader", host.events.poll(10, SECONDS));

		assertTrue(host.call("openFile", VIEW, DEFAULT, "docs/book.txt", "text/plain", "loader").getAsBool());
		// The copy is named after the last path segment and sits in the activity's files
		// directory.
		File copy = new File(host.activity.getFilesDir(), "book.txt");
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(VIEW, started.getAction());
		assertEquals(Uri.fromFile(copy), started.getData());
		assertEquals("text/plain", started.getType());
		// The text shows that the parts were joined, in order, into one file.
		assertEquals("The first part of the book, and the second.\n", new String(Files.readAllBytes(copy.toPath()), UTF_8));
	}

	@Test
	public void getDeviceIdAnswersTheAndroidId() throws Exception {
		Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4", host.call("getDeviceId").getAsString());
	}

	@Test
	public void openFileAnswersFalseWithoutCopyingWhenItCannot() throws Exception {
		assertFalse(host.call("openFile", VIEW, DEFAULT, "docs/missing.txt", "text/plain", null).getAsBool());
		assertFalse(new File(host.activity.getFilesDir(), "missing.txt").exists());
		// Checks that the temp file's stream was closed, not just that no finished copy exists.
		assertFalse(isOpen(new File(host.activity.getFilesDir(), "missing.txt_temp")));

		// Fewer than five arguments.
		assertFalse(host.call("openFile", VIEW, DEFAULT, "docs/book.txt", "text/plain").getAsBool());
		assertFalse(new File(host.activity.getFilesDir(), "book.txt").exists());
		// No call in this test reached a copy, so not even FILE_COPY_FAILED was sent.
		assertTrue(host.events.isEmpty());
	}

	/** Whether this process still holds the file open, from the links in /proc/self/fd. */
	private static boolean isOpen(File file) throws IOException {
		// Canonical form is needed because the fd links point at resolved absolute paths.
		Path path = file.getCanonicalFile().toPath();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (path.equals(Files.readSymbolicLink(fd))) {
						return true;
					}
				} catch (NoSuchFileException e) {
					// Closed since the listing, by another thread.
				}
			}
		}
		return false;
	}
}
