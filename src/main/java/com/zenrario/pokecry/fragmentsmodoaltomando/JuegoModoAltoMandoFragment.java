/*
 * Runs one round of the ranked quiz: it shows a random creature image numbered 1 to 151 and plays
 * either that creature's cry or a different one's. The player presses the correct or wrong button
 * to say whether they match. A right answer adds one to the "puntuacion" score in the "altomando"
 * preferences and replaces this screen with a fresh instance for the next round; a wrong answer
 * moves to FinJuegoAMFragment. Sounds use the shared App.mSoundPool, and each round's sample is
 * unloaded in onDestroyView.
 */
package com.zenrario.pokecry.fragmentsmodoaltomando;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrario.pokecry.App;
import com.zenrario.pokecry.R;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class JuegoModoAltoMandoFragment extends Fragment {

    ImageView buttonCorrect;
    ImageView buttonWrong;

    GifImageView pokemon;

    TextView puntuacion;

    /**
     * 1 means the played cry belongs to the shown creature, so the correct button wins; 2 means it
     * belongs to another, so the wrong button wins.
     */
    int rightAnswer;
    int randomPokemon;
    int otherPokemon;

    SharedPreferences.Editor edit;
    SharedPreferences sharedPreferences;

    /**
     * Sample id returned by the shared pool; it is both played and unloaded through this field.
     */
    int sound;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_juego_modo_alto_mando, container, false);
    }

    @Override
    public void onDestroyView() {
        // Frees this round's sample from the shared pool before the next instance loads its own.
        App.mSoundPool.unload(sound);
        super.onDestroyView();
    }

    /**
     * A new instance is used so that onViewCreated draws fresh random values for the next round.
     */
    public void reloadFragment(){
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerModoAltoMando, new JuegoModoAltoMandoFragment()).commit();
    }

    public void endGame(){
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerModoAltoMando, new FinJuegoAMFragment()).commit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        puntuacion = getView().findViewById(R.id.textViewPuntuacionNumero);
        buttonCorrect = getView().findViewById(R.id.button_correct);
        buttonWrong = getView().findViewById(R.id.button_wrong);
        pokemon = getView().findViewById(R.id.imageViewPokemon);
        sharedPreferences = getActivity().getSharedPreferences("altomando", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();
        // Shows the running score carried between rounds through preferences.
        puntuacion.setText(String.valueOf(sharedPreferences.getInt("puntuacion", 0)));
        // nextInt(2) + 1 gives 1 or 2 with equal chance, which picks a matching or a mismatched
        // cry.
        rightAnswer = new Random().nextInt(2) + 1;
        randomPokemon = new Random().nextInt(151) + 1;
        String randomFilePokemon;
        // File names use three digits, so 7 becomes "007" and is looked up as g007 and p007, while
        // 151 is used unchanged.
        if(String.valueOf(randomPokemon).length() < 3){
            randomFilePokemon = StringUtils.leftPad(String.valueOf(randomPokemon), 3, "0");
        }else{
            randomFilePokemon = String.valueOf(randomPokemon);
        }
        pokemon.setImageResource(getResources().getIdentifier("g" + randomFilePokemon, "drawable", getActivity().getPackageName()));
        if(rightAnswer == 1){
            sound = App.mSoundPool.load(getActivity(), getResources().getIdentifier("p" + randomFilePokemon, "raw", getActivity().getPackageName()), 1);
            // Playback waits for the asynchronous load to finish; the listener is set on the
            // shared pool, so each round's listener replaces the last.
            App.mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    App.mSoundPool.play(sound, 1, 1, 1, 0, 1);
                }
            });
        }else {
            // Redraws until the number differs from the shown one, so the cry is always
            // mismatched; with 151 choices this usually ends on the first try.
            do {
                otherPokemon = new Random().nextInt(151) + 1;
            } while (otherPokemon == randomPokemon);
            if(String.valueOf(otherPokemon).length() < 3){
                randomFilePokemon = StringUtils.leftPad(String.valueOf(otherPokemon), 3, "0");
            }else{
                randomFilePokemon = String.valueOf(otherPokemon);
            }
            sound = App.mSoundPool.load(getActivity(), getResources().getIdentifier("p" + randomFilePokemon, "raw", getActivity().getPackageName()), 1);
            App.mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    App.mSoundPool.play(sound, 1, 1, 1, 0, 1);
                }
            });
        }

        buttonCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rightAnswer == 1){
                    // Reads the stored score and adds one, e.g. 4 becomes 5, before loading the
                    // next round.
                    edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) +1);
                    edit.apply();
                    reloadFragment();
                }else{
                    endGame();
                }
            }
        });

        buttonWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rightAnswer == 2){
                    edit.putInt("puntuacion", sharedPreferences.getInt("puntuacion", 0) +1);
                    edit.apply();
                    reloadFragment();
                }else{
                    endGame();
                }
            }
        });
    }
}
