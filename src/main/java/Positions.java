public final class Positions
{
    /**
     * The level object position with number n; positions are numbered as the objects are.
     */
    public static final int index(int n)
    {
        // Identity mapping: position n belongs to object n.
        return n;
    }
}
