// Stand-in of the Adobe AIR runtime's FREWrongThreadException, for building and testing without AIR.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
