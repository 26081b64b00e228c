/*
 * Holds one app's package name with locked and delayed-locked flags, converting between booleans
 * and the 1/0 ints that PlayLockDbHelper stores.
 */
package app.playlock2;

public class AppLockStatus {
	private int id;
	private String packageName;
	private boolean locked;
	private boolean delayedLocked;

	/**
	 * Leaves id at 0; only the database-row constructor sets it.
	 */
	public AppLockStatus(String packageName, boolean locked,
			boolean delayedLocked) {
		super();
		this.packageName = packageName;
		this.locked = locked;
		this.delayedLocked = delayedLocked;
	}

	public AppLockStatus(int id, String packageName, int locked,
			int delayedLocked) {
		super();
		this.id = id;
		this.packageName = packageName;
		// Any positive value counts as set, so 2 gives true and 0 or -1 give false.
		this.locked = (locked > 0);
		this.delayedLocked = (delayedLocked > 0);
	}

	public boolean isDelayedLocked() {
		return delayedLocked;
	}

	public int getDelayedLockedFlag() {
		return delayedLocked ? 1 : 0;
	}

	public boolean isLocked() {
		return locked;
	}

	public int getLockedFlag() {
		return locked ? 1 : 0;
	}

	public String getPackageName() {
		return packageName;
	}

}
