/**
 * Ring toss sprite ids in ring_toss.ani.
 */
public final class RingTossSprites
{
    /**
     * The arm drawn over each of the four slots.
     */
    public static final int[] armSpriteIds()
    {
        return new int[] {
            2, 3, 4, 6
        };
    }

    /**
     * Six ids per slot, ThrowerActor.getSpriteFor(0..5), for an item code: 54 + 6 * itemCode to
     * 59 + 6 * itemCode, the same for every slot.
     */
    public static final int[] spriteIds(int itemCode)
    {
        // Index i is slot i / 6, frame i % 6; itemCode 1 gives ids 60 to 65 in every slot.
        int ids[] = new int[24];
        for(int i = 0; i < ids.length; i++)
            ids[i] = 54 + 6 * itemCode + i % 6;

        return ids;
    }
}
