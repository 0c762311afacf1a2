// Stand-in of the Adobe AIR runtime's FREFunction, for building and testing without AIR.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
