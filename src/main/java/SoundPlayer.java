import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound table from /l; a sound's player is created the first time it plays. Sound 5 is the
 * music loop. Nothing plays while sound is off ((GameMIDlet.flags & 3) == 0).
 */
public final class SoundPlayer {
	private static String[] paths;
	private static String[] types;
	private static Player[] players;

	public static final void load(DataInputStream in) throws IOException {
		// The count is a signed byte, so at most 127 sounds.
		int count = in.readByte();
		paths = new String[count];
		types = new String[count];
		players = new Player[count];
		for (int i = 0; i < count; i++) {
			paths[i] = in.readUTF();
			types[i] = in.readUTF();
		}
	}

	// loops counts the plays, -1 forever. A sound that fails to play is skipped.
	public static final void play(int id, int loops) {
		if ((GameMIDlet.flags & 3) == 0) {
			return;
		}
		try {
			if (players[id] == null) {
				// Created and realized on first play only; later plays reuse the player.
				players[id] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(paths[id]), types[id]);
				players[id].realize();
			}
			Player player = players[id];
			// Stop and rewind so a replay starts from the beginning even while the sound is still
			// playing.
			player.stop();
			player.setMediaTime(0);
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
		}
	}

	public static final void play(int id) {
		play(id, id == 5 ? -1 : 1);
	}

	public static final void stopAll() {
		// Before load there is nothing to stop.
		if (players == null) {
			return;
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
					// Players stay in the table after deallocate, and the next play reuses them.
					players[i].deallocate();
				} catch (Exception e) {
				}
			}
		}
	}
}
