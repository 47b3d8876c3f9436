import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An animation bank read from a .ani stream: the images, then per animation its frames. Each
 * frame is 8 values in frames[anim]: image, region x, y, w, h, hotspot x, y, duration in ticks.
 */
public final class AnimationData {
	public Image[] images;
	public short[][] frames;

	public AnimationData(DataInputStream in) {
		// On a read error the bank keeps what was read so far, and animations after that point
		// stay null.
		try {
			int count = in.readByte();
			images = new Image[count];
			byte[] info = new byte[count];
			for (int i = 0; i < count; i++) {
				GameMIDlet.readFrames(in, images, info, i, -1, false);
			}
			count = in.readByte();
			frames = new short[count][];
			for (int anim = 0; anim < count; anim++) {
				// Each frame takes 8 slots, so an animation of 3 frames holds 24 shorts.
				short[] list = frames[anim] = new short[in.readByte() * 8];
				for (int i = 0; i < list.length; i += 8) {
					// Stream order per frame is the image as a byte, six shorts for region and
					// hotspot, then the duration as a byte.
					list[i] = in.readByte();
					for (int j = 1; j < 7; j++) {
						list[i + j] = in.readShort();
					}
					list[i + 7] = in.readByte();
				}
			}
		} catch (IOException e) {
		}
	}

	// Drops the images; it can be called twice.
	public final void release() {
		images = null;
	}
}
