// Stand-in for the Baidu location SDK's options (no real SDK): the stand-in client has one
// fix from a setting, so these change nothing.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {}
	public void setCoorType(String type) {}
	public void setScanSpan(int millis) {}
	public void setAddrType(String type) {}
	public void setIsNeedAddress(boolean need) {}
}
