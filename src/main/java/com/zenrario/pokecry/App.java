package com.zenrario.pokecry;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import org.solovyev.android.checkout.Billing;

/**
 * Holds the sound pool that plays the cries and the billing connection that the ranked mode uses.
 */
public class App extends Application {

    public static SoundPool mSoundPool;

    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            // The store's public key is not part of this project; this value is no key, so no
            // purchase can ever be verified.
            return "no key";
        }
    });

    /**
     * This cast holds only for activities that belong to this application.
     */
    public static App get(Activity activity) {
        return (App) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Up to five cries can play at once, on the music stream. The static field is set only
        // here, so it is null until the application has started.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    public Billing getBilling() {
        return mBilling;
    }
}
