/*
 * Holds one installed app's package name, label, lock flags and ApplicationInfo for the app list,
 * and loads its icon lazily through the PackageManager. The locked and delayed flags are set at
 * construction, and only the locked flag can be changed later through setLocked. getIcon caches
 * the drawable and returns the platform default app icon whenever the APK at sourceDir does not
 * exist.
 */
package app.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;

public class AppEntry {
	private String       packageName;
	private String       label;
	private Drawable     icon;
	private boolean      locked;
	private boolean      delayed;
	private final ApplicationInfo appInfo;
	private final File            apkFile;
	private final PackageManager  packageManager;
	private boolean iconLoaded;
	
	private Context context;

	public AppEntry(String packageName, String label, boolean locked, boolean delayed, ApplicationInfo info, PackageManager packageManager, Context context){
		this.packageName = packageName;
		this.label = label;
		this.locked = locked;
		this.delayed = delayed;
		appInfo = info;
		this.packageManager = packageManager;
		// The APK path comes from sourceDir; getIcon checks whether this file exists until
		// iconLoaded becomes true.
		this.apkFile = new File(info.sourceDir);
		this.context = context;
	}

	public String getLabel() {
		return label;
	}
	
	public ApplicationInfo getAppInfo(){
		return appInfo;
	}

	// Falls back to the system default app icon when the APK file is missing
	public Drawable getIcon() {
		// The first successful load caches the icon but leaves iconLoaded false, so the next call
		// loads it again and sets iconLoaded. After that, calls return the cache without touching
		// the file. A missing APK on either path yields the default icon, which is not cached.
		if (icon == null) {
			if (apkFile.exists()) {
				icon = appInfo.loadIcon(packageManager);
				return icon;
			}
			iconLoaded = false;
		} else {
			if (iconLoaded) {
				return icon;
			}
			if (apkFile.exists()) {
				iconLoaded = true;
				icon = appInfo.loadIcon(packageManager);
				return icon;
			}
		}
		
		return ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.sym_def_app_icon, null);
	}
	
	public boolean isLocked(){
		return locked;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public boolean isDelayed(){
		return delayed;
	}
	
	public void setLocked(boolean locked){
		this.locked = locked;
	}
}
