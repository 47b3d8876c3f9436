/**
 * Adds nothing to GameLayer; the kind k goes straight to its constructor.
 */
public final class EggTossLayer extends GameLayer
{
    public EggTossLayer(int k)
    {
        super(k);
    }
}
