public final class MapLayer extends GameLayer
{
    public MapLayer(int k)
    {
        super(k);
    }
}
