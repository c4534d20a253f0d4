/*
 * Inflates the menu layout and binds each of its three buttons to an explicit intent that starts
 * one game mode's activity.
 */
package com.zenrario.pokecry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Menu with one button per game mode.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These calls must come after setContentView, because openOnClick looks each button up in
        // the inflated layout.
        openOnClick(R.id.buttonModoDominguero, ModoDomingueroActivity.class);
        openOnClick(R.id.buttonModoRanger, ModoRangerActivity.class);
        openOnClick(R.id.buttonModoAltoMando, ModoAltoMandoActivity.class);
    }

    /**
     * The activity class is captured by the anonymous listener, so it is final. Each click starts
     * a fresh instance of that mode.
     */
    private void openOnClick(int buttonId, final Class<?> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }
}
