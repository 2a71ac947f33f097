/*
 * Checks the settings screen. The reset button opens a confirm dialog: cancel keeps the saved
 * score, while confirm writes starting values and finishes the screen. A second button opens an
 * offline-clicks info dialog containing a Chronometer. The paused main activity is resumed at the
 * end to show that it reloads the reset values.
 */
package de.jalvolia.clicker;

import static de.jalvolia.clicker.MainActivityTest.prefs;
import static de.jalvolia.clicker.MainActivityTest.tap;
import static de.jalvolia.clicker.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Chronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  @Test
  public void cancelKeepsScoreAndConfirmResetsIt() {
    // Every field gets a value that differs from its starting value, so each reset is visible.
    prefs().edit().putLong("clicks", 500).putLong("multiplier", 4).putLong("upgradeClickerCost", 90)
        .putLong("upgradeAutoClickerCost", 60).putLong("clicksPerSecond", 1).commit();
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
    SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

    // Cancel only closes the dialog, so clicks stays at 500.
    tap(activity, R.id.reset_btn);
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.reset_cancel_btn).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(500, prefs().getLong("clicks", -1));

    tap(activity, R.id.reset_btn);
    dialog = ShadowDialog.getLatestDialog();
    // Confirm closes the dialog and finishes settings, and multiplier returns to 1 and
    // clicksPerSecond to 0.
    dialog.findViewById(R.id.reset_confirm_btn).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(activity.isFinishing());
    assertEquals(1, prefs().getLong("multiplier", -1));
    assertEquals(0, prefs().getLong("clicksPerSecond", -1));

    // Resuming main shows a score of 0 and the starting costs of 10 and 20, so both upgrade costs
    // were reset as well.
    main.resume();
    assertEquals("0", text(main.get(), R.id.clicker_view));
    assertEquals("Upgrade clicker (10 clicks)", text(main.get(), R.id.upgrade_clicker_btn));
    assertEquals("Upgrade autoclicker (20 clicks)", text(main.get(), R.id.upgrade_autoclicker_btn));
  }

  @Test
  public void offlineClicksButtonShowsInfoDialog() {
    SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    tap(activity, R.id.offline_clicks_btn);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Offline clicks", shadowOf(dialog).getTitle().toString());
    assertTrue(dialog.findViewById(R.id.chronometer) instanceof Chronometer);
  }
}
