/*
 * Hosts three bottom-navigation tabs, each selection building a new fragment and swapping it into
 * the frame through a back-stack transaction. onCreate sets up the toolbar, requests storage and
 * audio permissions when storage is not granted, marks and shows the songs tab, and starts the ads
 * SDK. Back pops one entry, and a second back within one second asks whether to leave.
 */
package com.zenrador.guitar.gang;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrador.guitar.gang.lists.BottomNavHelper;
import com.zenrador.guitar.gang.recording.MeFragment;
import com.zenrador.guitar.gang.recording.ToolsFragment;
import com.zenrador.guitar.gang.songbook.SearchFragment;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity {

  private long lastBackPressTime;

  /**
   * Returning true from the handler marks the tapped item as selected.
   */
  private final BottomNavigationView.OnNavigationItemSelectedListener
      navigationListener =
      (item) -> handleNavigationItem(item);

  private boolean handleNavigationItem(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.nav_bottom_songs:
        showFragment(new SearchFragment());
        return true;
      case R.id.nav_bottom_tools:
        showFragment(new ToolsFragment());
        return true;
      case R.id.nav_bottom_me:
        showFragment(new MeFragment());
        return true;
    }
    // Any other id returns false, so the item is not shown as selected.
    return false;
  }

  private void exitApp(DialogInterface dialogInterface, int which) {
    finish();
  }

  /**
   * Each call pushes one back-stack entry, including the first one from onCreate, so back undoes
   * replacements in order.
   */
  private void showFragment(androidx.fragment.app.Fragment fragment) {
    androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.frameLayout, fragment);
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void onBackPressed() {
    // The pop happens on every press, whether or not the exit dialog follows.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    }
    // For example, presses at 5000 and 5800 ms give 5000 + 1000 > 5800, so the dialog shows. A
    // press at 6200 would not. Because the time starts at 0, the first press never qualifies.
    if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
      new AlertDialog.Builder(this, R.style.MyDialogTheme).setMessage("Leaving now?").setCancelable(false)
          .setPositiveButton("Yes", (dialog, which) -> exitApp(dialog, which))
          .setNegativeButton("No", null).show();
    }
    // Updated on every press, so each press is measured against the one just before it.
    lastBackPressTime = System.currentTimeMillis();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO};
    // Only storage is checked, but both permissions are requested when it is missing.
    if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      this.requestPermissions(permissions, 0);
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    final BottomNavigationView navView = findViewById(R.id.navigation);
    navView.setOnNavigationItemSelectedListener(navigationListener);

    BottomNavHelper.disableShiftMode(navView);
    // Matches the tab highlight to the fragment shown on the next line.
    navView.getMenu().findItem(R.id.nav_bottom_songs).setChecked(true);
    showFragment(new SearchFragment());

    // The callback is empty, so the initialization result is ignored.
    MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
      @Override public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status) {
      }
    });
  }

}
