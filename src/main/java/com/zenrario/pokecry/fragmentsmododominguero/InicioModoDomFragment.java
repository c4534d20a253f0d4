/*
 * Title screen for this mode. It plays looping background music for the fragment's whole life,
 * picks the title image by device language and moves on to CuentaAtrasFragment when the start
 * button is tapped. The player created in onCreate is paused and restarted with the fragment and
 * released in onDestroy.
 */
package com.zenrario.pokecry.fragmentsmododominguero;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrario.pokecry.R;

import java.util.Locale;

public class InicioModoDomFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    MediaPlayer mpSong;
    Button btnInicio;
    ImageView img;

    private String mParam1;
    private String mParam2;

    public InicioModoDomFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static InicioModoDomFragment newInstance(String param1, String param2) {
        InicioModoDomFragment fragment = new InicioModoDomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so the music lasts as long as the
        // fragment itself.
        mpSong = MediaPlayer.create(getActivity(), getResources().getIdentifier("ranger","raw", getActivity().getPackageName()));
        mpSong.setVolume(0.5f, 0.5f);
        mpSong.setLooping(true);
        mpSong.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnInicio = getView().findViewById(R.id.buttonStartDom);
        img = getView().findViewById(R.id.textViewTitleDominguera);
        String lang = Locale.getDefault().getLanguage();
        // The layout's image is used for Spanish; any other language switches to the English title
        // image.
        if (!lang.equals("es")) {
            img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.dominguera_eng));
        }
        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing without adding to the back stack removes this fragment, which stops
                // its music through onDestroy.
                getFragmentManager().beginTransaction().replace(R.id.containerModoDominguero, new CuentaAtrasFragment()).commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mpSong.stop();
        // Stop, reset and release in this order free the player; mpSong must not be used after
        // this.
        mpSong.reset();
        mpSong.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        mpSong.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mpSong.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inicio_modo_dom, container, false);
    }
}
