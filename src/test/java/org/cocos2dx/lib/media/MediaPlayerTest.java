package org.cocos2dx.lib.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 16: the gap-free loop switches between its two players; a pause does not count as play time. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    @Test
    public void loopSwitchesPlayersAndPausesAreNotCounted() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File sound = new File(RuntimeEnvironment.getApplication().getCacheDir(), "loop.wav");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[64]);
        }
        MediaPlayer player = new MediaPlayer();
        try (FileInputStream in = new FileInputStream(sound)) {
            player.setDataSource(in.getFD());
        }
        player.prepare();
        assertEquals(1000L * 1000 * 1000, player.mLength);

        player.setLooping(true);
        player.start();
        player.pause();
        Thread.sleep(300);
        player.start();
        synchronized (player.mLock) {
            assertTrue(player.mPauseTime >= 300L * 1000 * 1000);
            assertEquals(0, player.mPauseStartTime);
            assertEquals(0, player.mCurrentPlayerIndex);
        }

        // The switch comes 40 ms before the end of the second of play, counted without the pause.
        awaitSwitchFrom(player, 0);
        synchronized (player.mLock) {
            assertTrue(player.mMediaPlayers[1].isPlaying());
            assertEquals(0, player.mPauseTime);
        }

        // After a seek to 550 ms the sound ends 450 ms later: the next player starts before that.
        long seek = System.nanoTime();
        player.seekTo(550);
        long gap = awaitSwitchFrom(player, 1) - seek;
        assertTrue(gap / 1000000 + " ms", gap >= 410L * 1000 * 1000 && gap < 450L * 1000 * 1000);

        // A seek while paused counts from the resume: 700 ms in, the sound ends 300 ms after it.
        player.pause();
        player.seekTo(700);
        Thread.sleep(100);
        long resume = System.nanoTime();
        player.start();
        gap = awaitSwitchFrom(player, 0) - resume;
        assertTrue(gap / 1000000 + " ms", gap >= 260L * 1000 * 1000 && gap < 300L * 1000 * 1000);
        player.setLooping(false);
        Thread.sleep(1200);
        assertEquals(1, player.mCurrentPlayerIndex);

        player.release();
        assertNull(player.mMediaPlayers);
        assertFalse(player.isPlaying());
    }

    /** Waits for the loop to leave the given player; returns when the next one started. */
    private static long awaitSwitchFrom(MediaPlayer player, int index) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (player.mCurrentPlayerIndex == index && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        synchronized (player.mLock) {
            assertEquals(1 - index, player.mCurrentPlayerIndex);
            return player.mStartTime;
        }
    }
}
