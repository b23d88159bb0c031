/*
 * Loads each file in soundFiles into a prefetched MMAPI Player and plays the players by index,
 * with index 0 as music and the rest as effects. loadAll fills the players array that play and
 * stop use. play also records, for each category, the index last requested, and the next start in
 * that category stops that index first.
 */
package app.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
	private static String[] soundFiles = {
			"mainMenu.mid",
			"get.wav",
			"attack.wav",
			"jump.wav",
			"jumpAttack.wav",
	};
	
	public static boolean enabled = false;			//sound
	public static boolean effectsEnabled = false;		//sound effect

	private static int effectIndex;
	private static int musicIndex;
	private static byte soundCount;
	private static Player[] players;

	/**
	 * The MIME type comes from the extension. If creation fails the method returns null. If
	 * realize or prefetch fails, it returns the created but unprepared player.
	 */
	private static Player createPlayer(String fileName) {
		String mediaType = null;
		Player mediaPlayer = null;
		InputStream stream = (SoundManager.class.getResourceAsStream(new StringBuffer().append("/bin/sound/").append(fileName).toString()));

		try {
			if (fileName.endsWith("amr")) mediaType = "audio/amr";
			else if (fileName.endsWith("mid")) mediaType = "audio/midi";
			else if (fileName.endsWith("wav")) mediaType  = "audio/x-wav";
			else if (fileName.endsWith("aac")) mediaType  = "audio/3gp";
			else mediaType  = "";
			
			mediaPlayer = Manager.createPlayer(stream, mediaType);
			
			mediaPlayer.realize();
			mediaPlayer.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mediaPlayer;
	}

	public static void loadAll() {
		soundCount = 1;		// soundFiles[0] is the music (sound); the rest are sound effects
		Player[] mPlayer = new Player[soundFiles.length];
		for (int i = 0; i < soundFiles.length; i++) {
			mPlayer[i] = createPlayer(soundFiles[i]);
		}
		
		players = mPlayer;
	}

	public static void play(int i, int loopCount) {
		// With the master switch off, neither music nor effects play; only the requested index is
		// recorded.
		if (!SoundManager.enabled) {
			if (i < soundCount) {
				musicIndex = i;
			} else {
				effectIndex = i;
			}
			return;
		}

		if (players == null) {
			System.out.println(">>>>>>>  m_sound[" + i + "]" + "不存在 ");
			return;
		}

		if (i < soundCount) {
			if (!SoundManager.enabled)	{// Check the sound switch
				musicIndex = i;
				return;
			}
		} else {// sound play
			if (!SoundManager.effectsEnabled) {//Check the sound effect switch
				effectIndex = i;
				return;
			}
		}

		// A player that is already started keeps running. A loopCount of -1 repeats without end.
		if (players[i] != null && players[i].getState() != Player.STARTED) {
			if (i < soundCount) {
				if (musicIndex >= 0) {
					stop(musicIndex);
				}
				musicIndex = i;
			} else {
				if (effectIndex >= 0) {
					stop(effectIndex);
				}
				effectIndex = i;
			}

			try {
				players[i].setLoopCount(loopCount);
				players[i].start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (players[i] == null) {
			System.out.println(">>>>>>>  m_sound[" + i + "]" + "不存在 ");
		}
	}

	/**
	 * Any exception, such as one from calling stop before loadAll, is ignored.
	 */
	public static void stop(int i) {
		try {

			if (players[i] == null) {
				System.out.println(">>>>>>>  m_sound[" + i + "]" + "不存在 ");
				return;
			} else if (players[i].getState() == Player.STARTED) {
				players[i].stop();
			}

		} catch (Exception e) {
			
		}
	}
}
