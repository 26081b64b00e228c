/*
 * Base activity whose subclasses receive the loaded app list through showApps, which AppsLoadTask
 * calls on the UI thread.
 */
package app.applist;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public abstract class AppListBaseActivity extends AppCompatActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public abstract void showApps(List apps);
	
	
}
