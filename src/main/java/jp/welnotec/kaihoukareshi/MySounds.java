/*
 * Keeps a static list of MySound instances and passes lifecycle, per-frame update and volume calls
 * on to each one, in list order. pause() has each sound drop its pool id and then releases the
 * shared SoundPool; resume() creates a new pool and has each sound reload. The delete methods
 * release players before they drop entries, and deleteAll also frees the pool.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class MySounds {
	
	private static ArrayList<MySound> sounds = new ArrayList<MySound>();

	public static final MySound add(MySound sound) {
		sounds.add(sound);
		return sound;
	}
	
	public static final MySound get(int index) {
		return sounds.get(index);
	}
	
	/**
	 * Has the same signature as onCompletion. It stops and rewinds whichever registered sound owns
	 * mp, so the sound can play again.
	 */
	public static void OnCompletionListener(MediaPlayer mp) {
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			MySound sound = sounds.get(i);
			if (sound.isEqualPlayer(mp)) {
				sound.stop();
			}
		}
	}

	public static void pause() {
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			MySound sound = sounds.get(i);
			sound.onPause();
		}
		MySound.releaseSoundPool();
	}
	
	public static void resume(Context context) {
		// The new pool allows 5 streams at once; it must exist before onResume() reloads each
		// sound.
		MySound.createSoundPool(5);
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			MySound sound = sounds.get(i);
			sound.onResume(context);
		}
	}
	
	public static void stopAllPlayer() {
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			MySound sound = sounds.get(i);
			sound.stop();
		}
	}
	
	/**
	 * The instance stays in the list with no player, so later play() calls on it do nothing.
	 */
	public static final void releasePlayer(int index) {
		MySound sound = sounds.get(index);
		sound.releasePlayer();
	}

	public static final void releasePlayer(MySound sound) {
		int index = sounds.indexOf(sound);
		if (index != -1) {
			releasePlayer(index);
		}
	}

	/**
	 * Removing the entry moves every later sound down one index.
	 */
	public static final void delete(int index) {
		MySound sound = sounds.get(index);
		sound.releasePlayer();
		sounds.remove(index);
	}
	
	public static final void delete(MySound sound) {
		int index = sounds.indexOf(sound);
		if (index != -1) {
			delete(index);
		}
	}
	
	/**
	 * Releases all players, then empties the list; the shared pool is left alone.
	 */
	public static final void delete() {
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			releasePlayer(i);
		}
		sounds.clear();
	}
	
	public static final void deleteAll() {
		delete();
		MySound.releaseSoundPool();
	}

	/**
	 * Same full reset as destroy(): players, list and pool.
	 */
	public static final void init() {
		deleteAll();
	}

	public static final void destroy() {
		deleteAll();
	}
	
	public static final int size() {
		return sounds.size();
	}

	public static final void update() {
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			MySound sound = sounds.get(i);
			sound.update();
		}
	}
	
	public static final void updateVolume() {
		int iend = sounds.size();
		for (int i = 0; i < iend; i++) {
			MySound sound = sounds.get(i);
			sound.updateVolume();
		}
	}
}
