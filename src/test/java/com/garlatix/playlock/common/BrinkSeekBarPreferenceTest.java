/*
 * Binds a BrinkSeekBarPreference with min 10, max 100 and step 5 to the seekbar layout. It checks
 * how bar progress, shown value and saved value map onto each other. The bar runs from 0 to max −
 * min, so progress p stands for the value p + 10.
 */
package com.garlatix.playlock.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlatix.playlock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrinkSeekBarPreferenceTest {
    private Activity activity;
    private BrinkSeekBarPreference pref;
    private SeekBar seekBar;
    private TextView valueText;
    private View view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pref = new BrinkSeekBarPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.msbp_minValue, "10")
                .addAttribute(R.attr.msbp_maxValue, "100")
                .addAttribute(R.attr.msbp_interval, "5")
                .build());
        view = LayoutInflater.from(activity).inflate(R.layout.seekbar_view_layout, null);
        pref.onBindView(view);
        seekBar = view.findViewById(R.id.seekbar);
        valueText = view.findViewById(R.id.seekbar_value);
    }

    @Test
    public void bindShiftsTheBarRangeToStartAtMin() {
        // The bar max is 100 − 10 = 90, and progress 40 shows 50, the value the preference starts
        // with.
        assertEquals(90, seekBar.getMax());
        assertEquals(40, seekBar.getProgress());
        assertEquals("50", valueText.getText().toString());
    }

    @Test
    public void progressSnapsToTheStepAndClampsToTheRange() {
        // Progress 37 gives 47, snapped to the step as 45. Progress 95 gives 105, clamped to 100.
        // Progress −5 gives 5, clamped to 10.
        pref.onProgressChanged(seekBar, 37, true);
        assertEquals("45", valueText.getText().toString());
        pref.onProgressChanged(seekBar, 95, true);
        assertEquals("100", valueText.getText().toString());
        pref.onProgressChanged(seekBar, -5, true);
        assertEquals("10", valueText.getText().toString());
    }

    @Test
    public void rejectedChangeMovesTheBarBackAndKeepsTheValue() {
        // With a rejecting listener, setProgress(37) fires the change, and the preference restores
        // progress 40 and keeps showing 50.
        pref.setOnPreferenceChangeListener((p, value) -> false);
        seekBar.setProgress(37);
        assertEquals(40, seekBar.getProgress());
        assertEquals("50", valueText.getText().toString());
    }

    @Test
    public void persistIntClampsToTheRange() {
        // The key and the screen give persistInt a SharedPreferences to write to.
        PreferenceManager manager = new PreferenceManager(activity, 0);
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        pref.setKey("size");
        screen.addPreference(pref);

        pref.persistInt(120);
        assertEquals(100, manager.getSharedPreferences().getInt("size", -1));
        pref.persistInt(3);
        assertEquals(10, manager.getSharedPreferences().getInt("size", -1));
        // Rebinding reads the saved value back into the view.
        pref.onBindView(view);
        assertEquals("currentValue follows the saved value", "10", valueText.getText().toString());
    }
}
