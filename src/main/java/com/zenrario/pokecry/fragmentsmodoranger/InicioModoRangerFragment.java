/*
 * Title screen of Ranger mode, which plays a looping background song for the fragment's whole life
 * and starts a round from its button. The song is created in onCreate, paused and restarted with
 * onPause and onResume, and released in onDestroy. Pressing start zeroes the score and hands the
 * container to CuentaAtrasRangerFragment.
 */
package com.zenrario.pokecry.fragmentsmodoranger;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrario.pokecry.R;

import java.util.Locale;

public class InicioModoRangerFragment extends Fragment {
    Button btnInicio;
    MediaPlayer mpSong;
    ImageView titleImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Song
        mpSong = MediaPlayer.create(getActivity(), getResources().getIdentifier("dominguera", "raw", getActivity().getPackageName()));
        // Plays at half volume on both channels, and looping makes the track repeat until
        // onDestroy stops it.
        mpSong.setVolume(0.5f, 0.5f);
        mpSong.setLooping(true);
        mpSong.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the playback position, so onResume carries the song on instead of
        // restarting it.
        mpSong.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mpSong.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inicio_modo_entrenador, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnInicio = getView().findViewById(R.id.buttonStartDom);
        titleImage = getView().findViewById(R.id.textViewTitleDominguera);

        //if it's not Spanish the title changes to English
        if(!Locale.getDefault().getLanguage().equals("es"))
            titleImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ranger_eng));

        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //sets the score data to 0
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("modoRanger", Context.MODE_PRIVATE).edit();
                // Only puntuacion is reset here, while fallos and the other keys are cleared when
                // the countdown finishes.
                editor.putInt("puntuacion", 0);
                editor.apply();

                FragmentTransaction fraT = getFragmentManager().beginTransaction();
                fraT.replace(R.id.containerModoRanger,new CuentaAtrasRangerFragment());
                fraT.commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop and reset run before release, and mpSong must not be touched after this.
        mpSong.stop();
        mpSong.reset();
        mpSong.release();
    }
}
