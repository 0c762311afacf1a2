/*
 * Checks that GetVersionCode.main prints exactly the expected version, captured from standard
 * output and trimmed.
 */
package air.com.secretbuilders.puppyRunLite;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			// Restored even when main throws, so later tests print to the real stream again.
			System.setOut(out);
		}
		assertEquals("1.4.2", printed.toString().trim());
	}
}
