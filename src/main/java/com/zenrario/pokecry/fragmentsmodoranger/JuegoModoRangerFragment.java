/*
 * Runs a timed three-choice round: each round draws a target number in 1..151 and two distinct
 * others, pads each to three digits, shuffles them onto three image views (drawable "g" + number)
 * and plays the target's sound (raw "p" + number) through the shared App.mSoundPool. A tap
 * compares the tapped view's index with the target's index in ordenPokemon. It then adds to
 * "puntuacion" or "fallos" in the "modoRanger" preferences and appends an entry to "resumen", and
 * reDoAll builds the next round after 650 ms. A 61-second CountDownTimer shows the remaining
 * seconds and finally swaps in FinJuegoRangerFragment, or defers that to onResume while paused.
 * onViewCreated binds the views before calling doAll, since doAll writes to them.
 */
package com.zenrario.pokecry.fragmentsmodoranger;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrario.pokecry.App;
import com.zenrario.pokecry.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class JuegoModoRangerFragment extends Fragment {

    TextView textViewTiempoRestante;
    GifImageView gifOpcion1, gifOpcion2, gifOpcion3;

    /**
     * Three-digit zero-padded strings; numeroPokemonBueno is the target whose sound plays, the
     * other two are distractors.
     */
    String numeroPokemonBueno, numeroPokemon2, numeroPokemon3;
    /**
     * The three numbers in shuffled order; index i is shown on view i+1, so the target's index
     * tells which view is correct.
     */
    List<String> ordenPokemon;
    String resumen;
    /**
     * Read only by doAll; -1 means no number has been drawn yet.
     */
    int lastPokemon = -1;
    CountDownTimer cuentaAtras;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor edit;
    /**
     * Sample id returned by SoundPool.load for the current target, unloaded before the next load
     * and in onDestroyView.
     */
    int sound;
    /**
     * Stream id from play; 0 means nothing has played yet, so there is no stream to stop.
     */
    int streamId = 0;
    /**
     * Number shown on each view, used to record which number was tapped on a miss.
     */
    String gif1, gif2, gif3;
    boolean isPaused = false;
    boolean ended = false;
    /** Set while reDoAll waits to show the next round; taps are ignored until it is shown. */
    boolean isWaiting = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_juego_modo_rang, container, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces whatever is in R.id.containerModoRanger with the end screen; it calls getActivity()
     * directly, so callers need the fragment attached.
     */
    public void endGameFragment(){
        if (getActivity().getSupportFragmentManager() != null){
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerModoRanger,new FinJuegoRangerFragment())
                    .commit();
        }
    }

    public void doAll(){
        // nextInt(151) yields 0..150, so the draw is 1..151.
        int numeroPokemon = 1 + new Random().nextInt(151);
        // On the first call the draw is only recorded; later, a draw equal to lastPokemon is
        // redrawn until it differs and the new value is recorded.
        if (lastPokemon == -1){
            lastPokemon = numeroPokemon;
        } else {
            if (lastPokemon == numeroPokemon){
                do {
                    numeroPokemon = 1 + new Random().nextInt(151);
                } while (numeroPokemon == lastPokemon);
                lastPokemon = numeroPokemon;
            }
        }
        // Pads short numbers so resource names match, e.g. 7 becomes "007", 42 becomes "042", 151
        // stays "151".
        if (String.valueOf(numeroPokemon).length() < 3 ){
            numeroPokemonBueno = StringUtils.leftPad(String.valueOf(numeroPokemon),3,"0");
        } else {
            numeroPokemonBueno = String.valueOf(numeroPokemon);
        }


        // Redraws until the second number's padded string differs from the target's.
        do {
            numeroPokemon = 1 + new Random().nextInt(151);
            if (String.valueOf(numeroPokemon).length() < 3 ){
                numeroPokemon2 = StringUtils.leftPad(String.valueOf(numeroPokemon),3,"0");
            } else {
                numeroPokemon2 = String.valueOf(numeroPokemon);
            }
        } while (numeroPokemonBueno.equals(numeroPokemon2));
        // The third number must differ from both earlier ones, so all three views show different
        // numbers.
        do {
            numeroPokemon = 1 + new Random().nextInt(151);
            if (String.valueOf(numeroPokemon).length() < 3 ){
                numeroPokemon3 = StringUtils.leftPad(String.valueOf(numeroPokemon),3,"0");
            } else {
                numeroPokemon3 = String.valueOf(numeroPokemon);
            }
        } while (numeroPokemonBueno.equals(numeroPokemon3) || (numeroPokemon2.equals(numeroPokemon3)));
        ordenPokemon = new ArrayList<>(Arrays.asList(numeroPokemonBueno, numeroPokemon2, numeroPokemon3));
        // Shuffling places the target at a random index from 0 to 2, which the click handlers
        // later look up with indexOf.
        Collections.shuffle(ordenPokemon);
        for (int i = 0; i<ordenPokemon.size();i++){
            if (i == 0){
                gifOpcion1.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
                gif1 = ordenPokemon.get(i);
            } else if (i == 1){
                gifOpcion2.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
                gif2 = ordenPokemon.get(i);
            } else {
                gifOpcion3.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
                gif3 = ordenPokemon.get(i);
            }
        }
        // Stops the previous round's sound so two cries never overlap.
        if (streamId != 0) {
            App.mSoundPool.stop(streamId);
        }
        // Loading is asynchronous, so playback starts in onLoadComplete, not here; the listener
        // set below replaces any earlier listener on the shared pool.
        sound = App.mSoundPool.load(getActivity(),getResources().getIdentifier("p" + numeroPokemonBueno, "raw", getActivity().getPackageName()),1);
        App.mSoundPool.setOnLoadCompleteListener(new  SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays whatever sample id the field holds at completion, at full volume on both
                // channels, priority 1, no loop, normal rate.
                streamId = App.mSoundPool.play(sound,1,1,1,0,1);
            }
        });

    }
    public void reDoAll(){
        // Set before posting so every tap during the 650 ms delay is dropped by the click
        // handlers.
        isWaiting = true;
        // The Handler binds to the calling thread's looper, here the main thread of the click, so
        // the Runnable can touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isWaiting = false;
                // The next round is drawn the same way as in doAll: padded target, then two
                // distinct distractors.
                int numeroPokemon = 1 + new Random().nextInt(151);
                if (String.valueOf(numeroPokemon).length() < 3 ){
                    numeroPokemonBueno = StringUtils.leftPad(String.valueOf(numeroPokemon),3,"0");
                } else {
                    numeroPokemonBueno = String.valueOf(numeroPokemon);
                }


                do {
                    numeroPokemon = 1 + new Random().nextInt(151);
                    if (String.valueOf(numeroPokemon).length() < 3 ){
                        numeroPokemon2 = StringUtils.leftPad(String.valueOf(numeroPokemon),3,"0");
                    } else {
                        numeroPokemon2 = String.valueOf(numeroPokemon);
                    }
                } while (numeroPokemonBueno.equals(numeroPokemon2));
                do {
                    numeroPokemon = 1 + new Random().nextInt(151);
                    if (String.valueOf(numeroPokemon).length() < 3 ){
                        numeroPokemon3 = StringUtils.leftPad(String.valueOf(numeroPokemon),3,"0");
                    } else {
                        numeroPokemon3 = String.valueOf(numeroPokemon);
                    }
                } while (numeroPokemonBueno.equals(numeroPokemon3) || (numeroPokemon2.equals(numeroPokemon3)));
                ordenPokemon = new ArrayList<>(Arrays.asList(numeroPokemonBueno, numeroPokemon2, numeroPokemon3));
                Collections.shuffle(ordenPokemon);

                // The delayed Runnable can run after the fragment is detached; views, resources
                // and getActivity() are only touched while isAdded() is true.
                if (isAdded()){
                    for (int i = 0; i<ordenPokemon.size();i++){
                        if (i == 0){
                            gifOpcion1.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
                            gif1 = ordenPokemon.get(i);
                        } else if (i == 1){
                            gifOpcion2.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
                            gif2 = ordenPokemon.get(i);
                        } else {
                            gifOpcion3.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
                            gif3 = ordenPokemon.get(i);
                        }
                    }
                    if (streamId != 0) {
                        App.mSoundPool.stop(streamId);
                    }
                    // Releases the previous round's sample before loading the new target's sound.
                    App.mSoundPool.unload(sound);
                    sound = App.mSoundPool.load(getActivity(),getResources().getIdentifier("p" + numeroPokemonBueno, "raw", getActivity().getPackageName()),1);
                    App.mSoundPool.setOnLoadCompleteListener(new  SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            streamId = App.mSoundPool.play(sound,1,1,1,0,1);
                        }
                    });
                }
            }
        },650);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTiempoRestante = getView().findViewById(R.id.textViewTiempo);
        gifOpcion1 = getView().findViewById(R.id.imageViewOpcion1);
        gifOpcion2 = getView().findViewById(R.id.imageViewOpcion2);
        gifOpcion3 = getView().findViewById(R.id.imageViewOpcion3);
        textViewTiempoRestante.setTextColor(getResources().getColor(R.color.material_blue_grey_95));
        // The same "modoRanger" preferences file that TimeLineFragment reads "resumen" from.
        sharedPreferences = getActivity().getSharedPreferences("modoRanger", Context.MODE_PRIVATE);
        // One editor serves every tap; each tap writes and then calls apply.
        edit = sharedPreferences.edit();
        // Runs only after the three views are bound above, since it sets their images.
        doAll();

        gifOpcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWaiting) {
                    return;
                }
                // The first view is correct when the target sits at index 0; e.g. order
                // ["042","007","151"] with target "007" gives index 1, so only the second view
                // scores.
                if (ordenPokemon.indexOf(numeroPokemonBueno) == 0){
                    // Read-modify-write: the stored score plus one, starting from 0 when absent;
                    // this class adds to it and does not reset it.
                    edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) + 1);
                    resumen = numeroPokemonBueno + ",success;";
                    // Appends an entry such as "007,success;", so "resumen" grows into a
                    // ';'-separated log of every tap.
                    edit.putString("resumen", sharedPreferences.getString("resumen", "") + resumen);
                } else {
                    // A miss records the tapped number, not the target, e.g. "042,fail;".
                    resumen = gif1 + ",fail;";
                    edit.putInt("fallos", sharedPreferences.getInt("fallos", 0) + 1);
                    Log.i("a", gif1);
                    edit.putString("resumen", sharedPreferences.getString("resumen", "") + resumen);
                }
                // The next round is scheduled after every tap, hit or miss; taps during the 650 ms
                // delay are ignored.
                edit.apply();
                reDoAll();
            }
        });
        gifOpcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWaiting) {
                    return;
                }
                // Same handling as the first view, correct when the target is at index 1.
                if (ordenPokemon.indexOf(numeroPokemonBueno) == 1){
                    edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) + 1);
                    resumen = numeroPokemonBueno + ",success;";
                    edit.putString("resumen", sharedPreferences.getString("resumen", "") + resumen);
                } else {
                    resumen = gif2 + ",fail;";
                    edit.putInt("fallos", sharedPreferences.getInt("fallos", 0) + 1);
                    edit.putString("resumen", sharedPreferences.getString("resumen", "") + resumen);
                    Log.i("a", gif2);
                }
                edit.apply();
                reDoAll();
            }
        });
        gifOpcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWaiting) {
                    return;
                }
                // Same handling as the first view, correct when the target is at index 2.
                if (ordenPokemon.indexOf(numeroPokemonBueno) == 2){
                    edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) + 1);
                    resumen = numeroPokemonBueno + ",success;";
                    edit.putString("resumen", sharedPreferences.getString("resumen", "") + resumen);
                } else {
                    resumen = gif3 + ",fail;";
                    edit.putInt("fallos", sharedPreferences.getInt("fallos", 0) + 1);
                    edit.putString("resumen", sharedPreferences.getString("resumen", "") + resumen);
                    Log.i("a", gif3);
                }
                edit.apply();
                reDoAll();
            }
        });
        // 61 seconds with a tick each second; integer division truncates, so 45999 ms shows "45".
        cuentaAtras = new CountDownTimer(61000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                textViewTiempoRestante.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The timer may finish after the fragment is detached; with no activity nothing is
                // recorded or replaced.
                if (getActivity() != null) {
                    ended = true;
                    // While paused the replacement is skipped and the ended flag makes onResume do
                    // it.
                    if (!isPaused) {
                        endGameFragment();
                    }
                }
            }
        };
        cuentaAtras.start();
    }

    @Override
    public void onResume() {
        isPaused = false;
        // Covers a timer that finished while the fragment was paused.
        if (ended){
            endGameFragment();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick from writing to a view that is gone and onFinish from switching
        // screens later.
        cuentaAtras.cancel();
        App.mSoundPool.unload(sound);
        super.onDestroyView();
    }
}
