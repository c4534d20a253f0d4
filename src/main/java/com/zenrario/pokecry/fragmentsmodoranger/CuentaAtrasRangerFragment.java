/*
 * Shows a three-second countdown before a Ranger round and plays a tick sound for each whole
 * second still shown. The timer is built in onViewCreated and follows the fragment's pause and
 * resume, and the tick player is released with the view. When the countdown ends, it wipes the
 * modoRanger preferences, seeds zero scores and an empty summary, and puts JuegoModoRangerFragment
 * in the same container.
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
import android.widget.TextView;

import com.ankushgrover.hourglass.Hourglass;
import com.zenrario.pokecry.R;

public class CuentaAtrasRangerFragment extends Fragment {

    TextView textViewCuentaAtras;
    /**
     * The tick handler replaces this player with a new one on each tick, so onDestroyView releases
     * whichever player the field holds last.
     */
    MediaPlayer tickPlayer;
    Hourglass countDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cuenta_atras_ranger, container, false);
    }

    @Override
    public void onPause() {
        // countDown is assigned in onViewCreated, which runs before onPause and onResume, so both
        // can rely on it being set.
        countDown.pauseTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        countDown.resumeTimer();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        tickPlayer.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCuentaAtras = getView().findViewById(R.id.textViewCuentraAtras2);

        tickPlayer = MediaPlayer.create(getActivity(),
                getResources().getIdentifier("tick", "raw", getActivity().getPackageName()));

        countDown = new Hourglass(3000, 1000) {
            @Override
            public void onTimerTick(long timeRemaining) {
                // Update UI
                long seconds = timeRemaining/1000;
                // Integer division floors the remaining time, so 2999 ms shows 2, and anything
                // under 1000 ms gives 0 and is skipped with no number and no tick.
                if(seconds > 0){
                    textViewCuentaAtras.setText(String.valueOf(seconds));
                    if ( getActivity() != null){
                        if(tickPlayer.isPlaying()){
                            tickPlayer.stop();
                        }
                        // getResources needs the fragment to be attached, so the player is rebuilt
                        // only while added, and a fresh player each tick plays the clip from its
                        // start.
                        if(isAdded()) {
                            tickPlayer.reset();
                            tickPlayer.release();
                            tickPlayer = MediaPlayer.create(getActivity(),
                                    getResources().getIdentifier("tick", "raw", getActivity().getPackageName()));
                            tickPlayer.start();
                        }
                    }
                }
            }

            @Override
            public void onTimerFinish() {
                if(isAdded()) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("modoRanger", Context.MODE_PRIVATE).edit();
                    // Clearing first drops every other key in modoRanger, so the next round starts
                    // with only these three values.
                    editor.clear();
                    editor.putInt("puntuacion", 0);
                    editor.putInt("fallos", 0);
                    editor.putString("resumen", "");
                    editor.apply();
                    FragmentTransaction fraT = getFragmentManager().beginTransaction();
                    fraT.replace(R.id.containerModoRanger,new JuegoModoRangerFragment());
                    fraT.commit();
                }
            }
        };
    }
}
