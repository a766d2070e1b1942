/*
 * Builds a profile and about screen made of cards and buttons that open sub-screens, dialogs or
 * other apps, plus an options menu. onCreateView inflates the main layout and, separately, the
 * report input view that the report dialog later embeds. It then registers this fragment as the
 * click listener for the five views. Taps and menu items are dispatched by view or item id.
 * Sub-screens go through showFragment or showPrivacy, which replace the host's frameLayout content
 * and push a back-stack entry. Rating, suggesting, sharing and reporting hand off to other apps
 * through intents.
 */
package com.zenrador.guitar.gang.recording;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.WebFragment;

public class MeFragment extends Fragment implements View.OnClickListener {
    Intent facebookIntent, rateIntent, shareIntent;
    Button reportButton, rateButton, suggestButton;
    LinearLayout profileCard, recordingsCard;
    EditText reportInput;

    View rootView, inputView;
    MaterialDialog reportDialog, comingSoonDialog;

    Fragment subFragment;


    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * This is the shared transaction for sub-screens. replace swaps this fragment out of
     * frameLayout, and addToBackStack lets Back return here using the pop animations slide_in_left
     * and slide_out_right.
     */
    private void showFragment(Fragment fragment){
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                )
                .replace(R.id.frameLayout,fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showComingSoon(){
        // Each call builds and shows a new dialog and overwrites the field, so only the latest
        // dialog is referenced.
        comingSoonDialog = new MaterialDialog.Builder(getContext())
                .content("Available soon")
                .show();

    }

    /**
     * Uses the same transaction as showFragment, applied to a WebFragment whose "url" argument
     * names a bundled asset page.
     */
    private void showPrivacy() {
        Bundle bundle = new Bundle();
        Fragment fragment;
        bundle.putString("url", "file:///android_asset/page/t.html");
        fragment = new WebFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                )
                .replace(R.id.frameLayout,fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * inputView is inflated once in onCreateView and reused here, so text typed earlier is still in
     * reportInput the next time the dialog opens, until onCreateView runs again.
     */
    private void showReportDialog(){
         // onPositive hands the Send press to sendReport. Cancel has no callback of its own and
         // only closes the dialog.
         reportDialog = new MaterialDialog.Builder(getContext())
                .title("Report")
                .customView(inputView, true)
                .negativeText("Cancel")
                .positiveText("Send")
                .onPositive(this::sendReport)
                .show();
    }

    /**
     * reportInput is read at the moment Send is pressed, so the body is whatever the reused input
     * view holds, and it may be empty. The message/rfc822 type narrows the chooser to apps that
     * handle email-style messages.
     */
    private void sendReport(MaterialDialog dialog, DialogAction which) {
        String bodyMessage = reportInput.getText().toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@guitar-app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Improvement of Guitar Master");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyMessage);
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Send email via:"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // These items are only offered because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_about, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // Inflated with no parent because it is not part of this fragment's layout. It is later
        // given to the report dialog as its custom view.
        inputView = inflater.inflate(R.layout.input_user, null);
        reportInput = (EditText) inputView.findViewById(R.id.userInput);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(" ");
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // rateIntent gets its data later, in the me_rate branch of onClick, depending on whether a
        // store app can handle it.
        rateIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent = new Intent(Intent.ACTION_VIEW);

        profileCard = (LinearLayout) rootView.findViewById(R.id.me_profile);
        recordingsCard = (LinearLayout) rootView.findViewById(R.id.me_recordings);
        reportButton = (Button) rootView.findViewById(R.id.me_report);
        rateButton = (Button) rootView.findViewById(R.id.me_rate);
        suggestButton = (Button) rootView.findViewById(R.id.me_suggest);

        profileCard.setOnClickListener(this);
        recordingsCard.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        suggestButton.setOnClickListener(this);

        // Without this call the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_profile:
                showComingSoon();
                break;

            case R.id.me_recordings:
                // A fresh RecordingsFragment is created on every tap, and the field keeps only the
                // latest one.
                subFragment = new RecordingsFragment();
                showFragment(subFragment);
                break;

            case R.id.me_report:
                showReportDialog();
                break;

            case R.id.me_rate:
                // The market: URI is tried first. If no activity handles it, startActivity throws
                // ActivityNotFoundException and the same intent is retried with a web URL.
                try {
                    rateIntent.setData(Uri.parse("market://details?id=YOUR_APP_ID"));
                    getActivity().startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser
                    rateIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                    getActivity().startActivity(rateIntent);
                }
                break;
            case R.id.me_suggest:
                // Uses a new local intent, so the facebookIntent field is not touched by this
                // button.
                Intent facebookPageIntent = new Intent(Intent.ACTION_VIEW);
                facebookPageIntent.setData(Uri.parse("http://m.facebook.com/example.page"));
                getActivity().startActivity(facebookPageIntent);
                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_facebook:
                facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse("http://m.facebook.com/example.page"));
                getActivity().startActivity(facebookIntent);
                break;
            case R.id.menu_settings:
                showFragment(new SettingsFragment());
                break;
            case R.id.menu_privacy:
                showPrivacy();
                break;
            case R.id.menu_share:
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Guitar Master");
                String sharingMessage = "Guitar Master\n\nhttps://play.google.com/store/apps/details?id=YOUR_APP_ID";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingMessage);
                // Any exception from starting the chooser is caught and only printed, so a failed
                // share leaves the screen as it was.
                try {
                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

        }

        // Every item is reported as consumed, including ids that no case matches, so the menu
        // event is not passed on.
        return true;
    }

    /**
     * Called from onDestroyView, so the dialogs, root view and sub-screen are not held after the view is
     * gone.
     */
    public void releaseViews(){
        reportDialog = null;
        comingSoonDialog = null;
        rootView = null;
        subFragment = null;
    }
}
