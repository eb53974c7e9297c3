/*
 * Turns media-button broadcasts into MusicService actions. Ordinary media keys are sent at once.
 * Headset-hook presses are counted into bursts: each press replaces the queued timeout message
 * with one carrying the current count, so only the last press of a burst is acted on. The static
 * counter, click time, handler and wake lock are shared across receiver instances, and the wake
 * lock stays held while a timeout is queued.
 */
package com.gl.music.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.gl.music.misc.utils.AppLogger;

public class MediaButtonReceiver extends WakefulBroadcastReceiver {
    private final String tag = "MediaButtonReceiver";
    /**
     * Null means this class holds no lock; it is created on the first queued click and cleared on
     * release.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Presses in the current headset burst.
     */
    private static int clickCount = 0;
    private static long lastClickTime = 0;


    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    // The count captured when the message was obtained, not the static counter.
                    final int count = msg.arg1;
                    AppLogger.logWarning("MediaButton", "Handling headset click, count = " + count);
                    // Stays null for counts outside 1 to 3, so nothing is sent.
                    String action = null;
                    // One click toggles, two skip to the next track, three go back
                    switch (count) {
                        case 1:
                            action = "com.gl.musicplayer.mp3player.ACTION_TOGGLE";
                            break;
                        case 2:
                            action = "com.gl.musicplayer.mp3player.ACTION_NEXT";
                            break;
                        case 3:
                            action = "com.gl.musicplayer.mp3player.ACTION_PREVIOUS";
                            break;
                    }

                    if (action != null) {
                        // msg.obj is the Context that onReceive passed in.
                        sendServiceAction((Context) msg.obj, action);
                    }
                    break;
            }

            releaseWakeLockIfIdle();
        }
    };
    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

    /**
     * Releases only when no timeout is queued, so a burst in progress keeps the device awake.
     */
    private static void releaseWakeLockIfIdle() {
        if (!handler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT) && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The lock is not reference counted, so one release undoes all the repeated acquires of a
     * burst, and the 10-second timeout bounds it otherwise.
     */
    private static void acquireWakeLockAndSend(final Context context, final Message msg, final long delay) {
        if (wakeLock == null) {
            final Context appContext = context.getApplicationContext();
            final PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Music Player HQ headset button");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(10000);
        handler.sendMessageDelayed(msg, delay);
    }

    public static void sendServiceAction(final Context context, final String action) {
        final Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String command = null;
        String intentAction = intent.getAction();
        if (intent.getAction() != null && intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            final int keycode = event.getKeyCode();
            final int action = event.getAction();
            final long eventtime = event.getEventTime();


            // Unlisted key codes leave command null and are dropped. For the headset hook the
            // final action depends on the click count.
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    AppLogger.logVerbose(tag, "toggle");
                    command = "com.gl.musicplayer.mp3player.ACTION_TOGGLE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    AppLogger.logVerbose(tag, "stop");
                    command = "com.gl.musicplayer.mp3player.ACTION_STOP";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    AppLogger.logVerbose(tag, "next");
                    command = "com.gl.musicplayer.mp3player.ACTION_NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    AppLogger.logVerbose(tag, "prev");
                    command = "com.gl.musicplayer.mp3player.ACTION_PREVIOUS";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    AppLogger.logVerbose(tag, "play");
                    command = "com.gl.musicplayer.mp3player.ACTION_PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    AppLogger.logVerbose(tag, "pause");
                    command = "com.gl.musicplayer.mp3player.ACTION_PAUSE";
                    break;
            }

            if (command != null) {
                // Key-up events and auto-repeats are skipped, so one physical press counts once.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        // Only consider the first event in a sequence, not the repeat events.

                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: presses at 1000 and 1300 give counts 1 and 2, while a press
                            // at 1800, 500 ms later, restarts at 1.
                            if (eventtime - lastClickTime >= 400) {
                                clickCount = 0;
                            }

                            clickCount += 1;
                            AppLogger.logWarning("MediaButton", "Got headset click, count = " + clickCount);

                            // Cancels the previous press's timeout so only the latest count is
                            // handled.
                            handler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);

                            // arg1 freezes the count, since clickCount may be reset to 0 below
                            // before the message is handled.
                            final Message msg = handler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, clickCount, 0, context);

                            long delay;
                            // The first two presses wait 400 ms for a follow-up. The third is sent
                            // at once as previous, and the counter restarts.
                            if (clickCount < 3) {
                                delay = 400;
                            } else {
                                delay = 0;
                                clickCount = 0;
                            }

                            lastClickTime = eventtime;
                            acquireWakeLockAndSend(context, msg, delay);
                        } else {
                            // Other keys bypass the click counter and the wake lock.
                            sendServiceAction(context, command);
                        }
                    }
                }
            }
        }
    }
}
