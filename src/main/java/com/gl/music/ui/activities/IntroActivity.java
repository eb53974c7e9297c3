/*
 * Runs the first-launch slideshow of five slides, with a progress button, vibration and fade
 * transitions. Each selected page recolours the status bar to match its slide. Pressing done
 * records in a package-named private preferences file that the policy was accepted, then opens the
 * main screen and closes the intro. The two View-taking handlers open the privacy policy and the
 * terms.
 */
package com.gl.music.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.ui.fragments.intro.IntroAccentSlide;
import com.gl.music.ui.fragments.intro.IntroEqualizerSlide;
import com.gl.music.ui.fragments.intro.IntroThemeSlide;
import com.gl.music.ui.fragments.intro.IntroWelcomeSlide;
import com.gl.music.ui.fragments.intro.IntroWidgetSlide;
import com.gl.musicplayer.mp3player.R;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide order matters, because onPageSelected maps positions 0 to 4 to these slides in
        // this order.
        addSlide(new IntroWelcomeSlide());

        addSlide(new IntroThemeSlide());

        addSlide(new IntroEqualizerSlide());

        addSlide(new IntroAccentSlide());

        addSlide(new IntroWidgetSlide());

        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(30);
        setFadeAnimation();
        // Hides the skip button, leaving done on the slides as the way to finish.
        showSkipButton(false);
    }
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDonePressed() {
        // commit() writes synchronously, so the flag is stored before MainActivity starts and can
        // read it.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true)
                .commit();
        startMainActivity();
        finish();
    }

    public void policyClick(View view){
        PaletteColors.openPrivacyPolicy(this);
    }

    public void termsClick(View view){
        PaletteColors.openTerms(this);
    }

    @Override
    protected void onPageSelected(int position) {
        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar colour. Positions outside 0 to 4 leave the colour unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (position) {
                default:
                    break;
                case 0:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkDarkTheme));
                    break;
                case 1:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.customizable));
                    break;
                case 2:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.pover_equaliser));
                    break;
                case 3:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorAccentDarkTheme));
                    break;
                case 4:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.widget_intro));
                    break;
            }
        }
    }




}
