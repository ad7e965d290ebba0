/*
 * Keeps one shared player and the animation of the voice now playing. Each play first stops what
 * is there. stop() both releases the player and resets the animation to its first frame. Both
 * methods synchronize on the single instance, so a stop from the completion callback cannot
 * interleave with a new play.
 */
package net.eltatra.doctor.manager;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

/** Plays one voice message at a time; its animation runs until the voice ends or another starts. */
public class MediaPlayerManager {

	private static final MediaPlayerManager instance = new MediaPlayerManager();

	private MediaPlayer player;
	private AnimationDrawable animation;

	public static MediaPlayerManager getInstance() {
		return instance;
	}

	public synchronized void playVoice(String path, AnimationDrawable playing) {
		stop();
		animation = playing;
		player = new MediaPlayer();
		player.setOnCompletionListener(mp -> stop());
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public synchronized void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (animation != null) {
			animation.stop();
			animation.selectDrawable(0);
			animation = null;
		}
	}
}
