/**
 * A row of parts that travels sideways at the slot speed (fixed point per frame, signed), times
 * GameController.speed. The kind's hit box {x, y, w, h} is the band the row wraps in: a part
 * leaving at x + w comes back at x.
 */
public final class BalloonPopLayer extends GameLayer
{
    public int scroll;

    public BalloonPopLayer(int k)
    {
        super(k);
    }

    public final void updateParts()
    {
        scroll += GameCanvas.perFrame(getSlotSpeed()) * GameController.instance.speed;
        // The remainder keeps scroll within one frame width, so it cannot grow without bound,
        // whichever way the row moves.
        scroll %= getFrameWidth();
        super.updateParts();
    }

    public final int[] getPartFrames(int partIndex)
    {
        int offset[] = Vec2.copy(super.getPartFrames(partIndex));
        int band[] = getFrameData();
        int x = (offset[0] + scroll - band[0]) % band[2];
        // Java's % keeps the dividend's sign, so a negative remainder is moved up by the band
        // width. With band x 10, w 100 and a remainder of -30, the part lands at 80.
        offset[0] = band[0] + (x < 0 ? x + band[2] : x);
        return offset;
    }
}
