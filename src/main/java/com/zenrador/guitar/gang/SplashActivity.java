/*
 * Routes each launch by the firstStart flag, to OnBoardActivity when it is set and to MainActivity
 * otherwise. It then finishes, so back never returns here.
 */
package com.zenrador.guitar.gang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        // The default of true sends a fresh install, with no saved flag, to onboarding.
        boolean firstStart = prefs.getBoolean("firstStart", true);

        if (firstStart) {
            startActivity( new Intent(SplashActivity.this, OnBoardActivity.class));
        } else {
            startActivity( new Intent(SplashActivity.this, MainActivity.class));
        }
        finish();
    }
}
