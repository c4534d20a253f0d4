package com.zenrario.pokecry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the tests need of Robolectric, the app's host here. */
public final class Host {

    private Host() {
    }

    /** Lets MediaPlayer.create play the raw files: the host knows no media of its own. */
    public static void allowMedia() {
        // Every source reports a 100 ms duration and no preparation delay, so create returns a
        // player instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Lets the main thread run for that long: timers, delayed runnables and fragment changes. */
    public static void idle(long millis) {
        // Advances the fake clock and runs everything that falls due within that span, in time
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main thread until the condition holds, for answers that come from another thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 passes with a 20 ms sleep each bound the wait at about 10 s, as the message says.
        // Each pass runs the looper, so replies posted from other threads get handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }

    /** A resource the code looks up by name, such as "p025" of type "raw". */
    public static int res(Context context, String name, String type) {
        // Returns 0 when no such resource exists, so a missing file fails the comparison instead
        // of throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Fragment shown(FragmentActivity activity, int container) {
        // Null when the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }
}
