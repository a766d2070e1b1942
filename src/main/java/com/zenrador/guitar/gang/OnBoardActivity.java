/*
 * Shows a first-run screen with two switches, each writing its boolean to the shared preferences
 * file as soon as it changes. The done button clears the firstStart flag that SplashActivity reads
 * and moves on to MainActivity.
 */
package com.zenrador.guitar.gang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class OnBoardActivity extends AppCompatActivity {

  private Button doneButton;
  Switch tagalogSwitch;
  Switch englishSwitch;
  Intent launchIntent;

  /**
   * Clearing firstStart makes SplashActivity open MainActivity on every later launch. Onboarding
   * finishes, so back from MainActivity leaves the app.
   */
  private void completeOnboarding(SharedPreferences.Editor editor, View view){
    editor.putBoolean("firstStart", false);
    editor.apply();
    launchIntent = new Intent(OnBoardActivity.this, MainActivity.class);
    startActivity(launchIntent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The file name must match the one SplashActivity reads, or the firstStart flag would not be
    // seen there.
    final SharedPreferences sharedPrefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
    // One editor is shared by both switch listeners and completeOnboarding. apply writes in the
    // background.
    final SharedPreferences.Editor editor = sharedPrefs.edit();
    // Both keys default to true, so an untouched install shows both switches on.
    final boolean switchEnglish = sharedPrefs.getBoolean("isPopularOn", true);
    final boolean switchTagalog = sharedPrefs.getBoolean("isTagalogOn", true);
    setContentView(R.layout.activity_onboard);
    englishSwitch = findViewById(R.id.switch_EN);
    // The state is set before the listener is attached, so restoring it does not write it back.
    englishSwitch.setChecked(switchEnglish);
    englishSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      editor.putBoolean("isPopularOn", isChecked);
      editor.apply();
    });
    tagalogSwitch = findViewById(R.id.switch_PH);
    tagalogSwitch.setChecked(switchTagalog);
    tagalogSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      editor.putBoolean("isTagalogOn", isChecked);
      editor.apply();
    });
    doneButton = findViewById(R.id.btn_songbook_done);
    doneButton.setOnClickListener((view) -> completeOnboarding(editor, view));
  }

  /**
   * Drops the view and intent references as the activity is destroyed.
   */
  @Override public void onDestroy() {
    doneButton = null;
    tagalogSwitch = null;
    englishSwitch = null;
    launchIntent = null;
    super.onDestroy();
  }
}
