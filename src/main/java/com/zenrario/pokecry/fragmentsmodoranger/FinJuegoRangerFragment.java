/*
 * Shows the results of a finished Ranger round and keeps the best result as a record. It reads
 * hits and fails from the modoRanger preferences and turns them into a rounded hit percentage. It
 * compares that with the record in the app's default preferences and writes a new record when the
 * round beats it. The finish button leaves through the activity's back handling, and a
 * TimeLineFragment is added as a child.
 */
package com.zenrario.pokecry.fragmentsmodoranger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrario.pokecry.R;

public class FinJuegoRangerFragment extends Fragment {

    /**
     * Holds only the round's scores, because the record is kept in a different store, the default
     * shared preferences.
     */
    SharedPreferences sharedPreferencesRanger;
    SharedPreferences.Editor editor;
    Button buttonFinish;
    TextView tvAciertos, tvFallos, tvPromedio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fin_juego_ranger, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvAciertos = view.findViewById(R.id.textViewAciertosRanger);
        tvFallos = view.findViewById(R.id.textViewFallosRanger);
        tvPromedio = view.findViewById(R.id.textViewPrcRanger);
        buttonFinish = view.findViewById(R.id.buttonFinish);


        sharedPreferencesRanger = getActivity().getSharedPreferences("modoRanger", Context.MODE_PRIVATE);
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getActivity());

        int hits = sharedPreferencesRanger.getInt("puntuacion", 0);
        int fails = sharedPreferencesRanger.getInt("fallos", 0);
        // The float division is rounded to a whole percent, so 7 hits and 3 fails give 70. With no
        // answers both counts are 0, the division yields NaN, and Math.round returns 0.
        int percentage = Math.round(((float)hits / (hits + fails)) * 100);
        editor = data.edit(); // Storing data into SharedPreferences

        // -1 marks that no record has been saved yet, and only the hits key decides which branch
        // runs.
        int recordHits = data.getInt("RangerRecordAciertos", -1);
        int recordPercentage = data.getInt("RangerRecordMedia", -1);

        Log.i("recordnumber", String.valueOf(data.getAll()));
        if ( recordHits != -1 ) {
            // checks if a record is stored and if it's lower than the new record put the new one
            if (recordPercentage < percentage) {
                editor.putInt("RangerRecordAciertos", hits);
                // Hits, fails and percentage are always written together, so the three record keys
                // describe the same round.
                editor.putInt("RangerRecordFallos", fails);
                editor.putInt("RangerRecordMedia", percentage);
                Log.i("record", "entro 1");
            } else if (recordPercentage == percentage && hits > recordHits) {
                editor.putInt("RangerRecordAciertos", hits);
                editor.putInt("RangerRecordFallos", fails);
                editor.putInt("RangerRecordMedia", percentage);
                Log.i("record", "entro 2");
            }
        }else {
            // puts data in case it doesn't find any stored record
            editor.putInt("RangerRecordAciertos", hits);
            editor.putInt("RangerRecordFallos", fails);
            editor.putInt("RangerRecordMedia", percentage);
            Log.i("record", "entro 3");

        }
        editor.apply();
        editor.commit();

        // The listener goes back through the activity rather than through a fragment transaction.
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to the previous screen
                getActivity().onBackPressed();
            }
        });

        // The labels show this round's numbers, whether or not they became the record.
        tvAciertos.setText(String.valueOf(hits));
        tvFallos.setText(String.valueOf(fails));
        tvPromedio.setText(percentage+" %");

        // Adds this fragment's own TimeLineFragment into containerTimeLine, unless it is already
        // there when the view is created again.
        if (getChildFragmentManager().findFragmentById(R.id.containerTimeLine) == null) {
            android.support.v4.app.FragmentTransaction fraT = getChildFragmentManager().beginTransaction();
            fraT.add(R.id.containerTimeLine, new TimeLineFragment());
            fraT.commit();
        }
    }
}
