package com.pridelin.youbacompass.util;

/**
 * One row of city_table, with coordinates parsed from its text columns.
 */
public final class CityRecord {
	public String province;
	public String city;
	public String district;

	public double longitude;
	public double latitude;
}
