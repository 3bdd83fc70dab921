// Stand-in for the Baidu location SDK's fix (no real SDK): a place taken from a setting.
package com.baidu.location;

public class BDLocation {
	/** A real place, used when no setting is given. */
	private static final String DEFAULT = "39.9288,116.4163,北京市,北京市,东城区";

	private final double lat, lng;
	private final String province, city, district;

	private BDLocation(String setting) {
		String[] p = setting.split(",", 5);
		if (p.length < 5) {
			throw new IllegalArgumentException("diankan.location: lat,lng,province,city,district: " + setting);
		}
		lat = Double.parseDouble(p[0].trim());
		lng = Double.parseDouble(p[1].trim());
		province = p[2].trim();
		city = p[3].trim();
		district = p[4].trim();
	}

	/** The place named by system property "diankan.location", else env DIANKAN_LOCATION, else DEFAULT. */
	public static BDLocation fromSetting() {
		String s = System.getProperty("diankan.location", System.getenv("DIANKAN_LOCATION"));
		return new BDLocation(s == null || s.trim().isEmpty() ? DEFAULT : s);
	}

	public double getLatitude() { return lat; }
	public double getLongitude() { return lng; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	/** Accuracy in metres. */
	public float getRadius() { return 30f; }
}
