package com.jalsaren.deviceid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/** The initializer that src/main/ane/deviceid/extension.xml names; AIR calls it to make the context. */
public class DeviceIdExtension implements FREExtension
{

	@Override
	public void initialize()
	{

	}

	@Override
	public FREContext createContext(String contextType)
	{
		// contextType is ignored, so every context this extension makes is a DeviceIdContext.
		return new DeviceIdContext();
	}

	@Override
	public void dispose()
	{

	}

}
