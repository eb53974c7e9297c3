/*
 * Runs a sleep timer for music playback, with all of its state held in static fields.
 * showSleepTimerDialog lets the user pick a number of minutes on a circular seek bar, and Start
 * passes that number to startTimer. startTimer schedules a FocusRequestTask to request audio focus
 * once the time is up, and starts a fade that steps the player volume down as the end nears.
 * showTimerInfo reads the same scheduled task to show a live countdown and can stop both. The
 * fade's onFinish restores full volume, whether the countdown runs out or stopTimer ends it.
 */
package com.gl.music.misc.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.misc.widgets.CircularSeekBar;
import com.gl.music.services.MediaPlayerHolder;
import com.gl.musicplayer.mp3player.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SleepTimer {

    /**
     * Set true when startTimer schedules a task; cleared by cancelTimer, by stopTimer and by the
     * task itself when it runs.
     */
    public static boolean isActive = false;
    /**
     * Reassigned on every showSleepTimerDialog call; the change listener and the Start button read
     * these.
     */
    static CircularSeekBar seekBar;
    static TextView progressText;
    /**
     * Read by showTimerInfo and by each fade tick for the time left, so both need a task scheduled
     * by startTimer before they run.
     */
    private static ScheduledFuture timerTask;
    /**
     * The running fade; stopTimer cancels it and then calls its onFinish to restore the volume.
     */
    private static CountDownTimer fadeTimer;
    private static boolean minuteFade = false;
    /**
     * Taken from the theme when the last dialog was shown.
     */
    private static int accentColor;
    private static String themeKey;

    public static void showSleepTimerDialog(final Activity activity) {

        final View view = LayoutInflater.from(activity).inflate(R.layout.sleeptimer, null);

        seekBar =
                (CircularSeekBar) view.findViewById(R.id.timer_circle);
        progressText = (TextView) view.findViewById(R.id.timer_progress);

        String title = activity.getString(R.string.sleep_timer);
        String start = activity.getString(R.string.start);
        String cancel = activity.getString(R.string.cancel);

        themeKey = PaletteColors.getThemeKey(activity);
        accentColor = Config.accentColor(activity, themeKey);
        int primaryColor = Config.primaryColor(activity, themeKey);

        // Dark and black themes keep the seek bar's own circle colour and use white text; the
        // light theme draws the circle in the primary colour.
        if (SettingsStore.peekInstance().isDarkTheme() || SettingsStore.peekInstance().isBlackTheme()) {
            seekBar.setPointerHaloColor(accentColor);
            seekBar.setCircleProgressColor(accentColor);
            seekBar.setPointerHaloColor(accentColor);
            progressText.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            seekBar.setPointerHaloColor(accentColor);
            seekBar.setCircleProgressColor(accentColor);
            progressText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryText));
            seekBar.setCircleColor(primaryColor);
        }

        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekbar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekbar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar seekbar, int progress,
                          boolean fromUser) {
                int unitRes = 0;
                String minutes;
                // Only 1 takes the singular string. startTimer uses the same rule for its toast, so
                // keep the two in step.
                if (progress == 1) {
                    unitRes = R.string.minute;
                    minutes = activity.getString(unitRes);
                } else {
                    unitRes = R.string.minutes;
                    minutes = activity.getString(unitRes);
                }
                progressText.setText(String.valueOf(progress) + " " + minutes);
            }
        });

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);

        builder.title(title);

        builder.positiveText(start);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Seek bar progress is taken directly as minutes; 0 makes startTimer show only a
                // toast.
                int totalMinutes = seekBar.getProgress();
                startTimer(view, totalMinutes, activity);
            }
        });
        builder.negativeText(cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                builder.cancelable(true);
            }
        });
        builder.customView(view, false);
        builder.show();
    }

    public static void showTimerInfo(final Activity activity) {

        String continueText = activity.getString(R.string.Continue);

        String cancelText = activity.getString(R.string.cancel_timer);

        // A negative delay means the scheduled time has already passed, so the state is reset and
        // no dialog appears.
        if (timerTask.getDelay(TimeUnit.MILLISECONDS) < 0) {
            stopTimer();
        } else {
            final View view = LayoutInflater.from(activity).inflate(R.layout.timer_info, null);

            final TextView timeLeft = (TextView) view.findViewById(R.id.time_left);

            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(activity);

            // The text colour here follows the dark_theme key in the default preferences, not the
            // SettingsStore flags used by showSleepTimerDialog.
            boolean darkTheme = prefs.getBoolean("dark_theme", false);

            if (darkTheme) {
                timeLeft.setTextColor(Color.WHITE);
            } else {
                timeLeft.setTextColor(Color.BLACK);
            }

            final String stop = activity.getString(R.string.stop_timer);

            final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);

            builder.title(activity.getString(R.string.sleep_timer));
            builder.positiveText(continueText);

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    builder.cancelable(true);
                }
            });
            builder.negativeText(cancelText);
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    stopTimer();
                    Toast.makeText(activity, stop, Toast.LENGTH_LONG).show();
                }
            });
            builder.customView(view, false);

            // Counts down from the task's delay as read at this moment, ticking once a second, so
            // the shown time follows the scheduled task rather than a separate start time.
            new CountDownTimer(timerTask.getDelay(TimeUnit.MILLISECONDS), 1000) {

                @SuppressLint("StringFormatInvalid")
                public void onTick(long millisUntilFinished) {
                    // Minutes include whole hours: 3,725,000 ms gives 3725 s, shown as 62 min 5 s.
                    final long totalSeconds = millisUntilFinished / 1000;
                    final long left = totalSeconds / 60;
                    final long secondsLeft = totalSeconds % 60;
                    // Fills R.string.timer_info with the minutes and then the seconds, in that
                    // order.
                    timeLeft.setText(String.format(activity.getString(R.string.timer_info), left, secondsLeft));
                }

                public void onFinish() {
                    builder.cancelable(true);
                }
            }.start();

            builder.show();
        }
    }

    private static void startTimer(View view, int totalMinutes, Context context) {

        String info = context.getString(R.string.impossible);
        String minute = context.getString(R.string.minute);
        String minutes = context.getString(R.string.minutes);
        String stop = context.getString(R.string.stop);

        // A new single-thread scheduler is created on every call, including the zero-minute case.
        // Once its task is scheduled it is shut down, so its thread ends after the task.
        ScheduledExecutorService timerScheduler = Executors.newScheduledThreadPool(1);
        // For example, 15 minutes gives 15 × 60 × 1000 = 900,000 ms; the arithmetic is done in
        // int.
        int delayMillis = totalMinutes * 60 * 1000;

        // Zero minutes only shows the toast: nothing is scheduled, and isActive and any running
        // timer are left as they were.
        if (delayMillis == 0) {
            Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        } else {

            final String unit;

            if (totalMinutes == 1) {
                unit = minute;
            } else {
                unit = minutes;
            }

            FocusRequestTask focusRequestTask = new FocusRequestTask(context);
            // Runs once, after delayMillis, on the scheduler's single thread rather than the main
            // thread.
            timerTask = timerScheduler.schedule(focusRequestTask, delayMillis, TimeUnit.MILLISECONDS);
            timerScheduler.shutdown();

            Toast.makeText(context, stop + " " + totalMinutes + " " + unit, Toast.LENGTH_LONG).show();
            isActive = true;
            // Both delays start from the same delayMillis value, so the fade ends when the focus
            // request fires.
            setMinuteFade(true);
            startFadeOut(delayMillis);
        }

    }


    public static void setMinuteFade(boolean fade) {
        minuteFade = fade;
    }


    /**
     * Cancels only the scheduled task and clears isActive; unlike stopTimer it leaves the fade
     * running, so the volume steps go on until that countdown ends.
     */
    public static void cancelTimer() {
        if (isActive) {
            timerTask.cancel(true);
        }

        isActive = false;
    }

    private static void stopTimer() {

        // Only an active timer has a task and a fade to cancel.
        if (isActive) {
            timerTask.cancel(true);
            // CountDownTimer.cancel does not call onFinish, so it is called right after to restore
            // full volume at once.
            fadeTimer.cancel();
            fadeTimer.onFinish();
        }
        isActive = false;
        setMinuteFade(false);
    }


    /**
     * Keeps the context given to startTimer until the delay ends.
     */
    private static class FocusRequestTask implements Runnable {

        Context context;

        public FocusRequestTask(Context c) {
            context = c;
        }

        public void run() {

            AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Requests full focus for the music stream with no listener of its own.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // Marks the timer inactive once the request has been made.
            cancelTimer();
        }
    }

    /**
     * Chooses the tick by length: more than 10 whole minutes ticks once a minute, anything else
     * once a second. For example, 900,000 ms is 15 minutes and ticks every 60,000 ms, while
     * 600,000 ms is exactly 10 minutes and ticks every second.
     */
    public static void startFadeOut(int timer) {

        final long tickMillis;
        boolean minuteMode;

        int seconds = timer / 1000;
        int minutes = seconds / 60;

        if (minutes > 10) {
            minuteMode = true;
        } else {
            minuteMode = false;
        }

        if (minuteMode) {
            tickMillis = 1000 * 60;
        } else {
            tickMillis = 1000;
        }

        fadeTimer = new CountDownTimer(timer, tickMillis) {
            public void onTick(long millisUntilFinished) {

                // Time left is read from timerTask rather than from millisUntilFinished; both
                // start from the same delay, so they stay close.
                long totalMinutes = timerTask.getDelay(TimeUnit.MILLISECONDS) / 1000 / 60;
                long totalSeconds = timerTask.getDelay(TimeUnit.MILLISECONDS) / 1000;

                // Minute mode lowers the volume by 0.1 for each minute of the last ten. With 3 min
                // 30 s left, totalMinutes is 3, so the branch for under 4 sets 0.4. With 10
                // minutes or more left, no branch matches and the volume is left unchanged.
                if (minuteMode) {
                    if (totalMinutes < 1) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.1f, 0.1f);
                    } else if (totalMinutes < 2) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.2f, 0.2f);
                    } else if (totalMinutes < 3) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.3f, 0.3f);
                    } else if (totalMinutes < 4) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.4f, 0.4f);
                    } else if (totalMinutes < 5) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.5f, 0.5f);
                    } else if (totalMinutes < 6) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.6f, 0.6f);
                    } else if (totalMinutes < 7) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.7f, 0.7f);
                    } else if (totalMinutes < 8) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.8f, 0.8f);
                    } else if (totalMinutes < 9) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.9f, 0.9f);
                    } else if (totalMinutes < 10) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(1.0f, 1.0f);
                    }
                } else {
                    // Second mode does the same over the last 60 s in 6 s steps: with 20 s left
                    // the branch for under 24 sets 0.4. Timers of 10 minutes or less therefore
                    // fade only in their final minute.
                    if (totalSeconds < 6) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.1f, 0.1f);
                    } else if (totalSeconds < 12) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.2f, 0.2f);
                    } else if (totalSeconds < 18) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.3f, 0.3f);
                    } else if (totalSeconds < 24) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.4f, 0.4f);
                    } else if (totalSeconds < 30) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.5f, 0.5f);
                    } else if (totalSeconds < 36) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.6f, 0.6f);
                    } else if (totalSeconds < 42) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.7f, 0.7f);
                    } else if (totalSeconds < 48) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.8f, 0.8f);
                    } else if (totalSeconds < 54) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.9f, 0.9f);
                    } else if (totalSeconds < 60) {
                        MediaPlayerHolder.getInstance().getPlayer().setVolume(1.0f, 1.0f);
                    }
                }
            }

            public void onFinish() {
                // Back to full volume, both when the countdown ends and when stopTimer calls this
                // directly.
                MediaPlayerHolder.getInstance().getPlayer().setVolume(1, 1);
            }
        }.start();
    }

}
