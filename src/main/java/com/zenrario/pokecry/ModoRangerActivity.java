/*
 * Hosts the timed mode. The intro fragment goes into the container only on a fresh start, since on
 * recreation the fragment manager restores the fragment that was shown.
 */
package com.zenrario.pokecry;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrario.pokecry.fragmentsmodoranger.InicioModoRangerFragment;

public class ModoRangerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modo_ranger);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerModoRanger, new InicioModoRangerFragment()).commit();
        }
    }
}
