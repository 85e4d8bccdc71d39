/*
 * Plays audio in two modes: short effects loaded into one SoundPool shared by every instance, or a
 * MediaPlayer owned by each instance and prepared from an asset, an app-private file or a file
 * path. mStatus tracks the player through null, stop, play, pause and lifecycle-paused, and it
 * decides which calls reach MediaPlayer. mSubStatus together with vol, fade and the tick counters
 * runs fades, which advance one step per update() call. The static mbSilent, mbKeylock and
 * mEnableType mute output for every instance, and updateVolume() applies them. createSoundPool
 * must run before setPool, or the sound id stays -1 and pool playback does nothing.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.FileInputStream;
import java.io.IOException;

public class MySound {
	
	public static final int STATUS_NULL = 0;
	public static final int STATUS_STOP = 1;
	public static final int STATUS_PLAY = 2;
	public static final int STATUS_PAUSE = 3;
	/**
	 * Set only by onPause() on a playing player whose mSuspendPause is true, so that onResume()
	 * knows to restart it.
	 */
	public static final int STATUS_ONPAUSE = 4;
    
	public static final int SUBSTATUS_NULL = 0;
	public static final int SUBSTATUS_FADEIN = 1;
	public static final int SUBSTATUS_FADEOUT = 2;
	
	public static final int TYPE_SE = 1;
	/**
	 * Each type is its own bit, so mEnableType can hold both: both enabled gives 3, and disabling
	 * BGM clears bit 2 to leave 1.
	 */
	public static final int TYPE_BGM = 1 << 1;

	public static final int FROMASSET = 0;
	public static final int FROMAPP = 1;
	
	/**
	 * Shared by all instances; mMax is static as well, so the last setPool or createSoundPool call
	 * overwrites it for everyone.
	 */
	private static SoundPool mPool = null;
	private static int mMax = 1;
	private static int mEnableType = TYPE_SE | TYPE_BGM;

	/**
	 * mbSilent makes the pool play at zero volume and mutes players; mbKeylock mutes players only,
	 * because playPool does not check it.
	 */
	public  static boolean mbSilent = false;
	public  static boolean mbKeylock = false;
	/**
	 * True between onPause() and onResume(); play() does nothing while it is set, but
	 * playNoSuspendPause() ignores it.
	 */
	private boolean mSuspend = false;
	/**
	 * play() sets this to true and playNoSuspendPause() sets it to false; when it is false,
	 * onPause() leaves the player running.
	 */
	public boolean mSuspendPause = true;
	
	private int mStatus = STATUS_NULL;
	private int mSubStatus = SUBSTATUS_NULL;
	
	private int mType = TYPE_SE;
	private MediaPlayer mPlayer = null;

	private int mResID = -1;
	private String mResFile = null;
	private int mSndID = -1;
	
	/**
	 * vol is the current level, targetvol the fade goal, dtime the fade length in update() ticks,
	 * time the ticks elapsed and fade the step added per tick.
	 */
	private float vol = 1f;
	private float targetvol = 1f;
	private int dtime = 0;
	private int time = 0;
	private float fade = 0f;

	
	public MySound() {
	}
	
	public MySound(Context context, int resID, int type, int max) {
		setPool(context, resID, type, max);
	}
	
	public MySound(Context context, int from, String filename, int type, boolean loop, MediaPlayer.OnCompletionListener listener){
		switch(from){
		case FROMASSET:
			setPlayerFromAsset(context, filename, type, loop, listener);
			break;
		case FROMAPP:
			setPlayerFromApp(context, filename, type, loop, listener);
			break;
		default:
			setPlayer(filename, type, loop, listener);
			break;
		}
	}
	
	public MySound(String filename, int type, int max) {
		setPool(filename, type, max);
	}
	
	public MySound(String filename, int type, boolean loop, MediaPlayer.OnCompletionListener listener) {
		setPlayer(filename, type, loop, listener);
	}
	
	/**
	 * Only the bitmask changes; players already running keep their volume until updateVolume()
	 * runs for them.
	 */
	public static void setEnableType(int type, boolean b) {
		if (b) {
			mEnableType |= type;
		} else {
			mEnableType &= ~type;
		}
	}

	public static boolean isEnableType(int type) {
		return (mEnableType & type) != 0;
	}
	
	public MediaPlayer getPlayer() {
		return mPlayer;
	}
	
	/**
	 * Any old pool is released first, so sound ids loaded from it no longer apply; instances must
	 * load again through setPool, as onResume() does.
	 */
	public static void createSoundPool(int max) {
		releaseSoundPool();
		mMax = max;
		mPool = new SoundPool(mMax, AudioManager.STREAM_MUSIC, 0);
	}
	
	public static void releaseSoundPool() {
		if(mPool != null) {
			mPool.release();
			mPool = null;
			System.gc();
		}
	}
	
	/**
	 * Clears the pool fields so the instance plays through MediaPlayer only. If any step throws,
	 * the partly built player is released, the status goes to NULL and null is returned.
	 */
	public MediaPlayer setPlayerFromAsset(Context context, String name, int type, boolean loop, MediaPlayer.OnCompletionListener listener){
		mSndID = -1;
		mResID = -1;
		mResFile = null;
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(name);
			mPlayer = new MediaPlayer();
			// The descriptor is closed only after setDataSource has taken it, or has failed.
			try {
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
			mPlayer.setLooping(loop);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepare();
			if (listener == null) {
				// When no listener is given, finishing a non-looping track sets STOP, so play()
				// can start it again.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mStatus = STATUS_STOP;
					}
				});
			} else {
				mPlayer.setOnCompletionListener(listener);
			}
			
			mType = type;
			mSubStatus = SUBSTATUS_NULL;
			vol = 1f;
			targetvol = 1f;
			setVolume(vol);
			mStatus = STATUS_STOP;
		} catch (Exception e) {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = null;
			mStatus = STATUS_NULL;
			mSubStatus = SUBSTATUS_NULL;
		}
		return mPlayer;
	}
	/**
	 * Works like setPlayerFromAsset but reads an app-private file through openFileInput; the
	 * stream is closed once setDataSource has its descriptor.
	 */
	public MediaPlayer setPlayerFromApp(Context context, String name, int type, boolean loop, MediaPlayer.OnCompletionListener listener){
		mSndID = -1;
		mResID = -1;
		mResFile = null;
		try {
			mPlayer = new MediaPlayer();
			FileInputStream fis = context.openFileInput(name);
			try {
				mPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mPlayer.prepare();
			mPlayer.setLooping(loop);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (listener == null) {
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mStatus = STATUS_STOP;
					}
				});
			} else {
				mPlayer.setOnCompletionListener(listener);
			}
			
			mType = type;
			mSubStatus = SUBSTATUS_NULL;
			vol = 1f;
			targetvol = 1f;
			setVolume(vol);
			mStatus = STATUS_STOP;
		} catch (Exception e) {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = null;
			mStatus = STATUS_NULL;
			mSubStatus = SUBSTATUS_NULL;
		}
		return mPlayer;
	}
	/**
	 * Works like the other setters but opens an arbitrary file path.
	 */
	public MediaPlayer setPlayer(String file, int type, boolean loop, MediaPlayer.OnCompletionListener listener) {
		mSndID = -1;
		mResID = -1;
		mResFile = null;
		try {
			mPlayer = new MediaPlayer();
			FileInputStream fis = new FileInputStream(file);
			try {
				mPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mPlayer.prepare();
			mPlayer.setLooping(loop);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (listener == null) {
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mStatus = STATUS_STOP;
					}
				});
			} else {
				mPlayer.setOnCompletionListener(listener);
			}
			
			mType = type;
			mSubStatus = SUBSTATUS_NULL;
			vol = 1f;
			targetvol = 1f;
			setVolume(vol);
			mStatus = STATUS_STOP;
		} catch (Exception e) {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = null;
			mStatus = STATUS_NULL;
			mSubStatus = SUBSTATUS_NULL;
		}
		return mPlayer;
	}
	
	/**
	 * The resource id is kept even when no pool exists yet (mSndID stays -1), so onResumePool can
	 * load it later. SoundPool loads in the background, so play() called right away may stay
	 * silent until loading ends.
	 */
	public int setPool(Context context, int resID, int type, int max) {
		mSndID = -1;
		mResID = resID;
		mResFile = null;
		mType = type;
		mMax = max;
		if (mPool != null) {
			mSndID = mPool.load(context, mResID, 1);
		}
		mSubStatus = SUBSTATUS_NULL;
		vol = 1f;
		targetvol = 1f;
		mStatus = STATUS_STOP;
		return mSndID;
	}
	
	/**
	 * A copy of the path is stored so that onResumePool can load it again after a pool rebuild.
	 */
	public int setPool(String filename, int type, int max) {
		mSndID = -1;
		mResID = -1;
		mResFile = new String(filename);
		mType = type;
		mMax = max;
		if (mPool != null) {
			mSndID = mPool.load(mResFile, 1);
		}
		mSubStatus = SUBSTATUS_NULL;
		vol = 1f;
		targetvol = 1f;
		mStatus = STATUS_STOP;
		return mSndID;
	}

	/**
	 * Only forgets the id; the sample itself goes away when releaseSoundPool releases the whole
	 * pool.
	 */
	private void releasePool() {
		if (mSndID != -1) {
			mSndID = -1;
			mStatus = STATUS_NULL;
		}
	}
	
	/**
	 * Fire and forget: priority 0, no loop, rate 1. The returned stream id is discarded, so this
	 * playback can't be stopped one sound at a time.
	 */
	private void playPool() {
		if (isEnableType(mType)) {
			if (mPool != null) {
				if (mSndID != -1) {
					if (mbSilent) {
						mPool.play(mSndID, 0, 0, 0, 0, 1);
					} else {
						mPool.play(mSndID, vol, vol, 0, 0, 1);
					}
				}
			}
		}
	}
	
	private void onPausePool() {
		releasePool();
	}
	
	/**
	 * Loads again from whichever source was recorded; player-only instances have both cleared, so
	 * nothing happens for them.
	 */
	private void onResumePool(Context context) {
		if (mResID != -1) {
			setPool(context, mResID, mType, mMax);
		} else if (mResFile != null) {
			setPool(mResFile, mType, mMax);
		}
	}
	
	public void releasePlayer() {
		releasePool();
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
				// stop() fails in the error state; the player is still released.
			}
			// The listener is detached before release so that no callback reaches this instance
			// afterwards.
			mPlayer.setOnCompletionListener(null);
			mPlayer.release();
			mPlayer = null;
			mStatus = STATUS_NULL;
		}
	}
	
	/**
	 * Volume is applied first so that mute flags hold from the first sample. Each call starts a
	 * new pool playback whatever mStatus is, but the player starts only from STOP or PAUSE, so
	 * calling it again while playing does not restart the track.
	 */
	public void play() {
		updateVolume();
		if (!mSuspend) {
			playPool();
			if ((mPlayer != null) && ((mStatus == STATUS_STOP) || (mStatus == STATUS_PAUSE))) {
				mPlayer.start();
				mSuspendPause = true;
				mStatus = STATUS_PLAY;
			}
		}
	}
	/**
	 * Same as play(), but it runs even while suspended and marks the player to keep playing
	 * through onPause().
	 */
	public void playNoSuspendPause() {
		updateVolume();
		playPool();
		if ((mPlayer != null) && ((mStatus == STATUS_STOP) || (mStatus == STATUS_PAUSE))) {
			mPlayer.start();
			mSuspendPause = false;
			mStatus = STATUS_PLAY;
		}
	}
	
	/**
	 * A stopped MediaPlayer can't be started until prepared again, so this prepares it and rewinds
	 * to 0 before marking STOP. If either step throws, mStatus keeps its old value.
	 */
	public void stop() {
		if ((mPlayer != null) && (mStatus != STATUS_STOP)) {
            try {
                mPlayer.stop();
                mPlayer.prepare();
                mPlayer.seekTo(0);
                mStatus = STATUS_STOP;
            } catch (IllegalStateException e) {
                MyLog.D("MySound.stop IllegalStateExcelption");
                e.printStackTrace();
            } catch (IOException e) {
                MyLog.D("MySound.stop IOExcelption");
                e.printStackTrace();
			}
		}
	}
	
	public void pause() {
		if ((mPlayer != null) && (mStatus != STATUS_STOP) && (mStatus != STATUS_PAUSE)) {
			mPlayer.pause();
			mStatus = STATUS_PAUSE;
		}
	}

	/**
	 * Rewinds but records PAUSE, so the next play() resumes from the start without preparing
	 * again.
	 */
	public void pausestop() {
		if ((mPlayer != null) && (mStatus != STATUS_STOP) && (mStatus != STATUS_PAUSE)) {
			mPlayer.pause();
			mPlayer.seekTo(0);
			mStatus = STATUS_PAUSE;
		}
	}

	/**
	 * Seeking is allowed only in STOP or PAUSE; the result tells whether the seek was issued.
	 */
	public boolean seekTo(int ms){
		boolean rc = false;
		if( (mPlayer != null) && ((mStatus == STATUS_STOP) || (mStatus == STATUS_PAUSE)) ){
			mPlayer.seekTo(ms);
			rc = true;
		}
		return rc;
	}
	
	/**
	 * Pool ids are dropped in every case; the player is paused only if it is playing and
	 * mSuspendPause is set.
	 */
	public void onPause() {
		mSuspend = true;
		onPausePool();
		if ((mPlayer != null) && (mStatus == STATUS_PLAY) && mSuspendPause) {
			mPlayer.pause();
			mStatus = STATUS_ONPAUSE;
		}
	}

	/**
	 * mSuspend is cleared before play(), which would otherwise skip. Moving ONPAUSE to PAUSE lets
	 * play() accept the player.
	 */
	public void onResume(Context context) {
		mSuspend = false;
		onResumePool(context);
		if ((mPlayer != null) && (mStatus == STATUS_ONPAUSE)) {
			mStatus = STATUS_PAUSE;
			play();
		}
	}
	
	public boolean isLooping() {
		if (mPlayer == null) {
			return false;
		} else {
			return mPlayer.isLooping();
		}
	}
	
	/**
	 * Asks MediaPlayer directly and returns false if that throws; isPlayStatus() reads mStatus
	 * instead.
	 */
	public boolean isPlaying() {
		boolean b = false;
		if ((mPlayer != null)) {
			try{
				b = mPlayer.isPlaying();
			}catch(Exception e){
				MyLog.D("mPlyaer isPlaying exception");
			}
		}
		return b;
	}
	
	public boolean isPlayStatus() {
		return ((mPlayer != null) && (mStatus == STATUS_PLAY));
	}
	
	public boolean isPauseStatus() {
		return ((mPlayer != null) && (mStatus == STATUS_PAUSE));
	}
	
	public boolean isStopStatus() {
		return ((mPlayer != null) && (mStatus == STATUS_STOP));
	}
	
	public boolean isEqualPlayer(MediaPlayer player) {
		return ((mPlayer != null) && (mPlayer.equals(player)));
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	/**
	 * Starts from silence: with time 30 the step is (1 - 0) / 30, about 0.033 per update().
	 */
	public void fadein(int time) {
		if ((mPlayer != null) && ((mStatus == STATUS_STOP) || (mStatus == STATUS_PAUSE))) {
			vol = 0f;
			targetvol = 1f;
			dtime = time;
			this.time = 0;
			fade = (targetvol - vol) / dtime;
			setVolume(vol);
			mSubStatus = SUBSTATUS_FADEIN;
			play();
		}
	}
	
	/**
	 * Fades from the current vol, so with vol 1 and time 20 the step is -0.05 per tick. A paused
	 * player is stopped at once instead.
	 */
	public void fadeout(int time) {
		if (mPlayer != null) {
			if (mStatus == STATUS_PLAY) {
				targetvol = 0f;
				dtime = time;
				this.time = 0;
				fade = (targetvol - vol) / dtime;
				setVolume(vol);
				mSubStatus = SUBSTATUS_FADEOUT;
			} else if (mStatus == STATUS_PAUSE) {
				stop();
			}
		}
	}
	
	/**
	 * Meant to run once per frame; fades advance only while the status is PLAY, so a paused fade
	 * holds its level.
	 */
	public void update() {
		if ((mPlayer != null) && (mStatus == STATUS_PLAY)) {
			if ((mSubStatus == SUBSTATUS_FADEIN) || (mSubStatus == SUBSTATUS_FADEOUT)) {
				time++;
				if (time >= dtime) {
					// Lands exactly on the target so float drift from repeated adds does not
					// remain. A finished fade-out also stops and rewinds, and sets full volume
					// back for the next play().
					vol = targetvol;
					if (mSubStatus == SUBSTATUS_FADEOUT) {
						stop();
						vol = 1f;
					}
					mSubStatus = SUBSTATUS_NULL;
				} else {
					vol += fade;
				}
				setVolume(vol);
			}
		}
	}
	
	public void setVolume(float f) {
		vol = f;
		updateVolume();
	}
	
	public void updateVolume() {
		if (mPool != null) {
		}

		// Pool streams get their volume only at playPool() time, so only the player is adjusted
		// here. Muting leaves vol as it is, which lets unmuting restore the old level.
		if (mPlayer != null) {
			if (mbSilent || mbKeylock || !isEnableType(mType)) {
				mPlayer.setVolume(0f, 0f);
			} else {
				mPlayer.setVolume(vol, vol);
			}
		}
	}
	
}
