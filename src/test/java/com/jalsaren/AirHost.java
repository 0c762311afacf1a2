package com.jalsaren;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.w3c.dom.Element;

/**
 * The AIR host's part, for the tests and ExtensionExample: it creates the initializer that the
 * extension's descriptor names, takes a context from it, hands it a Robolectric activity, and keeps
 * its status events as "code level".
 */
public class AirHost implements FREContext.StatusListener {

	public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final FREContext context;

	public AirHost(String extensionId) throws Exception {
		// The class is built from the descriptor's initializer name, so a wrong name in
		// extension.xml fails here.
		FREExtension extension = (FREExtension) Class.forName(initializer(extensionId)).getDeclaredConstructor().newInstance();
		extension.initialize();
		// contextType is passed empty. The shown extensions ignore it.
		context = extension.createContext("");
		context.attach(activity, this);
	}

	/** Calls the context's function by name; a null argument is passed as null. */
	public FREObject call(String function, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Arguments keep their positions, and a null stays null rather than becoming an
			// object.
			objects[i] = args[i] == null ? null : FREObject.newObject(args[i]);
		}
		return context.getFunctions().get(function).call(context, objects);
	}

	@Override
	public void onStatus(String code, String level) {
		// Kept as one string such as "FILE_READY loader", so tests can compare it whole.
		events.add(code + " " + level);
	}

	private static String initializer(String extensionId) throws Exception {
		// The path is relative to the working directory, so tests must run from the project root.
		// A folder without extension.xml makes parse throw.
		for (File dir : new File("src/main/ane").listFiles()) {
			Element extension = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(dir, "extension.xml")).getDocumentElement();
			if (extensionId.equals(text(extension, "id"))) {
				return text(extension, "initializer");
			}
		}
		throw new IllegalArgumentException("No extension.xml has the id " + extensionId);
	}

	private static String text(Element element, String tag) {
		// Takes the first element with this tag anywhere under the root. A missing tag throws a
		// NullPointerException.
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
