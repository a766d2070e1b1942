/*
 * Shows two switches whose states are loaded from and saved to the "sharedPrefs" preferences file.
 * onCreateView reads the stored booleans, each defaulting to true when the key is absent. It then
 * sets the action bar title and up button and checks each switch from its stored value. Finally it
 * installs listeners that write the new value back whenever a switch is toggled.
 */
package com.zenrador.guitar.gang.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;

public class SettingsFragment extends Fragment  {

    Button actionButton;
    View rootView;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // One editor is shared by both listeners. apply updates the in-memory preferences at once
        // and writes to disk asynchronously.
        SharedPreferences.Editor  preferenceEditor = sharedPreferences.edit();
        boolean isPopularOn = sharedPreferences.getBoolean("isPopularOn", true);
        boolean isTagalogOn = sharedPreferences.getBoolean("isTagalogOn", true);
        boolean isClassicOn = sharedPreferences.getBoolean("isClassicOn", true);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("SETTINGS");
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Switch enSwitch = (Switch) rootView.findViewById(R.id.switch_EN);
        enSwitch.setChecked(isPopularOn);

        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it back.
        enSwitch.setOnCheckedChangeListener((view, checked) -> {
                preferenceEditor.putBoolean("isPopularOn", checked);
                preferenceEditor.apply();
        });

        final Switch phSwitch = (Switch) rootView.findViewById(R.id.switch_PH);
        phSwitch.setChecked(isTagalogOn);

        phSwitch.setOnCheckedChangeListener((view, checked) -> {
            preferenceEditor.putBoolean("isTagalogOn", checked);
            preferenceEditor.apply();
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared before super.onDestroyView, so nothing here keeps the inflated layout
        // alive after the view is destroyed.
        this.rootView = null;
        this.actionButton = null;
        super.onDestroyView();
    }



}
