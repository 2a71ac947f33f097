/*
 * Offers two actions: a reset that, once confirmed in a dialog, writes the starting values back
 * into the "clickerScore" preferences, and a dialog titled with the offline-clicks string. The
 * main screen saves its values to that store when paused and reloads them when resumed, so after
 * this screen finishes it shows the reset values.
 */
package de.jalvolia.clicker;

import adrt.ADRTLogCatReader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class SettingsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

    ADRTLogCatReader.onContext(this, "com.aide.ui");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Button resetBtn = findViewById(R.id.reset_btn);
		resetBtn.setOnClickListener(new ResetButtonListener());
		findViewById(R.id.offline_clicks_btn).setOnClickListener(new OfflineClicksInfoListener());
	}

    Context context = this;

    class ResetButtonListener implements View.OnClickListener {
	  public void onClick(View v) {
	    Dialog resetDialog = new Dialog(context);
      resetDialog.setContentView(R.layout.reset_dialog);
      resetDialog.show();
      Button cancelBtn = resetDialog.findViewById(R.id.reset_cancel_btn);
      cancelBtn.setOnClickListener(new CancelResetListener(resetDialog));
      Button confirmBtn = resetDialog.findViewById(R.id.reset_confirm_btn);
      confirmBtn.setOnClickListener(new ConfirmResetListener(resetDialog));
	  }
	  class CancelResetListener implements View.OnClickListener {
      public void onClick(View v) {
        // Only closes the dialog; the stored values stay as they were.
        resetDialog.dismiss();
      }
      private final Dialog resetDialog;
      CancelResetListener(Dialog dialog) {
        resetDialog = dialog;
      }
	  }
	  class ConfirmResetListener implements View.OnClickListener {
      public void onClick(View v) {
        SharedPreferences clickerScore = getApplicationContext().getSharedPreferences("clickerScore", MODE_PRIVATE);
        SharedPreferences.Editor clickerScoreEditor = clickerScore.edit();

        // These are the same defaults MainActivity sets in onCreate and uses as fallbacks in
        // onResume. stoppedTimestamp keeps its stored value, but with clicksPerSecond at 0 the
        // offline earnings computed from it come to zero.
        clickerScoreEditor.putLong("clicks", 0);
        clickerScoreEditor.putLong("upgradeClickerCost", 10);
        clickerScoreEditor.putLong("multiplier", 1);
        clickerScoreEditor.putLong("upgradeAutoClickerCost", 20);
        clickerScoreEditor.putLong("clicksPerSecond", 0);

        clickerScoreEditor.apply();

        resetDialog.dismiss();

        // Closes this screen so the activity below it resumes and reloads the reset values.
        finish();
      }
      private final Dialog resetDialog;
      ConfirmResetListener(Dialog dialog) {
        resetDialog = dialog;
      }
	  }
	}
	
	class OfflineClicksInfoListener implements View.OnClickListener {
	  public void onClick(View v) {
      Dialog offlineClicksInfoDialog = new Dialog(context);
      offlineClicksInfoDialog.setContentView(R.layout.notification_template_part_chronometer);
      offlineClicksInfoDialog.setTitle(R.string.offline_clicks);
      offlineClicksInfoDialog.show();
    }
	}
}
