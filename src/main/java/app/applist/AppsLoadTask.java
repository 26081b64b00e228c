/*
 * Builds AppEntry objects for installed apps on a background thread and hands them to an
 * AppListBaseActivity. doInBackground reads every installed ApplicationInfo, joins it with the
 * lock states stored in PlayLockDbHelper and keeps only entries that have a launch intent.
 * onPostExecute then passes that list to showApps on the UI thread.
 */
package app.applist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.playlock2.AppLockStatus;
import app.playlock2.PlayLockDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppsLoadTask extends AsyncTask<Void, Void, List<AppEntry>> {
	
	
	private AppListBaseActivity activity;
	private  List apps;
	private PackageManager packageManager;
	
	public AppsLoadTask(AppListBaseActivity activity, List apps, PackageManager packageManager){
		this.activity = activity;
		this.apps = apps;
		this.packageManager = packageManager;
	}
	
	// Keeps only apps that can be launched, excluding this app itself
	private List<AppEntry> filterLaunchable(List<AppEntry> apps)
	{
		ArrayList<AppEntry> filteredList = new ArrayList<>();
		for (AppEntry appEntry: apps)
		{
			try {
				Intent launchActivityIntent = packageManager.getLaunchIntentForPackage(appEntry.getPackageName());
				// trim ignores surrounding spaces in the package name when this app's own package
				// is excluded.
				if (launchActivityIntent != null && !appEntry.getPackageName().trim().equals("com.garlatix.playlock"))
				{
					filteredList.add(appEntry);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return filteredList;
	}
	
	protected List<AppEntry> loadApps(Void... voids) {
		List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		List<AppEntry> myApps = new ArrayList<AppEntry>(installedApps.size());
	    PlayLockDbHelper lockManager = PlayLockDbHelper.getInstance2(activity);
	    // States are loaded once for all apps; an app without a stored row gets locked and delayed
	    // both false.
	    HashMap<String, AppLockStatus> states = lockManager.loadAllApps();

	    for (ApplicationInfo appInfo : installedApps) {
	    	AppLockStatus state = states.get(appInfo.packageName);
	        AppEntry  newEntry = new AppEntry(appInfo.packageName, appInfo.loadLabel(packageManager).toString(), state != null && state.isLocked(), state != null && state.isDelayedLocked(), appInfo, packageManager, activity);
	        myApps.add(newEntry);
	    }   

	    // The filtered list also replaces the apps field that was passed in at construction.
	    apps = filterLaunchable(myApps);
	    return apps;
	}
	
	protected void deliverApps(List<AppEntry> apps) {
		// AsyncTask's own onPostExecute is called before showApps runs on the UI thread.
		super.onPostExecute(apps);
		activity.showApps(apps);
	}

	@Override
	protected List<AppEntry> doInBackground(Void... voids) {
		return loadApps(voids);
	}

	@Override
	protected void onPostExecute(List<AppEntry> apps) {
		deliverApps(apps);
	}
}
