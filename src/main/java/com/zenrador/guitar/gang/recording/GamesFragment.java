/*
 * Shows a screen with two game cards and sends each tap to web content bundled in the app's
 * assets. onCreateView inflates the layout and registers the fragment itself as the click listener
 * for both cards. onClick switches on the tapped view's id. The locate card swaps a WebFragment
 * into the host's frameLayout container, with slide animations and a back-stack entry. The
 * identify card starts a separate landscape activity and passes the page path as an extra. The
 * action bar is hidden while the fragment is resumed.
 */
package com.zenrador.guitar.gang.recording;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.OfflineWebViewContainerLandscape;
import com.zenrador.guitar.gang.fragment.container.WebFragment;

public class GamesFragment extends Fragment implements View.OnClickListener {
    LinearLayout locateCard, identifyCard;
    Intent identifyIntent;

    public GamesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        // Calls show() on the same object that onResume calls hide() on, so the two calls stay paired across
        // these callbacks.
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_games, container, false);
        getActivity().setTitle("Mastery");

        locateCard = (LinearLayout) rootView.findViewById(R.id.game_locate);
        identifyCard = (LinearLayout) rootView.findViewById(R.id.game_identify);

        locateCard.setOnClickListener(this);
        identifyCard.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        // Only the two cards register this listener, so no other id reaches this switch.
        switch (view.getId()){
            case R.id.game_locate:
                // The page is passed under the argument key "url". The identify branch passes its
                // page under the intent extra key "URL", which goes to a different receiver type.
                bundle.putString("url", "file:///android_asset/page/locate/index.html");
                fragment = new WebFragment();
                fragment.setArguments(bundle);
                // replace removes whatever fragment is in frameLayout, including this one.
                // addToBackStack lets Back undo the swap, and the last two animations play on that
                // pop.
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

                break;
            case R.id.game_identify:
                // Starts an activity instead of swapping fragments, so this fragment stays in
                // place underneath the new activity.
                identifyIntent = new Intent(getActivity(), OfflineWebViewContainerLandscape.class);
                identifyIntent.putExtra("URL", "file:///android_asset/page/identify/index.html");
                startActivity(identifyIntent);

                break;

        }
    }
}
