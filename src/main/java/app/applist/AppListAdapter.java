/*
 * Backs the installed-apps list, showing each AppEntry's label, package, icon and lock and
 * delayed-lock state, and lets taps toggle those states in the lock database. allApps holds the
 * full list and shownApps the subset picked by AppFilter; getCount, getItem and getView all read
 * shownApps. Row icons load on a background AsyncTask, while lock icons are drawn from the
 * lockStates map cached from PlayLockDbHelper. Each click handler reads the current row from the
 * database, writes the new state, redraws the affected icons and reloads lockStates. When the app
 * is not stopped and usage-stats permission is held, it also broadcasts a refresh action.
 */
package app.applist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.playlock.AppPackageUtils;
import app.playlock.PlayLockPrefs;
import app.playlock2.AppLockStatus;
import app.playlock2.PlayLockDbHelper;

import com.garlatix.playlock.InstalledAppsActivity;
import com.garlatix.playlock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppEntry> {
	private List<AppEntry>   allApps;
	private List<AppEntry>   shownApps;
	/**
	 * Maps package name to lock state, loaded in the constructor and reloaded after each click;
	 * getView reads it instead of querying the database for every row.
	 */
	private HashMap<String, AppLockStatus> lockStates;
	private PlayLockDbHelper lockManager;
	private AppFilter filter;
	private InstalledAppsActivity activity;

	/**
	 * Keeps the row's child views in the row's tag so a recycled row skips repeated findViewById
	 * lookups.
	 */
	private class ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView packageView;
		private ImageView lockIconView;
		private ImageView delayedIconView;

		public ViewHolder(View v){
			iconView = (ImageView) v.findViewById(R.id.icon);
			nameView = (TextView) v.findViewById(R.id.name);
			packageView = (TextView) v.findViewById(R.id.app_package);
			delayedIconView = (ImageView) v.findViewById(R.id.delayed_lock_icon);
			lockIconView = (ImageView) v.findViewById(R.id.lock_icon);
		}
	}
	
	/**
	 * Loads one entry's icon off the UI thread and sets it on the given ImageView in
	 * onPostExecute, using the placeholder when the result is null.
	 */
	private class IconLoadTask extends AsyncTask<Object, Object, Drawable>{
		
		private ImageView imageView;
		private AppEntry entry;
		private Drawable placeholder;
		
		public IconLoadTask(ImageView imageView, AppEntry entry, Drawable placeholder){
			this.imageView = imageView;
			this.entry = entry;
			this.placeholder = placeholder;
		}
		
		@Override
		protected Drawable doInBackground(Object... params) {
			// getIcon may check the APK file and decode the drawable, which is why it runs here
			// rather than in getView.
			return entry.getIcon();
		}

		protected void showIcon(Drawable icon)
		{
			if (icon != null) {
				imageView.setImageDrawable(icon);
			} else {
				imageView.setImageDrawable(placeholder);
			}
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			showIcon(drawable);
		}
		
		
	}

	private class AppFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			// A null or empty constraint restores allApps itself, so publishResults sees equal
			// sizes and shows the all-apps header.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<AppEntry> finalList = new ArrayList<AppEntry>();
				for (int i = 0; i < allApps.size(); i++) {
					// The match is a case-insensitive substring test on the label: constraint
					// "cam" becomes "CAM", which is found in "CAMERA" from the label "Camera".
					if (allApps.get(i).getLabel().toUpperCase().contains(constraint.toString().toUpperCase())) {
						finalList.add(allApps.get(i));
					}
				}
				results.count = finalList.size();
				results.values = finalList;
			} else {
				results.count = allApps.size();
				results.values = allApps;
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// shownApps is replaced before notifyDataSetChanged so that the list redraws from the
			// filtered entries.
			shownApps = (ArrayList<AppEntry>) results.values;
			notifyDataSetChanged();
			// The header is the all_apps or filtered_apps string plus the count in parentheses; 3
			// matches out of 40 apps gives the filtered_apps text followed by " (3)".
			if (shownApps.size() == allApps.size()) {
				activity.setHeaderText(getContext().getResources().getString(R.string.all_apps) + " (" + shownApps.size() + ")");
			} else {
				activity.setHeaderText(getContext().getResources().getString(R.string.filtered_apps) + " (" + shownApps.size() + ")");
			}
		}
	}

	/**
	 * The listener keeps the row position, so a tap toggles whichever entry sits at pos in
	 * shownApps at that moment.
	 */
	private View.OnClickListener createClickListener(final int pos)
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppEntry item = getItem(pos);
				// State is read fresh from the database rather than from lockStates, so the toggle
				// starts from the stored value.
				AppLockStatus appState = lockManager.loadAllApps().get(item.getPackageName());
				boolean locked = false;

				// A locked app becomes unlocked, and an unlocked app becomes locked, with the
				// delayed flag kept in both updates. An app with no row gets a new row that is
				// locked and not delayed.
				if (appState != null && appState.isLocked())
				{
					lockManager.updateApp(new AppLockStatus(item.getPackageName(), false, appState.isDelayedLocked()));
					locked = false;
				}
				else if (appState == null)
				{
					lockManager.insertApp(new AppLockStatus(item.getPackageName(), true, false));
					locked = true;
				}
				else if (! appState.isLocked())
				{
					lockManager.updateApp(new AppLockStatus(item.getPackageName(), true, appState.isDelayedLocked()));
					locked = true;
				}

				// The lock icon is looked up inside the clicked row view v.
				ImageView lockIcon = (ImageView) v.findViewById(R.id.lock_icon);

				if (locked)
				{
					lockIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_app_locked));
				}
				else 
				{
					lockIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_app_unlocked));
				}
				v.invalidate();
				
				// The cache is reloaded so that later getView calls draw the new state.
				lockStates = lockManager.loadAllApps();
				
				// Ask the running service to reload the locked apps list
				if (! PlayLockPrefs.isAppStopped(getContext()) && AppPackageUtils.hasUsageStatsPermission(activity))
				{
					Intent i = new Intent();
					i.setAction("com.brink.mainservice.action.refreshappslist");
					activity.sendBroadcast(i);
				}
			}	
		};
	}
	
	/**
	 * shownApps and allApps start as the same list object that is handed to ArrayAdapter.
	 */
	public AppListAdapter(InstalledAppsActivity activity, int textViewResourceId, List<AppEntry> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		this.shownApps = objects;
		this.allApps = objects;
		
		lockManager = PlayLockDbHelper.getInstance2(activity);
		lockStates =  lockManager.loadAllApps();
	}

	@Override
	public int getCount(){
		return shownApps.size();
	}

	@Override
	public AppEntry getItem(int position){
		return shownApps.get(position);
	}

	@Override
	public long getItemId(int position){
		// Returns the index of the first entry equal to the item at position. AppEntry does not
		// override equals, so this compares identity, and for distinct entries the id equals the
		// position.
		return shownApps.indexOf(getItem(position));
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent){
		ViewHolder holder;
		// A null convertView means a new row must be inflated and given its ViewHolder; otherwise
		// the recycled row's holder is reused.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.appitem_listview, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}


		final AppEntry item = getItem(pos);
		final String packageName = item.getPackageName();

		holder.nameView.setText(item.getLabel());
		holder.packageView.setText(packageName);

		Drawable placeholder = ResourcesCompat.getDrawable(activity.getResources(), android.R.drawable.sym_def_app_icon, null);

		// A new icon task starts each time a row is bound and writes to holder.iconView when it
		// finishes.
		IconLoadTask iconLoadTask = new IconLoadTask(holder.iconView, item, placeholder);
		iconLoadTask.execute();
		
		// Lock and delayed icons come from the cached lockStates; a package with no row shows both
		// as off.
		AppLockStatus appState = lockStates.get(packageName);
		
		if (appState != null && appState.isLocked())
		{
			holder.lockIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_app_locked));
		}
		else
		{
			holder.lockIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_app_unlocked));
		}

		if (appState != null &&  appState.isDelayedLocked()){
			holder.delayedIconView.setImageDrawable( ContextCompat.getDrawable(getContext(), R.drawable.delayed_lock_on));
		} else {
			holder.delayedIconView.setImageDrawable( ContextCompat.getDrawable(getContext(), R.drawable.delayed_lock_off));
		}

		// The row click and delayed-icon click listeners are set on every bind, replacing those of
		// a recycled row.
		convertView.setOnClickListener(createClickListener(pos));

		holder.delayedIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				
				AppLockStatus appState = lockManager.loadAllApps().get(packageName);
				// If delayed lock is on, only the delay is turned off and the locked flag is kept.
				// Turning it on writes locked and delayed both true, inserting a row when none
				// exists.
				if (appState != null && appState.isDelayedLocked()) {
					lockManager.updateApp(new AppLockStatus(packageName, appState.isLocked(), false));
					((ImageView) v).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.delayed_lock_off));
				} else {
					// Enabling delayed lock also locks the app
					if (appState == null) {
						lockManager.insertApp(new AppLockStatus(packageName, true, true));
					} else {
						lockManager.updateApp(new AppLockStatus(packageName, true, true));
					}
					
					// The row's lock icon is found through the delayed icon's parent, so lock_icon
					// must sit inside that same ViewGroup in appitem_listview.
					ImageView lockImageView = (ImageView)((ViewGroup)v.getParent()).findViewById(R.id.lock_icon);
					lockImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_app_locked));
					lockImageView.invalidate();
					
					((ImageView) v).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.delayed_lock_on));
				}
				
				v.invalidate();
			
				lockStates = lockManager.loadAllApps();
				
				// Sends the same refresh broadcast as the row click, under the same conditions.
				if (! PlayLockPrefs.isAppStopped(getContext()) && AppPackageUtils.hasUsageStatsPermission(activity))
				{
					Intent i = new Intent();
					i.setAction("com.brink.mainservice.action.refreshappslist");
					activity.sendBroadcast(i);
				}
			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter(){
		// The filter is created on first request and reused afterwards.
		if (filter == null){
			filter = new AppFilter();
		}

		return filter;
	}
}
