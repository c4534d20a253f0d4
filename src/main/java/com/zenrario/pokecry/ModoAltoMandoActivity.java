/*
 * Hosts the ranked mode. On a fresh start it adds the intro fragment to its container, and it
 * supplies a Checkout IntentStarter that is bound to one fragment.
 */
package com.zenrario.pokecry;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zenrario.pokecry.fragmentsmodoaltomando.InicioModoAltoMandoFragment;

import org.solovyev.android.checkout.IntentStarter;

public class ModoAltoMandoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modo_alto_mando);
        // The intro is added only when there is no saved state. After recreation the fragment
        // manager restores the fragment that was shown, and adding another would put two fragments
        // in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerModoAltoMando, new InicioModoAltoMandoFragment()).commit();
        }
    }

    /**
     * Starts Checkout's purchase intents from the fragment, so their results come back to it.
     */
    public static class MyIntentStarter implements IntentStarter {
        private final Fragment mFragment;

        public MyIntentStarter(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void startForResult(IntentSender intentSender, int requestCode, Intent intent) throws IntentSender.SendIntentException {
            // The flag mask, flag values and extra flags are all zero and there is no options
            // bundle, so the intent sender is launched unchanged.
            mFragment.startIntentSenderForResult(intentSender, requestCode, intent, 0, 0, 0, null);
        }
    }
}
