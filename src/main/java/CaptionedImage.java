/*
 * Holds an image, its top-left position and an optional caption, and draws them through
 * GameScreen, with the caption centred on the image and shifted to stay within
 * GameCanvas2.screenWidth.
 */
import javax.microedition.lcdui.Image;

final class CaptionedImage
{
    public int posX = 0;
    public int posY = 0;
    public Image image = null;
    public int slot = 0;
    public boolean visible = false;
    public String caption;

    public CaptionedImage(Image sprite, int x, int y, String text)
    {
        image = sprite;
        posX = x;
        posY = y;
        visible = true;
        slot = -1;
        caption = text;
    }

    public final void draw(GameScreen ui)
    {
        if (image == null || !visible)
        {
            return;
        }

        ui.drawImage(image, posX, posY);

        if (caption == null)
        {
            return;
        }

        int midX = posX + (image.getWidth() >> 1);
        // The shift binds after the subtraction, so the caption's top sits half the
        // image-minus-font height below posY, centring it vertically.
        int midY = posY + (image.getHeight() - ui.getFontHeight() >> 1);
        int halfLabel = ui.getTextWidth(caption) >> 1;

        // keep the caption inside the screen horizontally
        if (midX + halfLabel > GameCanvas2.screenWidth)
        {
            // Width 240, midX 230, halfLabel 20: midX becomes 220, so the right edge lands at 240.
            midX -= midX + halfLabel - GameCanvas2.screenWidth;
        }
        else if (midX - halfLabel < 0)
        {
            // This sets midX to halfLabel, so the left edge lands at 0.
            midX -= midX - halfLabel;
        }

        ui.drawTextBlock(caption, midX, midY, 1);
    }
}
