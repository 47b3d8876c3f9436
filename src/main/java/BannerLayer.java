public final class BannerLayer extends GameLayer
{
    public BannerLayer(int k)
    {
        super(k);
    }
}
