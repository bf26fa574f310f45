import javax.microedition.lcdui.Image;

/**
 * Kind 2 label that draws its image repeated in a row after the text.
 */
final class TiledLabel extends Label
{
  // the number of time to repeat the specified image
  public int frames = 1;
  public int drawX = 0;
  public int frameWidth = 0;
  public Image image = null;
  public String suffix = null;
  
  public TiledLabel(CommandBar copyFrom, String t, Image copyImage, int col, int r, int a, boolean shadow)
  {
    super(copyFrom, t, col, r, 2, a, shadow);
    // Replaces the text wrapped by the super constructor with the raw text. lineCount still
    // reflects the wrapped form until setTextAt runs.
    this.text = t;
    this.image = copyImage;
    // The label is at least as tall as the image
    if (image != null) {
      if (this.image.getHeight() > this.textHeight) {
        this.textHeight = this.image.getHeight();
      }
    }
  }
  
  public final void setTextAt(GameScreen g, int count, int x, int align, String trailingText)
  {
    // Without an image the call does nothing. A count of 0 draws no tiles.
    if (image == null) return;
    frames = count;
    frameWidth = image.getWidth();
    this.drawX = x;
    // With x=100, 3 frames of 16 px: right gives 52, center gives 76, left keeps 100.
    if (align == 2) {
      this.drawX -= ((frames) * frameWidth);
    } else if (align == 1) {
      this.drawX -= ((frames) * frameWidth) / 2;
      }
    this.text = g.font.wrapText(this.text, (GameCanvas2.centerX - this.textX));
    this.lineCount = g.font.lineCount;
    this.suffix = trailingText;
    // Get the vertical space the font takes up, at least the image's height
    this.textHeight = Math.max(this.lineCount * g.font.height + this.lineCount * g.font.spacing, this.image.getHeight());
    // Text moves along with the marker
    this.scrolling = true;
  }
  
  // Draws the labels text and tiled image at the specified y offset.
  public final void drawText(GameScreen g, int scrollOffset)
  {
    super.drawText(g, scrollOffset);
    if (image == null) return;
    int tileX = drawX;
    for (int i = 0; i < frames; i++) {
      // Each tile is clipped to one frame width and the label height.
      g.drawImageClipped(image, tileX, scrollOffset, frameWidth, textHeight, 0, 0);
      tileX += frameWidth;
    }
    // restore clip
    g.resetClip();
    // display text after if enabled
    if (suffix != null) {
      // restore graphics context clip
      g.resetClip();
      // The suffix is right-aligned at the end of the tile row, one image height lower.
      g.drawTextBlock(suffix, tileX, scrollOffset + this.image.getHeight(), 2);
      }
  }
  
}
