/*
 * Runs one round of a sound-guessing game. A sound is played for one randomly drawn number, and
 * the player taps which of three animated images matches it before the countdown runs out. Score
 * and lives persist in the "modoDominguero" preferences file, so each round reads them when its
 * view is created and writes them after an answer or a timeout. Every outcome shows a result
 * dialog, waits two seconds, then replaces this fragment with a fresh round, or with
 * FinJuegoFragment once lives reach zero. The pause flag and the ended code defer that replacement
 * to onResume when the delay expires while paused.
 */
package com.zenrario.pokecry.fragmentsmododominguero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenrario.pokecry.App;
import com.zenrario.pokecry.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class JuegoModoDomFragment extends Fragment {

    TextView textViewPuntuacion, textViewTiempoRestante;
    ImageView imageViewcorazon1, imageViewcorazon2, imageViewcorazon3, imageViewFlauta;
    GifImageView gifOpcion1, gifOpcion2, gifOpcion3;
    /**
     * Stays null while the round is open and is set once it is answered or timed out, which is
     * what the click handlers and onResume test. Each new fragment instance starts with it null.
     */
    SweetAlertDialog dialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor edit;
    CountDownTimer cuentaAtras;
    /**
     * Three-digit, zero-padded number of the correct option, e.g. "007". It names both the raw
     * sound and one of the three drawables.
     */
    String numeroPokemonBueno;
    /**
     * The three distinct numbers in display order after shuffling. The index of numeroPokemonBueno
     * here is the position of the right answer.
     */
    List<String> ordenPokemon;
    Animation anim;
    /**
     * sound is the sample ID from SoundPool.load. streamId is what play returned, and it stays 0
     * until a stream has started.
     */
    int sound, streamId = 0;
    boolean isPaused = false;
    int ended = 0; //0 - do nothig, 1 - end, 2 = reload

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_juego_modo_dom, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //--- INICIO RELOAD PANTALLA ---//

    public void reloadFragment(){

        // Committing a brand-new instance starts a whole new round: new random numbers, a new
        // timer, and score and lives read again from preferences.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerModoDominguero, new JuegoModoDomFragment()).commit();
    }

    //--- INICIO END GAME ---//

    public void endGameFragment(){

        // Called only when the stored lives have reached zero.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerModoDominguero, new FinJuegoFragment()).commit();
    }

    //--- INICIO RELOAD ---//

    public void end(){

        // Commits the same transaction as reloadFragment, replacing this fragment with a new
        // round.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerModoDominguero, new JuegoModoDomFragment()).commit();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewPuntuacion = getView().findViewById(R.id.textViewPuntucacion);
        textViewTiempoRestante = getView().findViewById(R.id.textViewTiempo);
        imageViewcorazon1 = getView().findViewById(R.id.imageViewVida1);
        imageViewcorazon2 = getView().findViewById(R.id.imageViewVida2);
        imageViewcorazon3 = getView().findViewById(R.id.imageViewVida3);
        imageViewFlauta = getView().findViewById(R.id.imageViewFlauta);
        gifOpcion1 = getView().findViewById(R.id.imageViewOpcion1);
        gifOpcion2 = getView().findViewById(R.id.imageViewOpcion2);
        gifOpcion3 = getView().findViewById(R.id.imageViewOpcion3);

        textViewTiempoRestante.setTextColor(getResources().getColor(R.color.material_blue_grey_95));

        // --- SHARED PREFERENCES ---//

        sharedPreferences = getActivity().getSharedPreferences("modoDominguero", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();

        // Missing score reads as 0, so the first round shows 0.
        textViewPuntuacion.setText(String.valueOf(sharedPreferences.getInt("puntuacion", 0)));

        // --- VIDAS ESTADO ---//

        if(sharedPreferences.getInt("vidas", 3) == 3){
            // Lives default to 3. A stored 3 shows three hearts and 2 shows two. Any other stored
            // value shows a single heart, with the rest cleared to transparent.
            imageViewcorazon1.setImageResource(R.drawable.heart_pokemon_red);
            imageViewcorazon2.setImageResource(R.drawable.heart_pokemon_red);
            imageViewcorazon3.setImageResource(R.drawable.heart_pokemon_red);
        }else if(sharedPreferences.getInt("vidas", 3) == 2){
            imageViewcorazon1.setImageResource(R.drawable.heart_pokemon_red);
            imageViewcorazon2.setImageResource(R.drawable.heart_pokemon_red);
            imageViewcorazon3.setImageResource(android.R.color.transparent);
        }else {
            imageViewcorazon1.setImageResource(R.drawable.heart_pokemon_red);
            imageViewcorazon2.setImageResource(android.R.color.transparent);
            imageViewcorazon3.setImageResource(android.R.color.transparent);
        }

        // --- COGER POKEMONS Y SU ORDEN ---//

        String segundoNumero, tercerNumero;
        // nextInt(151) + 1 yields 1 to 151 inclusive. Values below 100 are left-padded to three
        // digits, e.g. 7 becomes "007" and 42 becomes "042", while 151 stays "151". This matches
        // the resource names built below.
        int numeroAleatorio = new Random().nextInt(151) + 1;
        if(String.valueOf(numeroAleatorio).length()<3){
            numeroPokemonBueno = StringUtils.leftPad(String.valueOf(numeroAleatorio), 3, "0");
        }else{
            numeroPokemonBueno = String.valueOf(numeroAleatorio);
        }
        // Redraws until the second number differs from the correct one. Comparison is on the
        // padded strings, which map one-to-one to the ints.
        do{
            numeroAleatorio = new Random().nextInt(151) + 1;
            if(String.valueOf(numeroAleatorio).length()<3){
                segundoNumero = StringUtils.leftPad(String.valueOf(numeroAleatorio), 3, "0");
            }else{
                segundoNumero = String.valueOf(numeroAleatorio);
            }
        }while (numeroPokemonBueno.equals(segundoNumero));
        // Redraws until the third number differs from both earlier ones, so all three options are
        // distinct.
        do{
            numeroAleatorio = new Random().nextInt(151) + 1;
            if(String.valueOf(numeroAleatorio).length()<3){
                tercerNumero = StringUtils.leftPad(String.valueOf(numeroAleatorio), 3, "0");
            }else{
                tercerNumero = String.valueOf(numeroAleatorio);
            }
        }while (numeroPokemonBueno.equals(tercerNumero) || segundoNumero.equals(tercerNumero));

        ordenPokemon = new ArrayList<>(Arrays.asList(numeroPokemonBueno, segundoNumero, tercerNumero));

        // After shuffling, the correct number can sit at any of the three positions. For example,
        // ["042", "007", "113"] with correct "007" gives index 1, so only a tap on gifOpcion2
        // counts as a success.
        Collections.shuffle(ordenPokemon);

        // Position i in the list fills the i-th image view, with drawable name "g" plus the padded
        // number, e.g. "g007".
        for(int i=0; i<ordenPokemon.size();i++){
            if(i==0){
                gifOpcion1.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
            }else if(i==1){
                gifOpcion2.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
            }else{
                gifOpcion3.setImageResource(getResources().getIdentifier("g" + ordenPokemon.get(i), "drawable", getActivity().getPackageName()));
            }
        }

        // --- FLAUTA LLAMADA PARA POKEMON ---//

        sound = App.mSoundPool.load(getActivity(), getResources().getIdentifier("p" + numeroPokemonBueno, "raw", getActivity().getPackageName()), 1);

        // A sample cannot be played until it has finished loading, so playback waits for this
        // callback. It plays once at full volume on both channels, with no loop and normal rate.
        // The listener is set on the shared App.mSoundPool.
        App.mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                streamId = App.mSoundPool.play(sound, 1, 1, 1, 0, 1);
            }
        });

        // --- ESPERANDO RESPUESTA USUARIO ACIERTO YA SEA POR TIEMPO O CLICK ---//

        gifOpcion1.setOnClickListener(new View.OnClickListener() {
            // Each of the three handlers differs only in the index it compares against: 0 here, 1
            // and 2 below.
            @Override
            public void onClick(View v) {
                // A round that already shows its result takes no more answers.
                if (dialog != null) {
                    return;
                }
                // Stopping the countdown keeps onFinish from also firing, showing a second dialog
                // and taking another life.
                cuentaAtras.cancel();
                if(textViewTiempoRestante.getAnimation() != null){
                    textViewTiempoRestante.clearAnimation();
                }
                // Correct only when the right answer was shuffled into the first position.
                if(ordenPokemon.indexOf(numeroPokemonBueno) == 0){
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getResources().getString(R.string.success));
                    dialog.show();
                    // The confirm button is hidden after show(), once the dialog's layout exists.
                    // The only way the dialog closes is the delayed runnable.
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    // The handler is created on the UI thread, so the runnable runs there after
                    // 2000 ms. The score or lives change and the transition happen only then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Reads the current stored score and writes it back plus one. For
                            // example, 4 becomes 5, and the next round shows that value.
                            edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) + 1).apply();

                            ended = 2;
                            if(!isPaused) {
                                reloadFragment();
                            }
                        }
                    }, 2000);

                }else{
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.error));
                    dialog.show();
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    // Lives only decrease while above zero, so the stored value never goes below
                    // 0.
                    if(sharedPreferences.getInt("vidas", 3) > 0) {
                        edit.putInt("vidas", sharedPreferences.getInt("vidas", 3) - 1).apply();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Re-reads lives after the decrement: 1 becomes 0 and ends the game,
                            // while 3 becomes 2 and loads another round.
                            if(sharedPreferences.getInt("vidas", 3) == 0){
                                ended = 1;
                                if(!isPaused) {
                                    endGameFragment();
                                }
                            }else {
                                ended = 2;
                                if(!isPaused) {
                                    reloadFragment();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        });

        // Same flow as the first option, but a success requires the correct number at index 1.
        gifOpcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    return;
                }
                cuentaAtras.cancel();

                if(textViewTiempoRestante.getAnimation() != null){
                    textViewTiempoRestante.clearAnimation();
                }
                if(ordenPokemon.indexOf(numeroPokemonBueno) == 1){
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getResources().getString(R.string.success));
                    dialog.show();
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) + 1).apply();

                            ended = 2;
                            if(!isPaused) {
                                reloadFragment();
                            }
                        }
                    }, 2000);
                }else{
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.error));
                    dialog.show();
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    if(sharedPreferences.getInt("vidas", 3) > 0) {
                        edit.putInt("vidas", sharedPreferences.getInt("vidas", 3) - 1).apply();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(sharedPreferences.getInt("vidas", 3) == 0){
                                ended = 1;
                                if(!isPaused) {
                                    endGameFragment();
                                }
                            }else {
                                ended = 2;
                                if(!isPaused) {
                                    reloadFragment();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        });

        // Same flow as the first option, but a success requires the correct number at index 2.
        gifOpcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    return;
                }
                cuentaAtras.cancel();
                if(textViewTiempoRestante.getAnimation() != null){
                    textViewTiempoRestante.clearAnimation();
                }
                if(ordenPokemon.indexOf(numeroPokemonBueno) == 2){
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getResources().getString(R.string.success));
                    dialog.show();
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) + 1).apply();

                            ended = 2;
                            if(!isPaused) {
                                reloadFragment();
                            }
                        }
                    }, 2000);
                }else{
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.error));
                    dialog.show();
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    if(sharedPreferences.getInt("vidas", 3) > 0) {
                        edit.putInt("vidas", sharedPreferences.getInt("vidas", 3) - 1).apply();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(sharedPreferences.getInt("vidas", 3) == 0){
                                ended = 1;
                                if(!isPaused) {
                                    endGameFragment();
                                }
                            }else {
                                ended = 2;
                                if(!isPaused) {
                                    reloadFragment();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        });

        // --- FLAUTA ---//

        imageViewFlauta.setOnClickListener(new View.OnClickListener() {
            // Replays the clue. Any running stream is stopped first so two copies never overlap,
            // then the sample is unloaded and loaded again, and it plays when loading completes.
            @Override
            public void onClick(View v) {
                // A streamId of 0 means nothing has played yet, so there is nothing to stop.
                if (streamId != 0) {
                    App.mSoundPool.stop(streamId);
                }
                // Unloading before reloading keeps repeated taps from piling up samples in the
                // shared pool. The new ID replaces sound, which onDestroyView later unloads.
                App.mSoundPool.unload(sound);
                sound = App.mSoundPool.load(getActivity(), getResources().getIdentifier("p" + numeroPokemonBueno, "raw", getActivity().getPackageName()), 1);
                App.mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        streamId = App.mSoundPool.play(sound, 1, 1, 1, 0, 1);
                    }
                });
            }
        });


        //--- CONTADOR INICIO TIEMPO RETRO ---//

        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50); //You can manage the blinking time with this parameter
        // With REVERSE and INFINITE repeat, alpha swings between 0 and 1 every 50 ms, which makes
        // the remaining-time text blink.
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        // 11000 ms with one tick per second. Integer division truncates, so the first tick,
        // arriving with slightly under 11000 ms left, typically shows 10.
        cuentaAtras = new CountDownTimer(10000+1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textViewTiempoRestante.setText(String.valueOf(millisUntilFinished/1000));
                // Turns red and starts blinking once the shown value drops below 5. For example,
                // 5400 ms shows 5 and stays grey, while 4900 ms shows 4, turns red and begins
                // blinking. The null check starts the animation only once.
                if((millisUntilFinished/1000) < 5){
                    textViewTiempoRestante.setTextColor(Color.RED);
                    if(textViewTiempoRestante.getAnimation() == null){
                        textViewTiempoRestante.startAnimation(anim);
                    }
                }
            }
            @Override
            public void onFinish() {
                // Timer callbacks can arrive after the fragment has left its activity. In that
                // case no dialog is built and no life is taken.
                if(getActivity() != null){
                    textViewTiempoRestante.clearAnimation();
                    dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.errorEndTime));
                    dialog.show();
                    dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                    // A timeout costs a life exactly like a wrong tap and leads to the same
                    // end-or-reload choice after two seconds.
                    if(sharedPreferences.getInt("vidas", 3) > 0) {
                        edit.putInt("vidas", sharedPreferences.getInt("vidas", 3) - 1).apply();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(sharedPreferences.getInt("vidas", 3) == 0){
                                ended = 1;
                                if(!isPaused) {
                                    endGameFragment();
                                }
                            }else {
                                ended = 2;
                                if(!isPaused) {
                                    reloadFragment();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        };
        // Starts the round's clock only after every view and listener is wired, so a tap cannot
        // reach an unstarted timer.
        cuentaAtras.start();
    }

    @Override
    public void onPause() {

        // Checked by the delayed runnables so fragment transactions are not committed while
        // paused; the skipped transition is replayed from onResume via ended. The round's clock
        // stops too, so no time runs out while the game is not seen.
        isPaused = true;
        cuentaAtras.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {

        // A round still unanswered when the game was paused gets its clock again.
        if (isPaused && dialog == null) {
            // start() runs the full eleven seconds again rather than resuming the interrupted
            // count.
            cuentaAtras.start();
        }
        isPaused = false;
        // Replays a transition that a delayed runnable recorded but skipped while paused: 1 shows
        // the end screen and 2 loads a new round.
        if(ended == 1){
            endGameFragment();
        }else if(ended == 2){
            reloadFragment();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Each round loads its own sample into the application-wide pool, so it is released when
        // the view goes away.
        App.mSoundPool.unload(sound);
        super.onDestroyView();
    }
}
