/*
 * Shows the end-of-game screen. It reads the score the round left in the "modoDominguero"
 * preferences, displays it with a GIF chosen by score band, and updates the best score kept in the
 * default preferences. The finish button hands control back to the activity's back handling.
 */
package com.zenrario.pokecry.fragmentsmododominguero;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrario.pokecry.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FinJuegoFragment extends Fragment {
    Button buttonFinish;
    GifImageView gifEnd;

    TextView puntuacionFinal;
    public FinJuegoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fin_juego, container, false);
    }

    /**
     * setBackground(Drawable) exists only from API 16, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        puntuacionFinal = getView().findViewById(R.id.textViewPuntuacionFinal);
        buttonFinish = getView().findViewById(R.id.buttonFinish);
        gifEnd = getView().findViewById(R.id.gifEnd);

        SharedPreferences app_preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences puntos = getActivity().getSharedPreferences("modoDominguero", Context.MODE_PRIVATE);
        // Defaults to 0 if no round has stored a score.
        final int puntuacion = puntos.getInt("puntuacion", 0);
        puntuacionFinal.setText(String.valueOf(puntuacion));
        GifDrawable gifFromResource;

        // Bands: 5 or less shows the sad GIF, 6 to 24 the happy one, and 25 or more the second
        // happy one; for example, 25 falls to the last branch.
        if(puntuacion <= 5){
            try {
                gifFromResource = new GifDrawable( getResources(), R.drawable.pikasad2 );
                gifEnd.setBackground(gifFromResource);
            } catch (IOException e) {
                // A GIF that fails to decode leaves the view without a background, but the score
                // and button are still set up.
                e.printStackTrace();
            }
        }
        else if(puntuacion > 5 && puntuacion < 25){
            try {
                gifFromResource = new GifDrawable( getResources(), R.drawable.pikahappyt);
                gifEnd.setBackground(gifFromResource);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                gifFromResource = new GifDrawable( getResources(), R.drawable.pikahappy2 );
                gifEnd.setBackground(gifFromResource);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen through the activity's back handling rather than through a
                // fragment transaction.
                getActivity().onBackPressed();
            }
        });

        //Aqui meterlo en Shared Preferences las puntuaciones altas del modo dominguero
        final SharedPreferences.Editor editor = app_preferences.edit();
        // -1 marks that no record exists yet.
        int puntuacionActualRecord = app_preferences.getInt("DomingueraRecordAciertos",-1);
        //Si ya hay un record guardado
        if(puntuacionActualRecord != -1)
        {
            // Only a strictly higher score replaces the record: with a record of 10, a score of 10
            // leaves it and a score of 11 writes it.
            if(puntuacion > puntuacionActualRecord)
            {
                //nuevo record aciertos
                editor.putInt("DomingueraRecordAciertos",puntuacion);
                editor.apply();
            }
        }
        else
        {
            // The first finished game sets the record whatever its score, even 0.
            editor.putInt("DomingueraRecordAciertos",puntuacion);
            editor.apply();
        }

    }
}
