package altezo.com.codewatch.objs;

import java.io.Serializable;

/**
 * Serializable holder that binds a data string to coordinates and a location name. Values are set
 * only in the constructor.
 */
public class ObjGeoInfo implements Serializable {
	
	private String data = null;
	private double _lat;
	/**
	 * Longitude, returned by getLong().
	 */
	private double _long;
	private String location;
	private boolean notification;

	
	/**
	 * Create an ObjGeoInfo holding data bound to a location.
	 * 
	 * @param pData
	 *            String name of the data
	 * @param pLat
	 *            Double lat of the location
	 * @param pLng
	 *            Double lng of the location
	 * @param pLocation
	 *            String name of the location
	 * @param pNotification
	 *            whether a notification is enabled
	 */	 
	public ObjGeoInfo(String pData, double pLat, double pLng, String pLocation, boolean pNotification){
		data = pData;
		_lat = pLat;
		_long = pLng;
		location = pLocation;
		notification = pNotification;
	}
	
	public String getData(){
		return data;
	}
	public double getLat(){
		return _lat;
	}
	public double getLong(){
		return _long;
	}
	public String getLocation(){
		return location;
	}
	public boolean getNotification(){
		return notification;
	}
}
