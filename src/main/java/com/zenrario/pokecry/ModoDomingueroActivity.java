/*
 * Hosts the casual mode and adds its intro fragment to the container only on a fresh start. On
 * recreation the fragment manager restores whatever fragment was shown.
 */
package com.zenrario.pokecry;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrario.pokecry.fragmentsmododominguero.InicioModoDomFragment;

public class ModoDomingueroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modo_dominguero);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerModoDominguero, new InicioModoDomFragment()).commit();
        }
    }
}
