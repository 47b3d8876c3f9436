/**
 * A layer with its own sprite: the first of its kind's background tiles (back.dat) names the
 * sprite id in the game's animation; a kind without tiles has none. counter counts the hits
 * on the layer's parts (GunPart.onHit).
 */
public class GameLayer extends Layer
{
    public int counter;

    public GameLayer(int k)
    {
        super(k);
        byte tiles[] = getFrameFlags();
        // tiles[0] is read as a signed byte sprite id; a kind with no tiles keeps no sprite.
        if(tiles.length > 0)
            sprite = GameController.instance.createSprite(tiles[0]);
    }
}
