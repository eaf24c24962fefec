/*
 * Loops one audio source with two android.media.MediaPlayer instances that get the same data
 * source, volume and prepare call under mLock. A background thread measures playing position with
 * System.nanoTime, not counting time spent paused. About 40 ms before the end it switches to the
 * other player from position zero. Calls must go setDataSource, prepare, then start, and start
 * launches the monitor thread only once. release ends the monitor loop by nulling the array.
 */
package org.cocos2dx.lib.media;

import java.io.FileDescriptor;
import java.io.IOException;

public class MediaPlayer {
	/**
	 * Both players share the same source and settings; the monitor thread alternates between them,
	 * and mCurrentPlayerIndex tracks which one mCurrentPlayer is.
	 */
	protected android.media.MediaPlayer[] mMediaPlayers;
	protected int mCurrentPlayerIndex;
	protected android.media.MediaPlayer mCurrentPlayer;
	protected long mStartTime;
	protected long mPauseTime;
	protected long mLengthMillSec;
	/**
	 * Nonzero only while paused; zero means the position clock is running.
	 */
	protected long mPauseStartTime;
	protected long mLength;
	protected Thread mMonitorThread;
	protected boolean mLooping;
	protected Object mLock = new Object();
	
	public MediaPlayer() {
		final int numPlayers = 2;
		
		mMediaPlayers = new android.media.MediaPlayer[numPlayers];
		for( int i = 0; i < mMediaPlayers.length; ++i ) {
			mMediaPlayers[i] = new android.media.MediaPlayer();
		}
		mCurrentPlayer = null;
		mCurrentPlayerIndex = -1;
	}
	
	public void release() {
		synchronized (mLock) {
			if( mMediaPlayers != null ) {
				for( int i = 0; i < mMediaPlayers.length; ++i ) {
					mMediaPlayers[i].release();
				}
				mMediaPlayers = null;
			}
		}
		
		// Waits for the monitor loop, which exits once it sees the null array; any exception from
		// join, including when no thread was ever started, is ignored.
		try {
			mMonitorThread.join();	
		}
		catch( Exception e ) {}
		
		mMonitorThread = null;
		mCurrentPlayer = null;
		mCurrentPlayerIndex = -1;
	}
	
	public void finalize() {
		release();
	}
	
	public void setLooping( boolean looping ) {
		synchronized (mLock) {
			mLooping = looping;
		}
	}
	
	public void setVolume( float leftVolume, float rightVolume ) {
		if( mMediaPlayers != null ) {
			synchronized (mLock) {
				for( int i = 0; i < mMediaPlayers.length; ++i ) {
					mMediaPlayers[i].setVolume( leftVolume, rightVolume );
				}
			}
		}
	}
	
	public void setDataSource( FileDescriptor fd ) {
		if( mMediaPlayers != null ) {
			try {
				synchronized (mLock) {
					for( int i = 0; i < mMediaPlayers.length; ++i ) {
						mMediaPlayers[i].setDataSource( fd );
					}
				}
			}
			catch( IOException e ) {					
			}
		}
	}
	
	public void setDataSource( FileDescriptor fd, long offset, long length ) {	
		if( mMediaPlayers != null ) {
			try {
				synchronized (mLock) {
					for( int i = 0; i < mMediaPlayers.length; ++i ) {
						mMediaPlayers[i].setDataSource( fd, offset, length );
					}
				}
			}
			catch( IOException e ) {					
			}
		}
	}
	
	public void prepare() {
		if( mMediaPlayers != null ) {
			try {
				synchronized (mLock) {
					for( int i = 0; i < mMediaPlayers.length; ++i ) {
						mMediaPlayers[i].prepare();
					}
					mLengthMillSec = mMediaPlayers[0].getDuration();
					// For a 2000 ms clip mLength is 2,000,000,000 ns; duration comes from the
					// first player only, since all players were given the same source.
					mLength = mLengthMillSec * 1000 * 1000; // in nanosec
				}
			}
			catch( IOException e ) {	
			}
		}
	}
	
	public void start() {
		// The first start picks player 0 and clears the pause bookkeeping.
		if( mCurrentPlayer == null ) {
			mCurrentPlayer = mMediaPlayers[0];
			mCurrentPlayerIndex = 0;
			mPauseTime = 0;
			mPauseStartTime = 0;
		}
		
		synchronized (mLock) {
			startMonitorThread();
			// Example: started at 0 s, paused at 3 s and resumed at 5 s gives mPauseTime 2 s, so
			// at 6 s the monitor computes position 4 s.
			if( mPauseStartTime == 0 ) {
				mStartTime = System.nanoTime();
			}
			else {
				mPauseTime += System.nanoTime() - mPauseStartTime;
				mPauseStartTime = 0;
			}
			mCurrentPlayer.start();
		}
	}
	
	public void pause() {
		if( mCurrentPlayer != null ) {
			synchronized (mLock) {
				mCurrentPlayer.pause();
				mPauseStartTime = System.nanoTime();
			}
		}
	}
	
	public boolean isPlaying() {
		if( mCurrentPlayer == null ) {
			return false;
		}
		
		synchronized (mLock) {
			return mCurrentPlayer.isPlaying();
		}
	}
	
	public void seekTo( int msec ) {
		if( mCurrentPlayer != null ) {
			synchronized (mLock) {
				mCurrentPlayer.seekTo( msec );
				// Restart the position clock at the sought position; while paused it stands at the pause.
				mStartTime = ( mPauseStartTime != 0 ? mPauseStartTime : System.nanoTime() ) - msec * 1000L * 1000;
				mPauseTime = 0;
			}
		}
	}
	
	protected void startMonitorThread() {
		if( mMonitorThread == null ) {
			mMonitorThread = new Thread( new Runnable() {
				public void run() {	
					// The check is repeated inside the lock because release may null the array
					// between the two reads.
					while( mMediaPlayers != null ) {
						synchronized (mLock) {
							if( mMediaPlayers == null ) {
								return;
							}
							if( mLooping &&
									mCurrentPlayer != null &&
									mCurrentPlayer.isPlaying() ) {
								long pos = System.nanoTime() - (mStartTime + mPauseTime);
								// Switches 40 ms before the computed end: with mLength 2 s, the
								// next player starts once position reaches 1.96 s.
								if( pos >= mLength - (40 * 1000 * 1000) ) {
									// With two players the index alternates 0, 1, 0, and the old
									// player is not paused, so it plays out its last 40 ms.
									mCurrentPlayerIndex++;
									if( mCurrentPlayerIndex >= mMediaPlayers.length ) {
										mCurrentPlayerIndex = 0;
									}
									
									mCurrentPlayer = mMediaPlayers[mCurrentPlayerIndex];
									mCurrentPlayer.seekTo( 0 );
									mPauseTime = 0;
									mStartTime = System.nanoTime();
									mCurrentPlayer.start();
								}
							}
						}
						
						try {
							Thread.sleep( 0, 500 * 1000 );
						}
						catch( Exception e ) {}
					}
				}
			} );
			
			mMonitorThread.setPriority( Thread.NORM_PRIORITY + 2 );
			mMonitorThread.start();
		}
	}
}
