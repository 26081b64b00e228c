/*
 * Carries one appstats row: seconds of use and the day of month it was last written, as
 * PlayLockDbHelper reads them back.
 */
package app.playlock2;

public class AppStats {

	private int id;
	private String packageName;
	private int lastUpdated;
	private int secondsUsed;

	public AppStats(int id, String packageName, int secondsUsed, int lastUpdated) {
		this.id = id;
		this.packageName = packageName;
		this.secondsUsed = secondsUsed;
		this.lastUpdated = lastUpdated;
	}

	public int getLastUpdated() {
		return lastUpdated;
	}

	public int getSecondsUsed() {
		return secondsUsed;
	}
	
	

}
