/*
 * Exercises the ranked mode against a DataService started for each test and seeded with one
 * account. Its URL is passed to the app through the pokecry.api system property. The tests drive
 * the intro, the account picker, the name dialog, the rounds and the end screen. They read back
 * the altomando preferences file and the service's collections. Account and ladder calls finish on
 * OkHttp threads and their callbacks run on the main looper, so the helpers wait on the
 * dispatcher's running-call count and then idle the looper.
 */
package com.zenrario.pokecry.fragmentsmodoaltomando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;
import com.zenrario.pokecry.App;
import com.zenrario.pokecry.Host;
import com.zenrario.pokecry.ModoAltoMandoActivity;
import com.zenrario.pokecry.R;

import dataservice.DataService;

import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AltoMandoTest {
    private DataService service;
    private ActivityController<ModoAltoMandoActivity> controller;
    private ModoAltoMandoActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.allowMedia();
        service = new DataService();
        // The property is set before any activity is built and cleared in tearDown, so no later
        // test sees a stopped service's URL.
        System.setProperty("pokecry.api", service.url());
        service.documents("pokecry", "accounts").add(account("ash@example.com", "Ash"));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("pokecry.api");
        service.stop();
    }

    @Test
    public void introWithASavedAccountGoesStraightToTheCountdown() {
        // A saved email skips the account picker, so the start button goes straight to the
        // countdown.
        start("ash@example.com");
        InicioModoAltoMandoFragment intro = (InicioModoAltoMandoFragment) shown();
        assertEquals(Host.res(activity, "altomando", "raw"), shadowOf(intro.mpSong).getSourceResId());
        assertTrue(intro.mpSong.isPlaying() && intro.mpSong.isLooping());
        assertEquals(R.drawable.altomando_eng, shadowOf(intro.img.getDrawable()).getCreatedFromResId());

        intro.btnInicio.performClick();
        // idle(0) runs only what is already due, such as the fragment transaction that the click
        // committed.
        Host.idle(0);
        assertTrue(shown() instanceof CuentaAtrasAMFragment);
    }

    @Test
    public void pickedAccountThatIsFoundIsSavedAndStartsTheCountdown() throws Exception {
        // An empty email counts as no account, so the start button opens the picker.
        start("");
        ShadowActivity.IntentForResult picker = pickAccount();
        // A cancelled pick leaves no account and shows the choose-account toast. The picker can
        // then be opened again.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.errorChooseAccount), ShadowToast.getTextOfLatestToast());

        pick("ash@example.com");
        // The account lookup answers on another thread, so the test polls the main looper until
        // the countdown is shown.
        Host.await(() -> shown() instanceof CuentaAtrasAMFragment);
        assertEquals("ash@example.com", prefs().getString("email", null));
        assertEquals("Ash", prefs().getString("name", null));
    }

    @Test
    public void newAccountAsksForAFreeNameThenSavesIt() throws Exception {
        start("");
        pick("misty@example.com");
        // An unknown email finds no account, so the intro asks for a name in an AlertDialog
        // instead of starting.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        InicioModoAltoMandoFragment intro = (InicioModoAltoMandoFragment) shown();
        EditText name = intro.dialogName;
        TextView error = intro.errorUser;
        assertEquals(View.GONE, error.getVisibility());

        // An empty name is rejected straight away with the no-name message, before any call to the
        // service.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.errornoname), error.getText().toString());

        name.setText("ASH");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The name check goes to the service, so the error text arrives asynchronously. The field
        // stays editable so that another name can be tried.
        Host.await(() -> error.getText().toString().equals(activity.getString(R.string.errorName)));
        assertTrue(name.isEnabled());

        name.setText("Misty");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> shown() instanceof CuentaAtrasAMFragment);
        assertEquals("Misty", prefs().getString("name", null));
        assertEquals("misty@example.com", prefs().getString("email", null));
        List<JsonObject> accounts = service.documents("pokecry", "accounts");
        // The new account is the second document, after the seeded one. It must equal account()
        // field for field, including the lowercase name_low.
        assertEquals(account("misty@example.com", "Misty"), accounts.get(1));
    }

    @Test
    public void accountThatCannotBeSavedShowsAnErrorAndSavesNothing() throws Exception {
        start("");
        pick("misty@example.com");
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        InicioModoAltoMandoFragment intro = (InicioModoAltoMandoFragment) shown();
        intro.dialogName.setText("Misty");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // answered only sleeps and never runs the main looper. The lookup's callback is therefore
        // still queued when the service stops, and the save that follows it fails.
        answered(intro);
        service.stop(); // the network goes before the account is saved
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.errorBasic), ShadowToast.getTextOfLatestToast());
        // On failure nothing moves forward: there is no SweetAlert dialog, no saved email, and the
        // intro is still shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("", prefs().getString("email", null));
        assertTrue(shown() instanceof InicioModoAltoMandoFragment);
    }

    @Test
    public void accountAnswerThatComesAfterLeavingChangesNothing() throws Exception {
        start("");
        pick("ash@example.com");
        answered((InicioModoAltoMandoFragment) shown());
        // The answer's callback is still queued when the activity is destroyed. Running it
        // afterwards must leave the saved email empty.
        controller.pause().stop().destroy();
        Host.idle(0);
        assertEquals("", prefs().getString("email", null));
    }

    @Test
    public void trueAnswerScoresAndFalseAnswerEndsTheGameOnTheLadder() throws Exception {
        start("ash@example.com");
        activity.findViewById(R.id.buttonStartAM).performClick();
        // 3500 ms is past the countdown, so the first round is shown.
        Host.idle(3500);
        JuegoModoAltoMandoFragment round = (JuegoModoAltoMandoFragment) shown();
        // Picture and cry resources are g or p followed by the number padded to three digits. For
        // example, 25 gives g025 and p025.
        assertEquals(Host.res(activity, "g" + pad(round.randomPokemon), "drawable"), shadowOf(round.pokemon.getDrawable()).getCreatedFromResId());
        // When rightAnswer is 1 the cry matches the picture and buttonCorrect is the right press.
        // Otherwise the cry is otherPokemon's and buttonWrong is the right press.
        int cry = Host.res(activity, "p" + pad(round.rightAnswer == 1 ? round.randomPokemon : round.otherPokemon), "raw");
        // The cry is played once its load completes, so the shadow is told that the sound finished
        // loading before the play is checked.
        shadowOf(App.mSoundPool).notifyResourceLoaded(cry, true);
        assertTrue(shadowOf(App.mSoundPool).wasResourcePlayed(cry));

        (round.rightAnswer == 1 ? round.buttonCorrect : round.buttonWrong).performClick();
        Host.idle(0);
        JuegoModoAltoMandoFragment next = (JuegoModoAltoMandoFragment) shown();
        // A right answer replaces the round with a new fragment that shows the score.
        assertNotSame(round, next);
        assertEquals("1", next.puntuacion.getText().toString());

        (next.rightAnswer == 1 ? next.buttonWrong : next.buttonCorrect).performClick();
        Host.idle(0);
        FinJuegoAMFragment end = (FinJuegoAMFragment) shown();
        assertEquals("1", end.textViewPuntuacion.getText().toString());
        // The ladder is read only after the end screen's account, ladder and write calls have all
        // finished.
        settle(end);
        JsonObject entry = ladder().get(0);
        assertEquals("Ash", entry.get("name").getAsString());
        assertEquals(1, entry.get("result").getAsInt());
        // The date has the shape yyyy-MM-ddTHH:mmZ, to the minute in UTC.
        assertTrue(entry.get("date").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\dZ"));

        end.buttonFinish.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ladderKeepsTheBestResultAndEndPictureFollowsTheBand() throws Exception {
        start("ash@example.com");
        // score, then the picture shown and the ladder's result after that game
        int[][] games = {{5, R.drawable.pikasad2, 5}, {3, R.drawable.pikasad2, 5}, {5, R.drawable.pikasad2, 5},
                {6, R.drawable.pikahappyt, 6}, {24, R.drawable.pikahappyt, 24}, {25, R.drawable.pikahappy2, 25}};
        for (int[] game : games) {
            prefs().edit().putInt("puntuacion", game[0]).apply();
            FinJuegoAMFragment end = new FinJuegoAMFragment();
            // commitNow creates the view at once, so its picture is set and its calls start before
            // the assertions.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerModoAltoMando, end).commitNow();
            assertEquals(game[1], shadowOf(((BitmapDrawable) end.gifEnd.getBackground()).getBitmap()).getCreatedFromResId());
            settle(end);
            // The size stays 1 because later games update Ash's entry instead of inserting
            // another.
            assertEquals(1, ladder().size());
            assertEquals(game[2], ladder().get(0).get("result").getAsInt());
        }
    }

    /** Waits until the end screen's chain of calls (account, ladder, then insert or update) is done. */
    private static void settle(FinJuegoAMFragment end) throws InterruptedException {
        // The end screen's own OkHttp dispatcher is used, so only its calls are counted.
        Dispatcher calls = ((OkHttpClient) end.retrofit.callFactory()).dispatcher();
        // There are three steps because each callback issues the next call. Each step waits until
        // no call is running, then idles so that the queued callback runs. A name that is not null
        // shows the account lookup has answered.
        for (int step = 0; step < 3; step++) {
            Host.await(() -> end.name != null && calls.runningCallsCount() == 0);
            Host.idle(0);
        }
    }

    /** Waits, without running the main thread, until the intro's calls are answered. */
    private static void answered(InicioModoAltoMandoFragment intro) throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) intro.retrofit.callFactory()).dispatcher();
        // This waits at most 500 × 20 ms, about 10 s. Unlike Host.await it never fails, and it
        // never runs the main looper, so the answers stay queued.
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    private ShadowActivity.IntentForResult pickAccount() {
        activity.findViewById(R.id.buttonStartAM).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // With no saved email, the start button opens the system account picker for a result.
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", picker.intent.getComponent().getClassName());
        return picker;
    }

    /** Picks that account in the account picker that the start button opens. */
    private void pick(String email) {
        shadowOf(activity).receiveResult(pickAccount().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
    }

    private void start(String email) {
        // The email is written before the activity is built, so the intro reads it when it is
        // created.
        prefs().edit().putString("email", email).apply();
        controller = Robolectric.buildActivity(ModoAltoMandoActivity.class).setup();
        activity = controller.get();
    }

    private static JsonObject account(String email, String name) {
        JsonObject account = new JsonObject();
        account.addProperty("gmail_id", email);
        account.addProperty("name", name);
        // These documents must equal what the app writes field for field, because the Misty test
        // compares whole JsonObjects.
        account.addProperty("name_low", name.toLowerCase());
        return account;
    }

    private List<JsonObject> ladder() {
        return service.documents("pokecry", "ranked_ladder");
    }

    private static String pad(int number) {
        // For example, 7 becomes 007. Numbers with three or more digits are unchanged.
        return StringUtils.leftPad(String.valueOf(number), 3, "0");
    }

    private Fragment shown() {
        return Host.shown(activity, R.id.containerModoAltoMando);
    }

    private SharedPreferences prefs() {
        // This is the mode's own file, holding email, name and score. It is read through the
        // application, so it can still be read after the activity is destroyed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("altomando", Context.MODE_PRIVATE);
    }
}
