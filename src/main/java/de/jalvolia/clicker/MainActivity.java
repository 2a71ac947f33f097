package de.jalvolia.clicker;

import adrt.ADRTLogCatReader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Starting values here must match the defaults read in onResume and the values written by the
 * reset in SettingsActivity.
 */
@SuppressWarnings({"unchecked","deprecation"})
public class MainActivity extends AppCompatActivity {
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
    ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Set initial values and text of buttons and textviews
		clicks = 0;
    upgradeClickerCost = 10;
    multiplier = 1;
    upgradeAutoClickerCost = 20;
    clicksPerSecond = 0;
		clickerView = findViewById(R.id.clicker_view);
		
		// The "clickerScore" preferences are shared with MissionsActivity and SettingsActivity,
		// which write to them while this activity is paused; onResume reloads them, so their
		// changes show when the user returns.
		clickerScore = getApplicationContext().getSharedPreferences("clickerScore", MODE_PRIVATE);
    clickerScoreEditor = clickerScore.edit();
    
    // isLaunch stays true until the first resume that finds a saved stop time, so the offline
    // dialog is shown then however short the absence was.
    isLaunch = true;
    stoppedTimestamp = 0;
    
    autoClickHandler = new Handler();
    autoClickRunnable = new AutoClickRunnable();
    
		// Create clicker button
		Button clickerButton = findViewById(R.id.clicker_btn);
		clickerButton.setOnClickListener(new clickerButtonListener());
		upgradeAutoClickerBtn = findViewById(R.id.upgrade_autoclicker_btn);
		upgradeAutoClickerBtn.setOnClickListener(new upgradeAutoClickerListener());
		upgradeClickerBtn = findViewById(R.id.upgrade_clicker_btn);
		upgradeClickerBtn.setOnClickListener(new upgradeClickerListener());
		this.update();
	}
	
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.action_settings:
        startActivity(new Intent(this, SettingsActivity.class));
        break;
      case R.id.action_missions:
        // Start missions activity
        startActivity(new Intent(this, MissionsActivity.class));
        break;
    }
    // Both menu cases fall through to here after starting their activity, so the result always
    // comes from the superclass.
    return super.onOptionsItemSelected(item);
    
  }
  
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    
    super.onSaveInstanceState(savedInstanceState);

    // Save the user's current clicker values
    savedInstanceState.putLong("clicks", clicks);
    savedInstanceState.putLong("upgradeClickerCost", upgradeClickerCost);
    savedInstanceState.putLong("multiplier", multiplier);
    savedInstanceState.putLong("upgradeAutoClickerCost", upgradeAutoClickerCost);
    savedInstanceState.putLong("clicksPerSecond", clicksPerSecond);
    // isLaunch is the only value in this bundle that onResume does not reload from preferences.
    savedInstanceState.putBoolean("isLaunch", isLaunch);
  }
  
  // onResume runs after this and overwrites the restored values with those from preferences; only
  // isLaunch keeps the bundle value.
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Always call the superclass so it can restore the view hierarchy
    super.onRestoreInstanceState(savedInstanceState);

    // Restore state members from saved instance
    clicks = savedInstanceState.getLong("clicks");
    upgradeClickerCost = savedInstanceState.getLong("upgradeClickerCost");
    multiplier = savedInstanceState.getLong("multiplier");
    upgradeAutoClickerCost = savedInstanceState.getLong("upgradeAutoClickerCost");
    clicksPerSecond = savedInstanceState.getLong("clicksPerSecond");
    isLaunch = savedInstanceState.getBoolean("isLaunch");
    update(); // Update values
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    
    // Auto clicks stop while paused; the time away is paid out in onResume from stoppedTimestamp
    // instead.
    autoClickHandler.removeCallbacks(autoClickRunnable);
    // Save all the data in shared preferences
    stoppedTimestamp = (System.currentTimeMillis()/1000);
    clickerScoreEditor.putLong("clicks", clicks);
    clickerScoreEditor.putLong("upgradeClickerCost", upgradeClickerCost);
    clickerScoreEditor.putLong("multiplier", multiplier);
    clickerScoreEditor.putLong("upgradeAutoClickerCost", upgradeAutoClickerCost);
    clickerScoreEditor.putLong("clicksPerSecond", clicksPerSecond);
    clickerScoreEditor.putLong("stoppedTimestamp", stoppedTimestamp);
    clickerScoreEditor.apply();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Removing first keeps a single tick loop pending, even if onResume runs again without a pause
    // in between.
    autoClickHandler.removeCallbacks(autoClickRunnable);
    autoClickHandler.postDelayed(autoClickRunnable, 1000);
    // Get the user's saved clicker values
    clicks = clickerScore.getLong("clicks", 0);
		upgradeClickerCost = clickerScore.getLong("upgradeClickerCost", 10);
		multiplier = clickerScore.getLong("multiplier", 1);
    upgradeAutoClickerCost = clickerScore.getLong("upgradeAutoClickerCost", 20);
    clicksPerSecond = clickerScore.getLong("clicksPerSecond", 0);
    stoppedTimestamp = clickerScore.getLong("stoppedTimestamp", 0);
    
    // A zero timestamp means no pause has been saved yet, so nothing is credited.
    if (stoppedTimestamp != 0) {
      long offlineTime = (System.currentTimeMillis()/1000) - stoppedTimestamp;

      // Offline earnings are capped at 43200 seconds (12 hours). Example: 100 s away at 4 per
      // second gives 400; 50000 s away at 2 per second gives 86400.
      if (offlineTime <= 43200) {
        earnedClicks = offlineTime * clicksPerSecond;
      } else if (offlineTime > 43200) {
        earnedClicks = 43200 * clicksPerSecond;
      }
      // Only display dialog on app launch or after at least 5 minutes away
      if (isLaunch || offlineTime >= 300) {
        // The dialog needs the activity as its context.
        Dialog earnedClicksDialog = new Dialog(context);
        earnedClicksDialog.setContentView(R.layout.offline_clicks_dialog);

        TextView earnedClicksTextView = earnedClicksDialog.findViewById(R.id.earned_clicks);

        earnedClicksTextView.setText(format(earnedClicks) + " "
                                       + getResources().getString(R.string.clicks));

        Button offlineClicksDialogOkBtn = earnedClicksDialog.findViewById(R.id.offline_clicks_dialog_ok_btn);
        offlineClicksDialogOkBtn.setOnClickListener(new offlineDialogOkListener(earnedClicksDialog));

        earnedClicksDialog.show();
      }
      // Add the earned clicks to the total clicks
      clicks += earnedClicks;
      isLaunch = false;
    }
    // Update values (if changed)
    update();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
	
	// context variable to the current activity
	final Context context = this;
	
	long clicks;
	long upgradeClickerCost;
	long multiplier;
  long upgradeAutoClickerCost;
  long clicksPerSecond;
  long earnedClicks;
  
	TextView clickerView;
	Button upgradeAutoClickerBtn;
	Button upgradeClickerBtn;
  
  boolean isLaunch;
  
  Handler autoClickHandler;
  Runnable autoClickRunnable;
  
  SharedPreferences clickerScore;
  SharedPreferences.Editor clickerScoreEditor;
  
  long stoppedTimestamp;
  
	// Classes for click listening
  class AutoClickRunnable implements Runnable {
    /**
     * Runs every 1000 ms while resumed and reposts itself; only removeCallbacks in onPause ends
     * the loop.
     */
    public void run() {
      clicks += clicksPerSecond;
      update();
      autoClickHandler.postDelayed(this, 1000);
    }
  }
  
	class clickerButtonListener implements View.OnClickListener {
		public void onClick(View v) {
		  // Increase clicks by the multiplier on click
			clicks += multiplier;
			update();
		}
	}
	
	// Class to listen to clicks on the upgrade autoclicker button
	class upgradeAutoClickerListener implements View.OnClickListener {
		public void onClick(View v) {
			if ( upgradeAutoClickerCost <= clicks ) {
        // This will run if the costs of the upgrade are lower or equal to the clicks
        if (clicksPerSecond == 0) {
          clicks -= upgradeAutoClickerCost;
          upgradeAutoClickerCost *= 3;
          clicksPerSecond = 1;
        } else {
          clicks -= upgradeAutoClickerCost;
          upgradeAutoClickerCost *= 3;
          clicksPerSecond *= 2;
        }
        update();
      }
		}
	}
	
	// Class to listen to clicks on upgrade clicker button
	class upgradeClickerListener implements View.OnClickListener {
		public void onClick(View v) {
			if ( upgradeClickerCost <= clicks ) {
			  // This will run if the costs of the upgrade are lower or equal to the clicks
				clicks -= upgradeClickerCost;
        // Each purchase triples the cost and doubles clicks per tap. Example: paying 10, 30, 90
        // gives a multiplier of 2, 4, 8.
        upgradeClickerCost *= 3;
        multiplier *= 2;
        update();
      }
		}
	}
	
  // Class to dismiss the dialog for the amount of clicks earned while offline
	class offlineDialogOkListener implements View.OnClickListener {
	  private final Dialog earnedClicksDialog;
	  
	  // Constructor for the class
	  offlineDialogOkListener(Dialog dialog) {
	    this.earnedClicksDialog = dialog;
	  }
	  @Override
	  public void onClick(View v) {
	    this.earnedClicksDialog.dismiss();
    }
	}
	
	// Update the text on the buttons and the clicks view
	private void update() {
		clickerView.setText(format(clicks));
		
		// Builds "<label> (<cost> <clicks text>)" from the string resources and the
		// locale-formatted cost.
		upgradeAutoClickerBtn.setText(getResources().getString(R.string.upgrade_autoclicker_btn) + " ("
				+ format(upgradeAutoClickerCost) + " " + getResources().getString(R.string.clicks) + ")");
		
		upgradeClickerBtn.setText(getResources().getString(R.string.upgrade_clicker_btn) + " ("
				+ format(upgradeClickerCost) + " " + getResources().getString(R.string.clicks) + ")");
	}
	
	private String format(long toFormat) {
	  // Format numbers in the default locale's format (Example: 18,000,000)
		NumberFormat nf = NumberFormat.getInstance();
		return nf.format(toFormat);
	}
  
}
