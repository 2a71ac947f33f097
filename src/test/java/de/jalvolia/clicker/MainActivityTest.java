/*
 * Drives the clicker screen under Robolectric. Each test seeds the shared preferences file with a
 * saved score, builds the activity, and then either taps buttons or advances the main looper. It
 * then reads view text, public fields or the saved preferences back. The static helpers are shared
 * with the missions and settings tests, so all three suites seed and read the same preferences
 * file and step time the same way. Lifecycle calls on an ActivityController drive leaving and
 * returning to the screen, which is where saving, offline earnings and the tick loop are checked.
 */
package de.jalvolia.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Opens the preferences file that the tests seed before building an activity and read after
   * pausing it. Robolectric gives each test a fresh application, so the file starts empty in every
   * test, and the first test relies on that for its score of 0.
   */
  static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("clickerScore", Context.MODE_PRIVATE);
  }

  /**
   * Dialog and Activity each declare their own findViewById, so the owner is cast to whichever it
   * is before the view is looked up. Any other owner type fails the Activity cast.
   */
  static String text(Object owner, int id) {
    TextView view = owner instanceof Dialog
        ? (TextView) ((Dialog) owner).findViewById(id)
        : (TextView) ((Activity) owner).findViewById(id);
    return view.getText().toString();
  }

  static void tap(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  /** Runs the main looper one second at a time, as each tick reposts itself from when it ran. */
  static void waitSeconds(int seconds) {
    for (int i = 0; i < seconds; i++) {
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
  }

  /**
   * Returns whole seconds, matching the unit of the saved stoppedTimestamp that the tests write
   * and compare against.
   */
  static long nowSeconds() {
    return System.currentTimeMillis() / 1000;
  }

  @Test
  public void startsWithScoreZeroAndUpgradeCosts() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertEquals("0", text(activity, R.id.clicker_view));
    assertEquals("Upgrade clicker (10 clicks)", text(activity, R.id.upgrade_clicker_btn));
    assertEquals("Upgrade autoclicker (20 clicks)", text(activity, R.id.upgrade_autoclicker_btn));
  }

  @Test
  public void tapAddsMultiplierAndShowsLocaleFormattedScore() {
    // 998 plus one tap at multiplier 2 reaches 1000, which the default locale of the test run
    // groups as 1,000.
    prefs().edit().putLong("clicks", 998).putLong("multiplier", 2).commit();
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    tap(activity, R.id.clicker_btn);
    assertEquals("1,000", text(activity, R.id.clicker_view));
  }

  @Test
  public void upgradeClickerTriplesCostAndDoublesMultiplierOnlyWhenAffordable() {
    prefs().edit().putLong("clicks", 130).commit();
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    for (int i = 0; i < 4; i++) {
      tap(activity, R.id.upgrade_clicker_btn);
    }
    // 10 + 30 + 90 paid; the fourth tap cannot pay 270.
    assertEquals(8, activity.multiplier);
    assertEquals(0, activity.clicks);
    assertEquals("Upgrade clicker (270 clicks)", text(activity, R.id.upgrade_clicker_btn));
  }

  @Test
  public void autoclickerUpgradesAndTicksOnlyWhileResumed() {
    prefs().edit().putLong("clicks", 85).commit();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    for (int i = 0; i < 3; i++) {
      tap(activity, R.id.upgrade_autoclicker_btn);
    }
    // 20 sets 1 per second, 60 doubles it; the third tap cannot pay 180.
    assertEquals(2, activity.clicksPerSecond);
    assertEquals(5, activity.clicks);
    assertEquals("Upgrade autoclicker (180 clicks)", text(activity, R.id.upgrade_autoclicker_btn));

    // Three one-second ticks at 2 per second add 6 to the remaining 5, giving 11.
    waitSeconds(3);
    assertEquals("11", text(activity, R.id.clicker_view));
    // Once the activity is paused the ticks must stop, so five more seconds leave the count at 11.
    controller.pause();
    waitSeconds(5);
    assertEquals(11, activity.clicks);
  }

  @Test
  public void pauseSavesValuesAndRecreateKeepsThem() {
    // 40 pays the 10-click upgrade, leaving 30 at multiplier 2. The following tap adds 2, so 32 is
    // saved on pause, together with the raised cost of 30.
    prefs().edit().putLong("clicks", 40).commit();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    tap(controller.get(), R.id.upgrade_clicker_btn);
    tap(controller.get(), R.id.clicker_btn);
    controller.pause();
    assertEquals(32, prefs().getLong("clicks", -1));
    assertEquals(2, prefs().getLong("multiplier", -1));
    assertEquals(30, prefs().getLong("upgradeClickerCost", -1));
    assertTrue(Math.abs(nowSeconds() - prefs().getLong("stoppedTimestamp", 0)) <= 1);

    // Recreating after resume builds a new activity instance, which must read the saved 32 and the
    // raised cost back from preferences.
    controller.resume().recreate();
    assertEquals("32", text(controller.get(), R.id.clicker_view));
    assertEquals("Upgrade clicker (30 clicks)", text(controller.get(), R.id.upgrade_clicker_btn));
  }

  @Test
  public void launchAfterSavedStopPaysTimeAwayAndShowsDialog() {
    prefs().edit().putLong("clicksPerSecond", 4).putLong("stoppedTimestamp", nowSeconds() - 100).commit();
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // 100 s away at 4 per second; the clock may pass one more second before onResume reads it.
    assertTrue(activity.clicks == 400 || activity.clicks == 404);
    // The dialog reports the same amount that was added to the score, and its OK button dismisses
    // it.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.clicks + " clicks", text(dialog, R.id.earned_clicks));
    dialog.findViewById(R.id.offline_clicks_dialog_ok_btn).performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void offlineEarningsAreCappedAndDialogNeedsLaunchOrFiveMinutes() {
    // A stop time of one second after the epoch makes the time away huge. The asserted 86400
    // therefore shows that the earnings are capped rather than scaled by the full gap.
    prefs().edit().putLong("clicksPerSecond", 2).putLong("stoppedTimestamp", 1).commit();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(86400, controller.get().clicks);
    Dialog launchDialog = ShadowDialog.getLatestDialog();

    // An immediate pause and resume must not open another dialog, so the latest dialog is still
    // the launch one.
    controller.pause().resume();
    assertSame(launchDialog, ShadowDialog.getLatestDialog());

    controller.pause();
    // Backdating the stop by 300 seconds while paused makes the next resume count as a long
    // absence and show a fresh dialog.
    prefs().edit().putLong("stoppedTimestamp", nowSeconds() - 300).commit();
    controller.resume();
    assertNotSame(launchDialog, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void menuOpensSettingsAndMissions() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // A PopupMenu is used only to get a Menu object for the activity to fill.
    Menu menu = new PopupMenu(activity, activity.findViewById(R.id.clicker_btn)).getMenu();
    activity.onCreateOptionsMenu(menu);

    // Each selection queues an intent. getNextStartedActivity takes them off in order, so the two
    // checks match the two selections.
    activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.onOptionsItemSelected(menu.findItem(R.id.action_missions));
    assertEquals(MissionsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
