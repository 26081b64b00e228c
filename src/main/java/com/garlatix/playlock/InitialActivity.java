/*
 * Sends the user to the first screen they need. On Android M and later without overlay permission,
 * that is the permissions screen. Otherwise it is either the lock screen or, the first time, the
 * pattern screen. The pattern screen is opened for a result under request code 52458.
 * onActivityResult then moves on to the guide or the lock screen.
 */
package com.garlatix.playlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.playlock.OverlayPermissions;
import app.playlock.PlayLockPrefs;

@SuppressLint({ "Registered" })
public class InitialActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 52458) {
			if(resultCode != Activity.RESULT_OK) {
				// A pattern screen that returns anything but RESULT_OK has its stored pattern
				// blanked. The first-time flag below is still set, so onCreate skips the pattern
				// screen from then on.
				PlayLockPrefs.setPatternLockString(this, "");
			}
			PlayLockPrefs.setFirstTimePatternActivityShown(this, Boolean.TRUE);
		}

		Intent intent = new Intent(this, PlayLockGuideActivity.class);
		// Once the guide's try-in-YouTube step has been triggered, the guide is skipped and the
		// lock screen opens instead.
		if(PlayLockPrefs.isGuideTryInYoutubeTriggered(this)) {
			intent = new Intent(this, PlayLockActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || OverlayPermissions.canDrawOverlays(this)) {
			if(PlayLockPrefs.isFirstTimePatternActivityShown(this)) {
				startActivity(new Intent(this, PlayLockActivity.class));
				finish();
			}
			else {
				Intent intent = new Intent(this,  PlayLockPatternActivity.class);
				intent.putExtra("show_welcome", true);
				startActivityForResult(intent, 52458);
			}
		}
		else {
			startActivity(new Intent(this, PermissionsActivity.class));
			finish();
		}

	}
}
