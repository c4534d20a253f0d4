/*
 * Shows a short on-screen countdown with a tick sound, then replaces itself with
 * JuegoModoAltoMandoFragment in containerModoAltoMando. onViewCreated zeroes the score in the
 * "altomando" preferences, loads the tick sound and builds the Hourglass timer. onResume and
 * onPause resume and pause that timer, and onDestroyView releases the player. The finish callback
 * clears the "modoAltoMando" preferences, stores a zero score there and swaps the fragment.
 */
package com.zenrario.pokecry.fragmentsmodoaltomando;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ankushgrover.hourglass.Hourglass;
import com.zenrario.pokecry.R;

public class CuentaAtrasAMFragment extends Fragment {

    TextView textViewCuentaAtras;
    MediaPlayer mpTick;
    Hourglass countDown;

    public CuentaAtrasAMFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cuenta_atras_am, container, false);
    }

    @Override
    public void onPause() {
        countDown.pauseTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // resumeTimer is the only call here that sets the timer going; the lifecycle runs it after
        // onViewCreated and again after each onPause.
        countDown.resumeTimer();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        mpTick.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCuentaAtras = getView().findViewById(R.id.textViewCuentraAtras2);
        SharedPreferences settings = getActivity().getSharedPreferences("altomando", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("puntuacion", 0);
        editor.apply();
        mpTick = MediaPlayer.create(getActivity(), getResources().getIdentifier("tick", "raw",
                getActivity().getPackageName()));
        // Times are in milliseconds, as the division by 1000 in onTimerTick shows: a 3000 run with
        // a tick every 1000.
        countDown = new Hourglass(3000,1000) {
            @Override
            public void onTimerTick(long timeRemaining) {
                // Integer division drops the fraction, so 2999 shows 2, and anything under 1000
                // gives 0, which the check skips.
                long time = timeRemaining / 1000;
                if (time > 0) {
                    textViewCuentaAtras.setText(String.valueOf(time));
                    if (getActivity() != null) {
                        if (mpTick.isPlaying()) {
                            mpTick.stop();
                        }
                        // getResources needs an attached fragment; the old player is released and
                        // a new one created so each tick plays the sound from its start.
                        if (isAdded()) {
                            mpTick.reset();
                            mpTick.release();
                            mpTick = MediaPlayer.create(getActivity(), getResources().getIdentifier("tick", "raw",
                                    getActivity().getPackageName()));
                            mpTick.start();
                        }
                    }
                }
            }

            @Override
            public void onTimerFinish() {
                // getActivity and getFragmentManager need the fragment still attached, so a
                // detached fragment skips the switch.
                if (isAdded()) {
                    SharedPreferences settings = getActivity().getSharedPreferences("modoAltoMando", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();
                    editor.putInt("puntuacion", 0);
                    editor.apply();
                    getFragmentManager().beginTransaction().replace(R.id.containerModoAltoMando, new JuegoModoAltoMandoFragment()).commit();
                }
            }
        };
    }

}
