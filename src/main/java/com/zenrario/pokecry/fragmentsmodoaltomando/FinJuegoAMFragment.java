/*
 * Ends a game by showing the final score from the "altomando" preferences, with a GIF chosen by
 * score band, and a button that goes back through the activity. It also records the score on the
 * server. onCreate builds the Retrofit API service, and onViewCreated uses it in a chain of
 * asynchronous calls. The chain finds the account by the stored email, then the ranked_ladder
 * entry by that account's name. It then raises that entry's result when the new score is higher,
 * or inserts a new entry when none exists.
 */
package com.zenrario.pokecry.fragmentsmodoaltomando;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrario.pokecry.R;
import com.zenrario.pokecry.classes.AccountBD;
import com.zenrario.pokecry.classes.Result;
import com.zenrario.pokecry.interfaces.API;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FinJuegoAMFragment extends Fragment {

    Button buttonFinish;
    GifImageView gifEnd;
    TextView textViewPuntuacion;
    /**
     * Final score read in onViewCreated; the ranking callbacks compare and send this value after
     * view setup has returned.
     */
    int puntuacion;
    //Info final resultados
    Retrofit retrofit;
    API service;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor edit;
    /**
     * name is set from the first matching account in the first callback and serves as the key for
     * the later ladder lookup and update.
     */
    String name, email;
    String accountPlayStore, loc;


    public FinJuegoAMFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL comes from the pokecry.api system property when it is set, otherwise from
        // the built-in default; Gson converts the JSON bodies.
        retrofit =  new Retrofit.Builder()
                .baseUrl(System.getProperty("pokecry.api", "https://api.mlab.com/api/1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(API.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fin_juego_am, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs API 16 because View.setBackground, used for the GIF, was added at that level. The view
     * is filled synchronously, while the ranking calls finish later on their callbacks.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonFinish = view.findViewById(R.id.buttonFinish);
        gifEnd = getView().findViewById(R.id.gifEnd);
        textViewPuntuacion = view.findViewById(R.id.textViewPuntuacionFinal);
        SharedPreferences settings = getActivity().getSharedPreferences("altomando", Context.MODE_PRIVATE);
        puntuacion = settings.getInt("puntuacion", 0);
        textViewPuntuacion.setText(puntuacion + "");
        // Score bands: 5 or less gets pikasad2, 6 to 24 gets pikahappyt, and 25 or more gets
        // pikahappy2; for example, 24 falls in the middle band and 25 in the last.
        if (puntuacion <= 5) {
            try {
                GifDrawable gifImagenFinal =
                        new GifDrawable( getResources(), R.drawable.pikasad2);
                gifEnd.setBackground(gifImagenFinal);
            } catch (IOException e) {
                // A GIF that fails to load leaves the background unset, and the rest of setup
                // still runs.
                e.printStackTrace();
            }
        } else if (puntuacion > 5 && puntuacion < 25) {
            try {
                GifDrawable gifImagenFinal =
                        new GifDrawable( getResources(), R.drawable.pikahappyt);
                gifEnd.setBackground(gifImagenFinal);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                GifDrawable gifImagenFinal =
                        new GifDrawable( getResources(), R.drawable.pikahappy2);
                gifEnd.setBackground(gifImagenFinal);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the activity's back handling rather than a fragment transaction.
                getActivity().onBackPressed();
            }
        });

        // With no stored email, the query goes out with an empty gmail_id.
        email = settings.getString("email", "");

        JsonObject emailQuery = new JsonObject();
        emailQuery.addProperty("gmail_id", email);

        service.getAccount("pokecry", "accounts", emailQuery)
                .enqueue(new Callback<List<AccountBD>>() {
                    @Override
                    public void onResponse(Call<List<AccountBD>> call, Response<List<AccountBD>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // An empty account list ends the chain with nothing written and
                                // nothing logged.
                                if (response.body().size() > 0) {
                                    // Only the first account is used if several match.
                                    name = response.body().get(0).getName();
                                    JsonObject nameQuery = new JsonObject();
                                    nameQuery.addProperty("name", name);
                                    service.getResultsName("pokecry", "ranked_ladder", nameQuery)
                                            .enqueue(new Callback<List<Result>>() {
                                                @Override
                                                public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                                                    if (response.isSuccessful()) {
                                                        // An entry for this name exists, and it is
                                                        // overwritten only when the new score is strictly
                                                        // higher. An equal or lower score writes nothing;
                                                        // for example, a stored 12 and a new 12 leave the
                                                        // entry as it is.
                                                        if (response.body().size() > 0) {
                                                            if (puntuacion > response.body().get(0).getResult()) {
                                                                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                                                                //Almacenamos en el formato deseado y guardamos la zona horaria
                                                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                                                                dateFormat.setTimeZone(timeZone);
                                                                String date = dateFormat.format(new Date());
                                                                // Gson's default parsing accepts the single quotes.
                                                                // With a score of 30 this yields a $set update that
                                                                // changes only result and date and leaves the
                                                                // entry's other fields as they were.
                                                                JsonObject newResult = new Gson().fromJson("{ '$set': {" + "'result'" + ":" + puntuacion + ", 'date':'" + date + "'}}", JsonObject.class);
                                                                JsonObject jsonName = new JsonObject();
                                                                // The entry is matched by name, the same key the
                                                                // lookup used.
                                                                jsonName.addProperty("name", name);
                                                                service.updateResult("pokecry", "ranked_ladder",
                                                                        jsonName, newResult)
                                                                        .enqueue(new Callback<Result>() {
                                                                            // Neither outcome of the update changes the screen
                                                                            // or the stored preferences.
                                                                            @Override
                                                                            public void onResponse(Call<Result> call, Response<Result> response) {
                                                                                if (response.isSuccessful()) {

                                                                                } else {

                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(Call<Result> call, Throwable t) {
                                                                            }
                                                                        });
                                                            }
                                                        } else {
                                                            // No entry yet, so a fresh one with name, score and
                                                            // date is inserted; a first game records its score
                                                            // whatever it is, even 0.
                                                            TimeZone timeZone = TimeZone.getTimeZone("UTC");
                                                            //Almacenamos en el formato deseado y guardamos la zona horaria
                                                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                                                            dateFormat.setTimeZone(timeZone);
                                                            String date = dateFormat.format(new Date());
                                                            JsonObject newResult = new JsonObject();
                                                            newResult.addProperty("name", name);
                                                            newResult.addProperty("result", puntuacion);
                                                            newResult.addProperty("date", date);
                                                            service.insertResult("pokecry", "ranked_ladder", newResult)
                                                                    .enqueue(new Callback<Result>() {
                                                                        @Override
                                                                        public void onResponse(Call<Result> call, Response<Result> response) {
                                                                            if (response.isSuccessful()) {

                                                                            } else {

                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<Result> call, Throwable t) {
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                }

                                                // A failed ladder lookup is dropped without logging,
                                                // unlike the account lookup.
                                                @Override
                                                public void onFailure(Call<List<Result>> call, Throwable t) {
                                                }
                                            });
                                }
                            }
                        } else {
                            // An unsuccessful account response logs only a fixed message, and no
                            // score is sent.
                            Log.d("info", "error1");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<AccountBD>> call, Throwable t) {
                        // A network or conversion failure on the account lookup is logged by its
                        // message; String.valueOf turns a null message into the text "null".
                        Log.d("info", String.valueOf(t.getLocalizedMessage()));
                    }
                });
    }
}
