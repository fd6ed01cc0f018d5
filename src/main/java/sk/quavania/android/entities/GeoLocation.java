/*
 * Holds a longitude and latitude pair set at construction, plus a country code that stays null
 * until setCountryCode is called.
 */
package sk.quavania.android.entities;

public class GeoLocation {
	public GeoLocation(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}
	String countryCode;
	double lon;
	double lat;
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public double getLatitude() {
		return  lat;
	}
	
	public double getLongitude() {
		return  lon;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	@Override
	public String toString() {
		// Longitude comes first: lon 17.1 and lat 48.1 give 17.1;48.1.
		return String.valueOf(lon) + ";" + String.valueOf(lat);
	}
}
