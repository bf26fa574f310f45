/*
 * Shows a list of images one at a time, each over its own fill colour, and moves to the next after
 * 3000 ms or a select tap. On the last image it shows string 124 and waits for a select tap, then
 * drops its images. The caller must call advance once per frame, after the canvas has updated
 * GameCanvas2.now.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen {

    /**
     * Loaded only when some name starts with "bg_generic", and drawn only while index is 3.
     */
    Image logo;
    private Image[] images = null;
    private int[] colors = null;
    private int index = 0;
    private long nextTime = 0;
    private GameScreen canvas = null;

    /**
     * With null names the canvas stays null, so advance always returns false. Each name starting
     * with "bg_generic" loads the same "bg_generic.png", and colours not supplied stay 0.
     */
    public SplashScreen(GameScreen canvas, String[] names, int[] colors) {
        if (names == null) {
            return;
        }

        this.canvas = canvas;
        images = new Image[names.length];
        if (colors == null) {
            this.colors = new int[names.length];
        } else {
            this.colors = new int[names.length];
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("bg_generic")) {
                images[i] = MathUtil.loadImage(new StringBuffer().append("bg_generic").append(".png").toString());
            } else {
                images[i] = MathUtil.loadImage(names[i]);
            }
            if (names[i].startsWith("bg_generic")) {
                logo = MathUtil.loadImage("logo_gh");
            }
            if (colors != null && i < colors.length) {
                this.colors[i] = colors[i];
            }
        }

        nextTime = 0;
    }

    /**
     * Returns whether it drew this frame. Without fast it stops, drawing nothing, once the last
     * image is reached; for 3 images that happens at index 2, so the prompt on the last image
     * appears only with fast set. After release, images is null and every call returns false.
     */
    public final boolean advance(boolean fast) {
        if (canvas == null || images == null) {
            return false;
        }
        int maxIndex = index;
        int length = images.length;
        if (!fast) {
            if (maxIndex == length - 1) {
                return false;
            }
        }
        canvas.fillScreen(colors[index]);
        if (index == 3) {
            canvas.drawImage(images[index], 0, 0); //top left corner
        } else {
            canvas.drawImageCentered(images[index]);
        }
        if (index == 3) {
            canvas.drawImageAtY(logo, canvas.getHeight() >> 3); //horizontally centered, one eighth down the screen
        }

        // The first call only starts the timer, and only once now is non-zero, so the 3 seconds
        // count from a real clock value.
        if (nextTime == 0L) {
            if (GameCanvas2.now != 0L) {
                nextTime = GameCanvas2.now + 3000L;
            }
            return true;
        }
        if (maxIndex < length - 1) {
            // A select tap skips the wait; either way the timer restarts for the next image.
            if (GameCanvas2.now > nextTime || canvas.consumeSelect()) {
                nextTime = GameCanvas2.now + 3000L;
                index++;
            }
        } else {
            // String 124 is drawn along the lower part of the screen through drawTextLine.
            canvas.drawTextLine(GameScreen.getString(124));
            if (canvas.consumeSelect()) {
                release();
            }
        }
        return true;
    }

    /**
     * Drops every image reference and the logo; the splash object itself remains, but advance
     * returns false from then on.
     */
    private void release() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            images = null;
            logo = null;
        }
    }
}
