/*
 * Checks the timed missions screen. A mission button starts a 60-second countdown with a click
 * target, and taps on the mission clicker lower the remaining count. Reaching zero or running out
 * of time leads to a result dialog. Time is advanced with the shared waitSeconds helper, and the
 * reward is read back through the main screen after the mission. The last test checks that leaving
 * the screen mid-countdown, or just after finishing, leaves no dialog to appear later.
 */
package de.jalvolia.clicker;

import static de.jalvolia.clicker.MainActivityTest.prefs;
import static de.jalvolia.clicker.MainActivityTest.tap;
import static de.jalvolia.clicker.MainActivityTest.text;
import static de.jalvolia.clicker.MainActivityTest.waitSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MissionsActivityTest {

  private static void tapTimes(MissionsActivity activity, int times) {
    for (int i = 0; i < times; i++) {
      tap(activity, R.id.missions_clicker_btn);
    }
  }

  @Test
  public void startShowsTimerAndTargetCountsDownAndIgnoresSecondStart() {
    MissionsActivity activity = Robolectric.setupActivity(MissionsActivity.class);
    assertEquals("Not started", text(activity, R.id.timer_view));
    tap(activity, R.id.mission_btn_240);
    assertEquals("60", text(activity, R.id.timer_view));
    assertEquals("240", text(activity, R.id.remaining_clicks_view));

    // After one second the timer has dropped to 59, and the 360 tap while running leaves the 240
    // target in place.
    waitSeconds(1);
    tap(activity, R.id.mission_btn_360);
    assertEquals("59", text(activity, R.id.timer_view));
    assertEquals("240", text(activity, R.id.remaining_clicks_view));
  }

  @Test
  public void successShowsRewardAndMainShowsItOnReturn() {
    prefs().edit().putLong("clicks", 5).putLong("multiplier", 2).commit();
    // Main is set up and paused first so its 5 clicks are saved before the mission adds to them.
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
    MissionsActivity activity = Robolectric.setupActivity(MissionsActivity.class);
    tap(activity, R.id.mission_btn_240);
    // The 240 taps are split around a 10-second wait, and 240 taps over those 10 seconds matches
    // the 24.0 rate shown.
    tapTimes(activity, 100);
    waitSeconds(10);
    tapTimes(activity, 140);
    assertEquals("0", text(activity, R.id.remaining_clicks_view));

    // The dialog comes only after one more second, not on the tap that reaches zero.
    waitSeconds(1);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Mission accomplished", text(dialog, R.id.mission_status_view));
    assertEquals("24.0", text(dialog, R.id.mission_clicks_per_second_view));
    // (240 / 60) / 2 * 240 * multiplier 2
    assertEquals("960 clicks", text(dialog, R.id.mission_earned_clicks_view));

    // Resuming reads preferences again: the saved 5 plus the 960 reward shows as 965.
    main.resume();
    assertEquals("965", text(main.get(), R.id.clicker_view));
  }

  @Test
  public void timeOutFailsAndPaysNothing() {
    prefs().edit().putLong("clicks", 7).commit();
    MissionsActivity activity = Robolectric.setupActivity(MissionsActivity.class);
    tap(activity, R.id.mission_btn_300);
    tapTimes(activity, 10);
    // 62 seconds runs past the 60-second timer. Ten taps are far short of 300, so the mission
    // fails and the saved 7 is untouched.
    waitSeconds(62);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Mission failed", text(dialog, R.id.mission_status_view));
    assertEquals("", text(dialog, R.id.earned_clicks_txt_view));
    assertEquals(7, prefs().getLong("clicks", -1));
  }

  @Test
  public void okClosesDialogAndAnotherMissionCanStart() {
    MissionsActivity activity = Robolectric.setupActivity(MissionsActivity.class);
    tap(activity, R.id.mission_btn_240);
    // With no taps the mission times out. The timer resets to Not started, and after OK a new
    // mission can begin with its own target.
    waitSeconds(62);
    assertEquals("Not started", text(activity, R.id.timer_view));
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.mission_finished_dialog_ok_btn).performClick();
    assertFalse(dialog.isShowing());

    tap(activity, R.id.mission_btn_360);
    assertEquals("60", text(activity, R.id.timer_view));
    assertEquals("360", text(activity, R.id.remaining_clicks_view));
  }

  @Test
  public void leavingDuringCountdownOrFinishDelayShowsNoLaterDialog() {
    // The first activity leaves five seconds into its countdown. The second leaves right after
    // reaching its target, before the finish delay ends.
    ActivityController<MissionsActivity> counting = Robolectric.buildActivity(MissionsActivity.class).setup();
    tap(counting.get(), R.id.mission_btn_240);
    waitSeconds(5);
    counting.get().onBackPressed();
    counting.pause().stop().destroy();

    ActivityController<MissionsActivity> finishing = Robolectric.buildActivity(MissionsActivity.class).setup();
    tap(finishing.get(), R.id.mission_btn_240);
    tapTimes(finishing.get(), 240);
    finishing.get().onBackPressed();
    finishing.pause().stop().destroy();

    // Both timers would have ended within 62 seconds. A null latest dialog means neither screen
    // opened a dialog after it was destroyed.
    waitSeconds(62);
    assertNull(ShadowDialog.getLatestDialog());
  }
}
