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
        long deadline = System.currentTimeMillis() + 5000;
        while (player.mCurrentPlayerIndex == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        synchronized (player.mLock) {
            assertEquals(1, player.mCurrentPlayerIndex);
            assertTrue(player.mMediaPlayers[1].isPlaying());
            assertEquals(0, player.mPauseTime);
            player.setLooping(false);
        }
        Thread.sleep(1200);
        assertEquals(1, player.mCurrentPlayerIndex);

        player.release();
        assertNull(player.mMediaPlayers);
        assertFalse(player.isPlaying());
    }
}
