/*
 * Plain holder for one point of riding data; every field is a public int starting at zero, with no
 * checks.
 */
package galvalio.app.android.Bluetooth;

/**
 * 單車行駛資料點 class
 *
 */
public class MainPageData {
	public int speed = 0;
	public int avgSpeed = 0;
	public int tripDist = 0;
	public int odo = 0;
	public int candance = 0;
	public int tripTime = 0;
	public int calorie = 0;
	public int batteryCapacity = 0;
	public int remainDistance = 0;
	public int assistLevel = 0;
	public int light = 0;

}
