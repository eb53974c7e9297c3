// The start (the host's part only): fills the media store stand-in with generated tracks, grants
// the storage permission, starts MainActivity as Android does, follows it to the intro when the
// acceptance flag is missing, and writes a screenshot and the visible text of each screen reached
// to target/start/. Run it with the README's start command; -Dstart.accepted=true sets the flag.
package com.gl.music.host;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.gl.music.ui.activities.IntroActivity;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.fragments.SongListFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        Host.install();
        Host.addTrack("Morning Light", "The Harbour Band", "Open Water", 2019, 5);
        Host.addTrack("City Rain", "Nadia Vale", "Night Streets", 2021, 6);
        Host.addTrack("Long Road Home", "The Harbour Band", "Open Water", 2019, 4);
        if (Boolean.getBoolean("start.accepted")) {
            Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                    .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        }
        Host.startService();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.settle(500);
        if (main.isFinishing()) {
            Intent next = shadowOf(main).getNextStartedActivity();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            Host.settle(500);
            Host.screenshot(intro, out, "01-intro");
            return;
        }
        Host.screenshot(main, out, "01-main");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        Host.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SongListFragment && fragment.getView() != null) {
                    RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.commonrv);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
                }
            }
            return false;
        });
        Host.settle(500);
        Host.screenshot(main, out, "02-songs");
    }
}
