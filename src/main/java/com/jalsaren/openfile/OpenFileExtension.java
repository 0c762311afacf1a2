package com.jalsaren.openfile;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/** The initializer that src/main/ane/openfile/extension.xml names; AIR calls it to make the context. */
public class OpenFileExtension implements FREExtension {

	@Override
	public void initialize() {

	}

	@Override
	public FREContext createContext(String contextType) {
		// contextType is ignored, so every context this extension makes is an OpenFileContext.
		return new OpenFileContext();
	}

	@Override
	public void dispose() {

	}

}
