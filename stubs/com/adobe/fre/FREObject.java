// Stand-in of the Adobe AIR runtime's FREObject, for building and testing without AIR: it holds
// the Java value in place of an ActionScript one.
package com.adobe.fre;

public class FREObject {

	private final Object m_value;

	private FREObject(Object value) {
		m_value = value;
	}

	/**
	 * This never throws here, while AIR throws FREWrongThreadException when it is called off the
	 * thread that called the function.
	 */
	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() {
		return (String) m_value;
	}

	public boolean getAsBool() {
		return (Boolean) m_value;
	}

	@Override
	public String toString() {
		return String.valueOf(m_value);
	}
}
