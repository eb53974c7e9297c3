/*
 * Robolectric tests of the intro pager. They cover page titles and status bar colours, the Done
 * button that records the policy as accepted and opens the main screen, and the terms and privacy
 * links on the first page. Each test builds a fresh IntroActivity after starting the app host and
 * music service.
 */
package com.gl.music.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.paolorotolo.appintro.PagerAdapter;
import com.gl.music.host.Host;
import com.gl.music.ui.activities.IntroActivity;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private IntroActivity intro;

    @Before
    public void setUp() {
        Host.install();
        Host.startService();
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /**
     * Gets the view of the fragment that the pager's adapter holds at a position, so a page can be
     * searched without swiping to it.
     */
    private View page(int position) {
        return ((PagerAdapter) intro.getPager().getAdapter()).getItem(position).getView();
    }

    @Test
    public void pagesColourTheStatusBarAndDoneOpensTheLibraryForGood() {
        ViewPager pager = intro.getPager();
        String[] titles = {"Welcome", "Themes", "Equalizer", "Accent colour", "Widgets"};
        int[] colours = {R.color.colorPrimaryDarkDarkTheme, R.color.customizable, R.color.pover_equaliser,
                R.color.colorAccentDarkTheme, R.color.widget_intro};
        // Using i % 5 visits pages 1 to 4 and then 0, so the first page is checked after a page
        // change rather than in its initial state.
        for (int i = 1; i <= 5; i++) {
            pager.setCurrentItem(i % 5);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i % 5], ((TextView) page(i % 5).findViewById(R.id.intro_title)).getText().toString());
            assertEquals(ContextCompat.getColor(intro, colours[i % 5]), intro.getWindow().getStatusBarColor());
        }
        // Done is pressed on the last page, index 4.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(Host.app().getSharedPreferences(Host.app().getPackageName(), 0)
                .getBoolean("com.gl.musicplayer.mp3player..plc_accepted", false));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A main screen started after the flag is written must stay open and start no further
        // activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void policyAndTermsOpenTheirPagesOnlyWhenSomethingShowsThem() {
        ArrayList<View> links = new ArrayList<>();
        page(0).findViewsWithText(links, "Terms of use", View.FIND_VIEWS_WITH_TEXT);
        page(0).findViewsWithText(links, "Privacy policy", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText adds matches in call order, so index 0 is the terms link. With no
        // activity resolving its intent, the click starts nothing.
        links.get(0).performClick();
        assertNull(shadowOf(intro).getNextStartedActivity());
        Uri policy = Uri.parse("https://example.com/privacy");
        // Registering a resolver for a VIEW intent on this address is what lets the privacy link
        // open it.
        shadowOf(intro.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, policy), new ResolveInfo());
        links.get(1).performClick();
        Intent opened = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(policy, opened.getData());
    }
}
