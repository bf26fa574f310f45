import javax.microedition.lcdui.Image;

/**
 * A text item placed in a command bar's area. It can draw a blinking marker, and it can swap
 * between text and altText.
 */
class Label
{
  // A labels index of the column in which this label belongs.
  public int column = 0;
  // A labels index of the row in which this label belongs.
  public int row = 0;
  // The text that is displayed by this label.
  public String text = null;
  // Alternate text that is periodically swapped with the text.
  public String altText = null;
    public String swapText = null;
  private int swapInterval = 0;
  private long lastSwapTime = 0;
    
  // A flag specifying whether the marker is drawn for this label.
  public boolean visible = false;
  // A flag specifying whether the marker may be drawn for this label.
  public boolean enabled = true;
  // A flag specifying whether this label is currently highlighted or not.
  public boolean highlighted = false;
  // A flag specifying whether a shadow should be drawn for this label.
  public boolean shadowed = true;
  // A value specifying the function of this label.
  public byte kind = 0;
  // The number of lines in which this labels text occurs on.
  public int lineCount = 0;
  // Horizontal position of label text
  public int textX = 0;
  // Vertical space in pixels taken up by the text of the label
  public int textHeight = 0;
  // The alignment of the label (0=left, 1=center, 2=right)
  public int align = 1;
  public int groupIndex = -1;
  public int itemIndex = -1;
    
    
  // When true the text moves along with the marker
  public boolean scrolling = false;
  public int markerIndex = -1;
    
  //PUBLIC METHODS
    
  public Label(CommandBar copyFrom, String t, int col, int r, int k, int a, boolean shadow)
  {
    this(copyFrom, t, col, r, k, a, shadow, true);
  }
  
  /**
   * Creates a new label in the area of the given command bar.
   *
   * @param copyFrom the command bar using this label.
   * @param text the text of this label.
   * @param col the column index of this label.
   * @param r the row index of this label.
   * @param k the type of this label.
   * @param a the alignment of this label: 0 left, 2 right, otherwise centered.
   * @param shadow whether a shadow should be drawn for this label.
   * @param hasText when true the text is wrapped to the area width, otherwise it is used as a single line.
   */
  public Label(CommandBar copyFrom, String text, int col, int r, int k, int a, boolean shadow, boolean hasText)
  {
    this.column = col;
    this.row = r;
    // Stored as a byte, so values outside -128..127 wrap.
    this.kind = (byte)k;
    this.align = a;
    this.shadowed = shadow;
  
    // Pick alignment for center of label text based on a=alignment(0-2 for left-right)
    if (a == 0) {
      this.textX = copyFrom.area.x;
      }
    else if (a == 2) {
      this.textX = copyFrom.area.x + copyFrom.area.width;
      }
    else {
      this.textX = copyFrom.area.x + (copyFrom.area.width / 2);
      }
    // optionally wrap the text to the area
    if (hasText) {
      resolveText(text, copyFrom.screen.font, copyFrom.area);
      }
    else {
      this.text = text;
      this.lineCount = 1;
      }
    // Get the vertical space the font takes up
    this.textHeight = this.lineCount * copyFrom.screen.getFontHeight() + this.lineCount * copyFrom.screen.getFontSpacing();
  }
    
  // Wraps the text to the width of the area.
  private void resolveText(String text, TextFont f, Rect r)
  {
    // lineCount is read from the font after wrapText, so these two calls must stay in this order.
    this.text = f.wrapText(text, r.width);
    this.lineCount = f.lineCount;
  }
  
  // Draws the labels text at the specified y offset.
  public void drawText(GameScreen g, int scrollOffset)
  {
    if (g == null) return;
    String footer = "";
    // Kind 1 labels get a suffix: string 129 when highlighted, string 130 otherwise.
    if (this.kind == 1) {
      if (this.highlighted) {
        footer = " "+GameScreen.getString(129);
        }
      else {
        footer = " "+GameScreen.getString(130);
        }
      }
    
    if (this.scrolling && this.visible) {
      // While scrolling, the text is offset by the marker shift and altText swapping is skipped.
      g.drawTextBlock(this.text+footer, this.textX + markerShift, scrollOffset, this.align);
      }
    else {
      // Swap the text with the alternate text when the interval has passed
      if (this.altText != null) {
        // Swaps at most once per swapInterval ms, and the next swap time is set from now.
        if (this.lastSwapTime < System.currentTimeMillis()) {
          this.lastSwapTime = System.currentTimeMillis() + this.swapInterval;
          this.swapText = this.text;
          this.text = this.altText;
          this.altText = this.swapText;
          }
        }
      g.drawTextBlock(this.text+footer, this.textX, scrollOffset, this.align);
      }
      
    // Show animated cursor if the label is enabled and visible
    drawMarker(g);
  }
  
  public final void drawMarker(GameScreen g)
  {
    if (this.enabled && this.visible) {
      int yOffset = 0;
      // Center the marker on the text when it spans several lines
      if (this.lineCount > 1) {
        // Moves the marker up by half the block, e.g. textHeight 28 gives -14.
        yOffset = -this.textHeight / 2;
        }
      Label.drawBlinkingMarker(g, yOffset);
      }
  }
  
  public final void toggleHighlight()
  {
    this.highlighted = !this.highlighted;
  }
  
  public int getTextHeight()
  {
    return this.textHeight;
  }
  
  //STATIC SECTION
  public static int blinkCount = 0;
  /**
   * The marker image and its timing are static, so every label blinks in step. With no image
   * loaded, no marker is drawn.
   */
  private static Image marker = null;
  private static long markerTimer = 0;
  private static boolean markerVisible = false;
  /**
   * Alternates between 0 and 1: the first toggle adds 1 and the next one subtracts 1.
   */
  private static int markerShift = 0;
  
  public static void loadMarker(String filename)
  {
    marker = MathUtil.loadImage(filename);
  }
  
  private static void drawBlinkingMarker(GameScreen g, int yOffset)
  {
    if (marker == null) return;
    // The first call seeds the timer with the current time.
    if (markerTimer == 0) {
      markerTimer = GameCanvas2.now;
      }
    // Toggles at most once every 300 ms of GameCanvas2.now.
    if (GameCanvas2.now > markerTimer) {
      markerTimer = GameCanvas2.now + 300;
      // move the marker back and forth
      markerVisible = !markerVisible;
      if (markerVisible) markerShift += 1;
      else markerShift -= 1;
      }
      // Positioned from the last text drawn by TextFont, so it must run right after this label's
      // drawTextBlock. Its right edge sits 4 px left of that text width, and it is centered on the
      // last draw y.
      g.drawImage(marker, TextFont.lastTextWidth - marker.getWidth() - 4 + markerShift, TextFont.lastDrawY - marker.getHeight() / 2 + yOffset);
  }

}
