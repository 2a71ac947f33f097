/*
 * Runs a timed tapping challenge. One of three buttons sets a target of 240, 300 or 360 taps, a
 * handler ticks a 60-second countdown once per second, and each tap on the mission button lowers
 * the remaining count. The mission ends when the count reaches zero or the countdown runs out;
 * both paths go through finishMission, which stops the ticks and shows a result dialog one second
 * later. A success adds a reward to the "clickerScore" preferences, the store the main screen
 * reloads when it resumes, and reset then returns this screen to its not-started state.
 */
package de.jalvolia.clicker;

import adrt.ADRTLogCatReader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

@SuppressWarnings("deprecation")
public class MissionsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missions);
		
		// Set initial values
		timerActive = false;
		timer = 60;
		
		timerView = findViewById(R.id.timer_view);
		remainingClicksView = findViewById(R.id.remaining_clicks_view);
		
		missionHandler = new Handler();
		missionRunnable = new MissionTimerRunnable();
		
		// Prevent multiple calling of finishMission()
		missionFinishedCalled = false;
		
		// Start mission listeners
		Button startMissionBtn240 = findViewById(R.id.mission_btn_240);
		startMissionBtn240.setOnClickListener(new start240Listener());
		
		Button startMissionBtn300 = findViewById(R.id.mission_btn_300);
		startMissionBtn300.setOnClickListener(new start300Listener());
		
		Button startMissionBtn360 = findViewById(R.id.mission_btn_360);
		startMissionBtn360.setOnClickListener(new start360Listener());
	  
		reset();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick and result dialog of a mission left unfinished.
		missionHandler.removeCallbacksAndMessages(null);
	}
	
	Context context = this;
	
	int initialRemainingClicks;
	int remainingClicks;
	int timer;
	boolean timerActive;
	
	TextView timerView;
	TextView remainingClicksView;
	
	Button missionsClickerBtn;
	
	Handler missionHandler;
	Runnable missionRunnable;
	
	/**
	 * Set when the tap count hits zero, so taps during the one-second delay before the result
	 * dialog cannot schedule a second finish.
	 */
	boolean missionFinishedCalled;

	class start240Listener implements View.OnClickListener {
	  public void onClick(View v) {
	    startMission(240);
	  }
	}
	class start300Listener implements View.OnClickListener {
	  public void onClick(View v) {
	    startMission(300);
	  }
	}
	class start360Listener implements View.OnClickListener {
	  public void onClick(View v) {
	    startMission(360);
	  }
	}
	private void update() {
		timerView.setText(String.valueOf(timer));
		remainingClicksView.setText(String.valueOf(remainingClicks));
	}
	private void reset() {
		timerActive = false;
		timer = 60;
		timerView.setText(R.string.not_started);
		remainingClicksView.setText(R.string.not_started);
	  missionFinishedCalled = false;
	}
	private void startMission(int clicks) {
		// Presses are ignored while a mission runs, so another button cannot replace the target or
		// post a second ticking runnable.
		if (!timerActive) {
      timerActive = true;
      remainingClicks = clicks;
			initialRemainingClicks = clicks;
			update();
			missionHandler.postDelayed(missionRunnable, 1000);
			
			// The listener is attached only once a mission starts, so earlier taps do nothing;
			// FinishMissionRunnable detaches it again.
			missionsClickerBtn = findViewById(R.id.missions_clicker_btn);
      missionsClickerBtn.setOnClickListener(new missionClickListener());
    }
	}
	class missionClickListener implements View.OnClickListener {
	  public void onClick(View v) {
	    // The timer check stops taps from counting once the countdown reaches zero and the result
	    // is pending.
	    if (remainingClicks > 0 && timer != 0) {
	      remainingClicks -= 1;
	      update();
      }
      
      if (missionFinishedCalled != true && remainingClicks == 0) {
        missionFinishedCalled = true;
        finishMission();
      }
      
    }
	}
	
	class MissionTimerRunnable implements Runnable {
	  public void run() {
	    // Starting from 60, the first tick shows 59; the tick that finds 0 ends the mission, which
	    // fails unless remainingClicks already reached zero.
	    if (timer > 0) {
        timer -= 1;
        update();
        missionHandler.postDelayed(missionRunnable, 1000);
      } else {
        finishMission();
      }
    }
	}
	
	private void finishMission() {
	  missionHandler.removeCallbacks(missionRunnable);
	  missionHandler.postDelayed(new FinishMissionRunnable(), 1000);
  }
  class FinishMissionRunnable implements Runnable {
    public void run() {
      missionsClickerBtn.setOnClickListener(null);

      Dialog missionFinishedDialog = new Dialog(context);
      missionFinishedDialog.setContentView(R.layout.mission_finished_dialog);
      
      TextView missionStatus = missionFinishedDialog.findViewById(R.id.mission_status_view);
      if (remainingClicks == 0) {
        missionStatus.setText(R.string.success);
      } else {missionStatus.setText(R.string.failed);
      }
      
      float clicksPerSecond;
      // timer counts down from 60, so 60 - timer is the seconds used; 240 taps finished with timer
      // at 20 gives 240 / 40 = 6.0.
      clicksPerSecond = (float) initialRemainingClicks / (60 - timer);
      TextView clicksPerSecondView = missionFinishedDialog.findViewById(R.id.mission_clicks_per_second_view);
      clicksPerSecondView.setText(String.valueOf(clicksPerSecond));
      
      if (remainingClicks == 0) {
        SharedPreferences clickerScore = getApplicationContext().getSharedPreferences("clickerScore", MODE_PRIVATE);
        SharedPreferences.Editor clickerScoreEditor = clickerScore.edit();
        long multiplier = clickerScore.getLong("multiplier", 1);
        // Each division floors: 240 gives 240/60 = 4, then 4/2 = 2, times 240 = 480; 300 gives 5/2
        // = 2, so 600; 360 gives 3, so 1080. Each result is then scaled by the stored multiplier.
        long earnedClicks = (((long) initialRemainingClicks / 60) / 2) * initialRemainingClicks * multiplier;
        long clicks = clickerScore.getLong("clicks", 0);
        clickerScoreEditor.putLong("clicks", clicks+earnedClicks);
        TextView earnedClicksView = missionFinishedDialog.findViewById(R.id.mission_earned_clicks_view);
        earnedClicksView.setText(format(earnedClicks) + " " + getResources().getString(R.string.clicks));
        clickerScoreEditor.apply();
      } else {
        // On failure the earned-clicks label is blanked.
        TextView earnedClicksView = missionFinishedDialog.findViewById(R.id.earned_clicks_txt_view);
        earnedClicksView.setText("");
      }

      Button missionFinishedOkBtn = missionFinishedDialog.findViewById(R.id.mission_finished_dialog_ok_btn);
      missionFinishedOkBtn.setOnClickListener(new DismissDialogListener(missionFinishedDialog));

      missionFinishedDialog.show();

      // Runs while the dialog is still showing, so the mission buttons work again at once.
      reset();
    }
    class DismissDialogListener implements View.OnClickListener {
      public void onClick(View v) {
        missionFinishedDialog.dismiss();
      }

      private final Dialog missionFinishedDialog;

      DismissDialogListener(Dialog dialog) {
        missionFinishedDialog = dialog;
      }
    }
  }
	
	private String format(long toFormat) {
		NumberFormat nf = NumberFormat.getInstance();
		return nf.format(toFormat);
	}

}
