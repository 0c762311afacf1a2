// Stand-in of the Adobe AIR runtime's FREExtension, for building and testing without AIR.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
