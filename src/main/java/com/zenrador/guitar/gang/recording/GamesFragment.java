package com.zenrador.guitar.gang.recording;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import b.k.a.c_2;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.OfflineWebViewContainerLandscape;
import com.zenrador.guitar.gang.fragment.container.WebFragment;

/**
 * Opens the two game screens from the cards in fragment_games.
 */
public class GamesFragment extends c_2 implements View.OnClickListener {
    LinearLayout locateCard, identifyCard;
    Intent identifyIntent;

    public GamesFragment() {
        // Required empty public constructor
    }

    @Override
    public void B0() {
        super.B0();
        ((androidx.appcompat.app.c_2) q()).C().l();
    }

    @Override
    public void E0() {
        // Calls z() on the same object that B0 calls l() on, so the two calls stay paired across
        // these callbacks.
        super.E0();
        ((androidx.appcompat.app.c_2) q()).C().z();
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_games, container, false);
        q().setTitle("Mastery");

        locateCard = (LinearLayout) rootView.findViewById(R.id.game_locate);
        identifyCard = (LinearLayout) rootView.findViewById(R.id.game_identify);

        locateCard.setOnClickListener(this);
        identifyCard.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        c_2 fragment;
        switch (view.getId()){
            // Locate runs inside frameLayout as a WebFragment and gets its asset page under the
            // lowercase bundle key "url".
            case R.id.game_locate:
                bundle.putString("url", "file:///android_asset/page/locate/index.html");
                fragment = new WebFragment();
                fragment.i1(bundle);
                C().a()
                        .j(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                        )
                        .h(R.id.frameLayout,fragment)
                        .c(null)
                        .e();

                break;
            case R.id.game_identify:
                // Identify opens a separate activity instead, and that container takes the page
                // under the uppercase extra "URL".
                identifyIntent = new Intent(q(), OfflineWebViewContainerLandscape.class);
                identifyIntent.putExtra("URL", "file:///android_asset/page/identify/index.html");
                s1(identifyIntent);

                break;

        }
    }
}
