/*
 * Shows installed apps in a searchable, sorted list with a count header. onCreate builds the views
 * and shows a loading dialog. It also binds an AppListAdapter to the shared apps list. Each
 * onStart runs an AppsLoadTask on that same list. showApps, which the base class declares, refills
 * the list, sorts it, updates the header and closes the dialog. A one-time instructions dialog
 * appears until the user ticks its do-not-show-again box.
 */
package com.garlatix.playlock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import app.applist.AppEntry;
import app.applist.AppListAdapter;
import app.applist.AppListBaseActivity;
import app.applist.AppsLoadTask;

import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledAppsActivity extends AppListBaseActivity {

	/**
	 * Set to this activity in onCreate. Dialogs and preferences use it as their context.
	 */
	private Context context;
	private PackageManager packageManager;
	/**
	 * A single list instance owned by this activity. The adapter and the load task both receive
	 * it, so showApps must change its contents in place rather than replace it.
	 */
	private ArrayList apps;

	private ListView listView;
	private ArrayAdapter adapter;
	private TextView headerText;
	private Toolbar toolbar;
	private ProgressDialog loadingDialog;
	private boolean instructionsShown = false;

	private SearchView.OnQueryTextListener createSearchListener() {
		return new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Filtering happens only when a query is submitted. Returning false leaves the
				// SearchView's default submit handling in place.
				InstalledAppsActivity.this.adapter.getFilter().filter(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String queryTextFieldValue) {
				// Text typed before submitting does not change the filter.
				return false;
			}
		};
	}

	private void showFirstTimeInstructions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the layout becomes the dialog's own view.
        View checkBoxLayout = inflater.inflate(R.layout.checkbox, null);
        final CheckBox checkBox = checkBoxLayout.findViewById(R.id.chkDoNotShowAgain);

		alert.setView(checkBoxLayout);
		alert.setTitle(getString(R.string.dialog_first_time_installed_apps_instructions_title));
		alert.setMessage(getString(R.string.dialog_first_time_installed_apps_instructions_message));
		alert.setPositiveButton(getString(R.string.dialog_main_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
                // The box is read only when OK is pressed. Cancelling the dialog, which
                // setCancelable allows, leaves the flag on, so the instructions show again next
                // time.
                if (checkBox.isChecked()) {
                    PlayLockPrefs.setFirstRunInstalledAppsInstructions(InstalledAppsActivity.this.context, Boolean.FALSE);
                }
			}
		});
		alert.show();
	}

	@Override
	public void showApps(List appList) {
		// Clear and addAll keep the same list object the adapter holds, so notifyDataSetChanged
		// below sees the new contents.
		this.apps.clear();
		this.apps.addAll(appList);

        Collections.sort(this.apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry lhs, AppEntry rhs) {
                final String lhs_package = lhs.getPackageName();
                final String rhs_package = rhs.getPackageName();

                final boolean lhs_delayed = lhs.isDelayed();
                final boolean rhs_delayed = rhs.isDelayed();

                final ApplicationInfo lhs_appinfo = lhs.getAppInfo();
                final ApplicationInfo rhs_appinfo = rhs.getAppInfo();

                // Arguments are passed as (rhs, lhs), which reverses each helper's order.
                // Precedence is delayed, then kids packages, games, preferred packages, and
                // finally label. All four results are computed even when an earlier one decides.
                int delayed_result = PlayLockHelpers.compareBooleans(rhs_delayed, lhs_delayed);
                int kidsapps_result = PlayLockHelpers.compareKidsPackages(rhs_package, lhs_package);
                int games_result = PlayLockHelpers.compareGames(rhs_appinfo, lhs_appinfo);
                int recommended_result = PlayLockHelpers.comparePreferredPackages(rhs_package, lhs_package);

                if(delayed_result != 0) {
                    return delayed_result;
                }

                if(kidsapps_result != 0) {
                    return kidsapps_result;
                }

                if(games_result != 0) {
                    return games_result;
                }

                if(recommended_result != 0) {
                    return recommended_result;
                }

                // Final tie-break by label with String.compareTo. This is case-sensitive, so "Zoo"
                // sorts before "apple".
                return lhs.getLabel().compareTo(rhs.getLabel());
            }
        });

		// The header shows the total list size, for example "All apps (42)", with the all_apps
		// string in front. Search filtering later does not change this number.
		this.headerText.setText(this.context.getString(R.string.all_apps) + " (" + this.apps.size() + ")");
		this.adapter.notifyDataSetChanged();
		// The loading dialog may already be gone when showApps runs again on a later onStart, so
		// it is checked before dismissing.
		if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}
	}

    /**
     * Replaces the count header text. Calling it before onCreate has set headerText would throw a
     * NullPointerException.
     */
    public void setHeaderText(String text)
    {
        this.headerText.setText(text);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installedappslist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.context = this;
		this.packageManager = getPackageManager();
		this.apps = new ArrayList();
		this.listView = findViewById(R.id.list_view);
		this.toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setTitle(this.context.getString(R.string.installed_apps_activity_title));

		// Shown on every create and closed by showApps or onDestroy, whichever comes first.
		this.loadingDialog = ProgressDialog.show(this, this.context.getString(R.string.dialog_loading_all_apps_title), this.context.getString(R.string.dialog_loading_all_apps_message));
		View headerView = getLayoutInflater().inflate(R.layout.layout_lv_header, this.listView, false);
		this.headerText = headerView.findViewById(R.id.text_header);
		// Passing false makes the header unselectable. It still takes position 0 in the ListView,
		// so list positions are offset by one from the adapter's.
		this.listView.addHeaderView(headerView, null, false);
		this.adapter = new AppListAdapter(this, R.layout.appitem_listview, this.apps);
		this.listView.setAdapter(this.adapter);
		// The preference stays true until the user ticks the box in the instructions dialog.
		if(PlayLockPrefs.isFirstRunInstalledAppsInstructions(this.context)) {
			showFirstTimeInstructions();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate( R.menu.search_menu, menu );
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchView.setOnQueryTextListener(createSearchListener());
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Links the SearchView to this activity's searchable configuration, which is looked up by
		// component name.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here prevents the dialog's window outliving the activity if loading has not
		// finished.
		if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		// A new load task starts on every onStart, so returning to this screen reloads the whole
		// app list.
		super.onStart();
		(new AppsLoadTask(this, this.apps, this.packageManager)).execute(new Void[0]);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
