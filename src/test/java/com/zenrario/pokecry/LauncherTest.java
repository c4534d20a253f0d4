/*
 * Checks under Robolectric that the package's launch intent resolves to the menu, and that each
 * menu button starts its mode activity. Once set up, that activity must show its intro fragment
 * with a title image and a visible start button. The menu is built once and its three buttons are
 * clicked in turn. Each click's intent is taken from the shadow and used to build the mode
 * activity.
 */
package com.zenrario.pokecry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrario.pokecry.fragmentsmodoaltomando.InicioModoAltoMandoFragment;
import com.zenrario.pokecry.fragmentsmododominguero.InicioModoDomFragment;
import com.zenrario.pokecry.fragmentsmodoranger.InicioModoRangerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way the manifest declares it, and opens each mode from the menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        // Media is allowed before any activity starts, because the intros play a song as soon as
        // they are created.
        Host.allowMedia();
    }

    @Test
    public void launcherOpensEachModeWithItsIntro() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenrario.pokecry");
        Activity menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // This guards the manifest: the launcher intent must name MainActivity, not merely some
        // activity that happens to build.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        assertOpens(menu, R.id.buttonModoDominguero, ModoDomingueroActivity.class, R.id.containerModoDominguero,
                InicioModoDomFragment.class, R.id.textViewTitleDominguera, R.id.buttonStartDom);
        // The ranger intro uses the same title and start-button ids as the casual intro, so the
        // same two ids are checked.
        assertOpens(menu, R.id.buttonModoRanger, ModoRangerActivity.class, R.id.containerModoRanger,
                InicioModoRangerFragment.class, R.id.textViewTitleDominguera, R.id.buttonStartDom);
        assertOpens(menu, R.id.buttonModoAltoMando, ModoAltoMandoActivity.class, R.id.containerModoAltoMando,
                InicioModoAltoMandoFragment.class, R.id.textViewTitleAltoMando, R.id.buttonStartAM);
    }

    private void assertOpens(Activity menu, int button, Class<? extends FragmentActivity> mode, int container,
                             Class<? extends Fragment> intro, int title, int start) {
        menu.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // from this click.
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(mode.getName(), opened.getComponent().getClassName());

        FragmentActivity activity = Robolectric.buildActivity(mode, opened).setup().get();
        Fragment shown = Host.shown(activity, container);
        assertTrue(intro.isInstance(shown));
        // A title drawable that is not null shows the intro's image resource resolved.
        assertNotNull(((ImageView) shown.getView().findViewById(title)).getDrawable());
        assertTrue(((Button) shown.getView().findViewById(start)).isShown());
    }
}
