/*
 * Drives the casual mode from intro through countdown, rounds and end screen under Robolectric. It
 * checks the state in the modoDominguero preferences and the record in the default preferences.
 * vidas starts at 3 and drops on each miss or timeout, and puntuacion counts hits. Time moves only
 * through Host.idle. Pausing and resuming the controller checks that the countdown and the round
 * clock hold while the activity is paused. Rounds are answered by locating the right slot from
 * ordenPokemon and numeroPokemonBueno.
 */
package com.zenrario.pokecry.fragmentsmododominguero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenrario.pokecry.App;
import com.zenrario.pokecry.Host;
import com.zenrario.pokecry.ModoDomingueroActivity;
import com.zenrario.pokecry.R;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DomingueroTest {
    private ActivityController<ModoDomingueroActivity> controller;
    private ModoDomingueroActivity activity;

    @Before
    public void setUp() {
        Host.allowMedia();
        // setup runs create, start and resume, so the intro is shown and its song is playing
        // before each test.
        controller = Robolectric.buildActivity(ModoDomingueroActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void introPlaysAndCountsDownThenStartsARound() {
        InicioModoDomFragment intro = (InicioModoDomFragment) shown();
        assertEquals(Host.res(activity, "ranger", "raw"), shadowOf(intro.mpSong).getSourceResId());
        assertTrue(intro.mpSong.isPlaying() && intro.mpSong.isLooping());
        assertEquals(R.drawable.dominguera_eng, shadowOf(intro.img.getDrawable()).getCreatedFromResId());
        // These are leftovers from an earlier game, plus an unrelated key. Starting a game must
        // clear the file and reset vidas to 3 and puntuacion to 0.
        mode().edit().putInt("vidas", 0).putInt("puntuacion", 7).putString("old", "x").apply();

        intro.btnInicio.performClick();
        Host.idle(0);
        CuentaAtrasFragment countdown = (CuentaAtrasFragment) shown();
        assertEquals("3", countdown.textViewCuentaAtras.getText().toString());
        assertEquals(Host.res(activity, "tick", "raw"), shadowOf(countdown.mpTick).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(countdown.mpTick).getState());

        // While paused, 5 s pass without the countdown moving on or being replaced.
        controller.pause();
        Host.idle(5000);
        assertSame(countdown, shown());
        controller.resume();
        // After resuming, 2 s bring the count from 3 to 1, so it counts once per second from where
        // it held. The third second then shows the round.
        Host.idle(2000);
        assertEquals("1", countdown.textViewCuentaAtras.getText().toString());
        assertSame(countdown, shown());
        Host.idle(1000);

        assertTrue(shown() instanceof JuegoModoDomFragment);
        assertEquals(3, mode().getInt("vidas", -1));
        assertEquals(0, mode().getInt("puntuacion", -1));
        // The start removed the leftover key, so the file was cleared rather than just
        // overwritten.
        assertFalse(mode().contains("old"));
    }

    @Test
    public void roundShowsThreePicturesPlaysTheCryAndScoresARightPick() {
        JuegoModoDomFragment round = play();
        // The round holds three distinct numbers, one per slot, each shown from its g-prefixed
        // picture.
        assertEquals(3, new HashSet<>(round.ordenPokemon).size());
        ImageView[] slots = {round.gifOpcion1, round.gifOpcion2, round.gifOpcion3};
        for (int i = 0; i < 3; i++) {
            assertEquals(Host.res(activity, "g" + round.ordenPokemon.get(i), "drawable"), shadowOf(slots[i].getDrawable()).getCreatedFromResId());
        }
        int cry = Host.res(activity, "p" + round.numeroPokemonBueno, "raw");
        shadowOf(App.mSoundPool).notifyResourceLoaded(cry, true);
        assertTrue(shadowOf(App.mSoundPool).wasResourcePlayed(cry));
        // The played list is cleared so the next check can see only the replay.
        shadowOf(App.mSoundPool).clearPlayed();
        int played = round.sound;
        // The flute replays the cry by loading it again, which gives a new sound id.
        round.imageViewFlauta.performClick();
        assertNotEquals(played, round.sound);
        shadowOf(App.mSoundPool).notifyResourceLoaded(cry, true);
        assertTrue(shadowOf(App.mSoundPool).wasResourcePlayed(cry));

        slot(round, true).performClick();
        // A right pick shows a SweetAlert success dialog, and 2 s later a new round fragment
        // replaces this one.
        assertDialog(SweetAlertDialog.SUCCESS_TYPE, R.string.success);
        Host.idle(2000);
        JuegoModoDomFragment next = (JuegoModoDomFragment) shown();
        assertNotSame(round, next);
        assertEquals(1, mode().getInt("puntuacion", -1));
        assertEquals("1", next.textViewPuntuacion.getText().toString());
    }

    @Test
    public void wrongPickAndTimeoutEachCostALife() {
        JuegoModoDomFragment round = play();
        slot(round, false).performClick();
        assertDialog(SweetAlertDialog.ERROR_TYPE, R.string.error);
        // The wait passes the result dialog's 2 s, after which the next round is shown.
        Host.idle(2000);
        round = (JuegoModoDomFragment) shown();
        assertEquals(2, mode().getInt("vidas", -1));
        // After one miss, two red hearts remain, filled from the left.
        assertHearts(round, true, true, false);

        // 11 s without a pick times the round out with its own message. The score stays 0.
        Host.idle(11000);
        assertDialog(SweetAlertDialog.ERROR_TYPE, R.string.errorEndTime);
        Host.idle(2000);
        round = (JuegoModoDomFragment) shown();
        assertEquals(1, mode().getInt("vidas", -1));
        assertHearts(round, true, false, false);
        assertEquals(0, mode().getInt("puntuacion", -1));
    }

    @Test
    public void lastLifeEndsTheGameWithScoreBandAndRecordThenFinishLeaves() {
        // One hit comes first, so the final score is 1. Three misses then use up all three lives.
        slot(play(), true).performClick();
        Host.idle(2000);
        for (int life = 0; life < 3; life++) {
            slot((JuegoModoDomFragment) shown(), false).performClick();
            Host.idle(2000);
        }
        FinJuegoFragment end = (FinJuegoFragment) shown();
        assertEquals("1", end.puntuacionFinal.getText().toString());
        assertEquals(R.drawable.pikasad2, endPicture(end));
        // The first finished game sets the record.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("DomingueraRecordAciertos", -1));

        end.buttonFinish.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundClockHoldsWhilePausedAndTransitionThatFallsWhilePausedHappensOnResume() {
        JuegoModoDomFragment round = play();
        controller.pause();
        // 15 s pass while paused, more than the 11 s round clock, yet nothing changes.
        Host.idle(15000);
        assertSame(round, shown());
        assertEquals(3, mode().getInt("vidas", -1));
        controller.resume();
        // Within 11 s of resuming the timeout costs a life, so the pause did not use up the clock.
        Host.idle(11000);
        assertEquals(2, mode().getInt("vidas", -1));
        Host.idle(2000);

        round = (JuegoModoDomFragment) shown();
        // A right pick schedules the next round 2 s later. That moment falls while paused, so the
        // switch waits.
        slot(round, true).performClick();
        controller.pause();
        Host.idle(2000);
        assertSame(round, shown());
        controller.resume();
        // On resume the waiting switch runs at once, with no further clock time.
        Host.idle(0);
        assertNotSame(round, shown());
    }

    @Test
    public void endPictureFollowsTheScoreBand() {
        // The pairs on either side of the two borders are checked: 5 and 6, then 24 and 25.
        int[][] bands = {{5, R.drawable.pikasad2}, {6, R.drawable.pikahappyt}, {24, R.drawable.pikahappyt}, {25, R.drawable.pikahappy2}};
        for (int[] band : bands) {
            assertEquals(band[1], endPicture(end(band[0])));
        }
    }

    @Test
    public void recordIsSetByTheFirstGameAndReplacedOnlyByAHigherScore() {
        SharedPreferences records = PreferenceManager.getDefaultSharedPreferences(activity);
        // Trace: 0 sets the record and 3 raises it. A tie at 3 and a lower 2 both leave 3, and 4
        // raises it. So a tie does not replace the record.
        int[][] scoreThenRecord = {{0, 0}, {3, 3}, {3, 3}, {2, 3}, {4, 4}};
        for (int[] game : scoreThenRecord) {
            end(game[0]);
            assertEquals(game[1], records.getInt("DomingueraRecordAciertos", -1));
        }
    }

    private FinJuegoFragment end(int score) {
        mode().edit().putInt("puntuacion", score).apply();
        FinJuegoFragment end = new FinJuegoFragment();
        // commitNow creates the end screen at once. It reads puntuacion and writes the record
        // during that creation.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerModoDominguero, end).commitNow();
        assertEquals(String.valueOf(score), end.puntuacionFinal.getText().toString());
        return end;
    }

    private JuegoModoDomFragment play() {
        activity.findViewById(R.id.buttonStartDom).performClick();
        // 3500 ms covers the three-second countdown.
        Host.idle(3500);
        return (JuegoModoDomFragment) shown();
    }

    private static View slot(JuegoModoDomFragment round, boolean right) {
        int at = round.ordenPokemon.indexOf(round.numeroPokemonBueno);
        // The wrong slot is the one after the right one, wrapping from the third back to the
        // first. For example, right at 2 gives wrong at 0.
        return new View[]{round.gifOpcion1, round.gifOpcion2, round.gifOpcion3}[right ? at : (at + 1) % 3];
    }

    private static void assertDialog(int type, int title) {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(type, dialog.getAlerType());
        assertEquals(dialog.getContext().getString(title), dialog.getTitleText());
    }

    private static void assertHearts(JuegoModoDomFragment round, boolean... hearts) {
        ImageView[] views = {round.imageViewcorazon1, round.imageViewcorazon2, round.imageViewcorazon3};
        for (int i = 0; i < 3; i++) {
            // A heart counts as full only when it is drawn from heart_pokemon_red.
            assertEquals(hearts[i], shadowOf(views[i].getDrawable()).getCreatedFromResId() == R.drawable.heart_pokemon_red);
        }
    }

    private static int endPicture(FinJuegoFragment end) {
        // The end picture is the view's background, read as a bitmap to find its source resource.
        return shadowOf(((BitmapDrawable) end.gifEnd.getBackground()).getBitmap()).getCreatedFromResId();
    }

    private Fragment shown() {
        return Host.shown(activity, R.id.containerModoDominguero);
    }

    private SharedPreferences mode() {
        // This file holds the game state. The record is kept separately, in the default
        // preferences.
        return activity.getSharedPreferences("modoDominguero", Context.MODE_PRIVATE);
    }
}
