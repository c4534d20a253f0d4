/*
 * Counts down a few seconds before a round, showing the whole seconds left and playing a tick on
 * each step, then resets the stored lives and score and swaps in JuegoModoDomFragment. The timer
 * built in onViewCreated is paused and resumed by the fragment's own callbacks, and the tick
 * player is rebuilt on each tick and released with the view.
 */
package com.zenrario.pokecry.fragmentsmododominguero;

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

public class CuentaAtrasFragment extends Fragment {
    TextView textViewCuentaAtras;
    Hourglass countDown;
    MediaPlayer mpTick;
    boolean isPaused = false;
    int ended = 0;

    public CuentaAtrasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cuenta_atras, container, false);
    }

    @Override
    public void onPause() {
        countDown.pauseTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // onResume follows onViewCreated in the fragment lifecycle, so countDown is already set
        // here.
        countDown.resumeTimer();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases whichever player the last tick created.
        mpTick.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCuentaAtras = getView().findViewById(R.id.textViewCuentraAtras2);
        mpTick = MediaPlayer.create(getActivity(), getResources().getIdentifier("tick","raw", getActivity().getPackageName()));

        countDown = new Hourglass(3000,1000) {
            @Override
            public void onTimerTick(long timeleft) {
                // Integer division: 2500 ms left shows 2, and anything under 1000 gives 0, which
                // is skipped so 0 is never shown.
                long tick = timeleft / 1000;

                if(tick > 0)
                {
                    textViewCuentaAtras.setText(String.valueOf(tick));
                    //Solo se cambia el sonido si el fragment sigue unido a la actividad
                    if(getActivity()!=null)
                    {
                        if(mpTick.isPlaying())
                        {
                            mpTick.stop();
                        }
                        if(isAdded())
                        {
                            // A new player per tick restarts the sound from the beginning; the old
                            // one is released first so only one is held at a time.
                            mpTick.reset();
                            mpTick.release();
                            mpTick = MediaPlayer.create(getActivity(), getResources().getIdentifier("tick","raw", getActivity().getPackageName()));
                            mpTick.start();
                        }
                    }
                }
            }

            @Override
            public void onTimerFinish() {
                // getActivity and getFragmentManager are only usable while the fragment is
                // attached.
                if(isAdded())
                {//Se inicializan los campos
                    SharedPreferences app_preferences = getActivity().getSharedPreferences("modoDominguero", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = app_preferences.edit();
                    // Clearing drops values from an earlier round before the starting 3 lives and
                    // 0 score are written.
                    editor.clear();
                    editor.putInt("vidas",3);
                    editor.putInt("puntuacion",0);
                    editor.apply();
                    ended = 1;
                    getFragmentManager().beginTransaction().replace(R.id.containerModoDominguero, new JuegoModoDomFragment()).commit();
                }
            }
        };
    }
}
