/*
 * Drives the Ranger mode under Robolectric as a timed run in which every pick counts. Hits go to
 * puntuacion and misses to fallos. Each pick also appends its number and success or fail to
 * resumen in the modoRanger preferences. When the time ends, the end screen shows hits, misses, a
 * percentage and a timeline of picks, and it updates the records in the default preferences. A run
 * whose time ends while paused finishes on resume.
 */
package com.zenrario.pokecry.fragmentsmodoranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.github.vipulasri.timelineview.TimelineView;
import com.zenrario.pokecry.App;
import com.zenrario.pokecry.Host;
import com.zenrario.pokecry.ModoRangerActivity;
import com.zenrario.pokecry.R;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RangerTest {
    private ActivityController<ModoRangerActivity> controller;
    private ModoRangerActivity activity;

    @Before
    public void setUp() {
        Host.allowMedia();
        controller = Robolectric.buildActivity(ModoRangerActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void runCountsPicksUntilTheTimeEndsThenShowsTheSummary() {
        InicioModoRangerFragment intro = (InicioModoRangerFragment) shown();
        // The ranger intro's song is the raw resource named dominguera, while the casual intro
        // uses ranger.
        assertEquals(Host.res(activity, "dominguera", "raw"), shadowOf(intro.mpSong).getSourceResId());
        assertTrue(intro.mpSong.isPlaying() && intro.mpSong.isLooping());
        assertEquals(R.drawable.ranger_eng, shadowOf(intro.titleImage.getDrawable()).getCreatedFromResId());

        JuegoModoRangerFragment run = play();
        // Starting the run resets fallos to 0 and resumen to empty.
        assertEquals(0, mode().getInt("fallos", -1));
        assertEquals("", mode().getString("resumen", null));
        assertEquals(3, new HashSet<>(run.ordenPokemon).size());
        int cry = Host.res(activity, "p" + run.numeroPokemonBueno, "raw");
        shadowOf(App.mSoundPool).notifyResourceLoaded(cry, true);
        assertTrue(shadowOf(App.mSoundPool).wasResourcePlayed(cry));

        String hit = run.numeroPokemonBueno;
        slot(run, true).performClick();
        // A second click on the same slot before the next pictures arrive is ignored, so the score
        // stays 1.
        slot(run, true).performClick();
        assertEquals(1, mode().getInt("puntuacion", -1));
        List<String> round = run.ordenPokemon;
        // The next pictures arrive between 600 and 650 ms after the hit. ordenPokemon is replaced
        // by a new list, so checking its identity shows the change.
        Host.idle(600);
        assertSame(round, run.ordenPokemon);
        Host.idle(50);
        assertNotSame(round, run.ordenPokemon);

        View wrong = slot(run, false);
        // miss is the number shown in the clicked wrong slot, found from that slot's position.
        String miss = run.ordenPokemon.get(wrong == run.gifOpcion1 ? 0 : wrong == run.gifOpcion2 ? 1 : 2);
        wrong.performClick();
        assertEquals(1, mode().getInt("fallos", -1));
        // resumen holds one number,result entry per pick, in pick order, each closed by a
        // semicolon.
        assertEquals(hit + ",success;" + miss + ",fail;", mode().getString("resumen", null));

        // 60 s more is enough for the run's time to end.
        Host.idle(60000);
        FinJuegoRangerFragment end = (FinJuegoRangerFragment) shown();
        assertEquals("1", end.tvAciertos.getText().toString());
        assertEquals("1", end.tvFallos.getText().toString());
        // One hit out of two picks is 50 %, written with a space before the sign.
        assertEquals("50 %", end.tvPromedio.getText().toString());
        RecyclerView timeline = timeline();
        assertEquals(2, timeline.getAdapter().getItemCount());
        // Timeline items follow pick order, with a green marker for a hit and a red marker for a
        // miss.
        assertItem(timeline.getChildAt(0), hit, android.R.color.holo_green_dark);
        assertItem(timeline.getChildAt(1), miss, android.R.color.holo_red_dark);

        end.buttonFinish.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeEndingWhilePausedShowsTheEndOnResume() {
        JuegoModoRangerFragment run = play();
        controller.pause();
        // 61 s pass while paused, more than the run's time, yet the run stays until resume.
        Host.idle(61000);
        assertSame(run, shown());
        controller.resume();
        Host.idle(0);
        assertTrue(shown() instanceof FinJuegoRangerFragment);
    }

    @Test
    public void noPicksGiveZeroPercentAndOneEmptyTimelineThatStaysOneWhenRecreated() {
        // With no picks the percentage reads 0 % and the timeline has no items.
        FinJuegoRangerFragment end = end(0, 0);
        assertEquals("0 %", end.tvPromedio.getText().toString());
        assertEquals(0, timeline().getAdapter().getItemCount());

        // Recreating must not add a second timeline: the container still holds exactly one child.
        activity = controller.recreate().get();
        assertEquals(0, timeline().getAdapter().getItemCount());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.containerTimeLine)).getChildCount());
    }

    @Test
    public void recordIsReplacedByAHigherPercentageOrTheSamePercentageWithMoreHits() {
        SharedPreferences records = PreferenceManager.getDefaultSharedPreferences(activity);
        // hits, fails, then the record's hits, fails and percentage after that run
        int[][] runs = {{1, 3, 1, 3, 25}, {1, 1, 1, 1, 50}, {1, 2, 1, 1, 50}, {2, 2, 2, 2, 50}, {1, 1, 2, 2, 50}, {3, 1, 3, 1, 75}};
        for (int[] run : runs) {
            end(run[0], run[1]);
            assertEquals(run[2], records.getInt("RangerRecordAciertos", -1));
            assertEquals(run[3], records.getInt("RangerRecordFallos", -1));
            assertEquals(run[4], records.getInt("RangerRecordMedia", -1));
        }
    }

    private FinJuegoRangerFragment end(int hits, int fails) {
        // resumen is left empty, so the timeline gets no items while the counts still decide the
        // percentage and the record.
        mode().edit().putInt("puntuacion", hits).putInt("fallos", fails).putString("resumen", "").apply();
        FinJuegoRangerFragment end = new FinJuegoRangerFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerModoRanger, end).commitNow();
        // This lets the end screen's posted work, including the timeline, run before the test
        // reads it.
        Host.idle(100);
        return end;
    }

    private JuegoModoRangerFragment play() {
        activity.findViewById(R.id.buttonStartDom).performClick();
        Host.idle(3500);
        return (JuegoModoRangerFragment) shown();
    }

    private RecyclerView timeline() {
        Host.idle(100);
        // The timeline RecyclerView is the container's first child.
        return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.containerTimeLine)).getChildAt(0);
    }

    private void assertItem(View item, String number, int color) {
        ImageView picture = item.findViewById(R.id.pokemonTimeLine);
        assertEquals(Host.res(activity, "p" + number, "drawable"), shadowOf(picture.getDrawable()).getCreatedFromResId());
        TimelineView marker = item.findViewById(R.id.time_marker);
        assertEquals(R.drawable.ic_marker, shadowOf(marker.getDrawable()).getCreatedFromResId());
        // The marker is ic_marker tinted with SRC_ATOP. PorterDuffColorFilter equality compares
        // both the colour and the mode.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP), marker.getColorFilter());
    }

    private static View slot(JuegoModoRangerFragment run, boolean right) {
        int at = run.ordenPokemon.indexOf(run.numeroPokemonBueno);
        // The wrong slot is the next one along, wrapping after the third.
        return new View[]{run.gifOpcion1, run.gifOpcion2, run.gifOpcion3}[right ? at : (at + 1) % 3];
    }

    private Fragment shown() {
        return Host.shown(activity, R.id.containerModoRanger);
    }

    private SharedPreferences mode() {
        // This file holds the run state. The records are kept in the default preferences.
        return activity.getSharedPreferences("modoRanger", Context.MODE_PRIVATE);
    }
}
