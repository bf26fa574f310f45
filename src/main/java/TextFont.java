/**
 * Measures, wraps and draws text with one bitmap font held in the static fontData, so whichever
 * font path is created first is used by every TextFont. wrapText inserts '\n' so each line fits a
 * pixel width and records the line count, and drawWrappedText splits on '\n' and draws each line
 * aligned, stepping by the line pitch within a height limit. The drawing methods leave the left x
 * of the first line drawn and the middle y of the last line drawn in static fields for other code
 * to read.
 */
public final class TextFont {

    /**
     * Taken from fontData. With spacing -2, lines sit at a pitch of height-2.
     */
    public int height;
    public int spacing;
    public static FontData fontData;
    /**
     * Holds the aligned left x of the first line drawn by the latest drawWrappedText, not a width.
     */
    public static int lastTextWidth;
    /**
     * The vertical middle of the most recently drawn line.
     */
    public static int lastDrawY;

    public TextFont() {
        height = 0;
        spacing = 1;
    }

    /**
     * Only the first call builds fontData from the path; later fonts share it and take its height.
     */
    private TextFont(String path) {
        height = 0;
        spacing = 1;
        if (fontData == null) {
            fontData = new FontData(path);
            fontData.setColor(-1);
        }
        height = fontData.getHeight();
        spacing = -2;
    }
    /**
     * Lines in the latest wrapText result: 1 plus the number of '\n' it added.
     */
    int lineCount;

    /**
     * Keeps everything before ".fdat" and prefixes '/', so "font.fdat" becomes "/font". A path
     * without ".fdat" makes substring throw.
     */
    public static TextFont createFont(String path) {
        path = path.substring(0, path.indexOf(".fdat"));
        System.out.println(new StringBuffer().append("font= ").append(path).toString());
        return new TextFont(new StringBuffer().append("/").append(path).toString());
    }

    public final void drawText(GameScreen canvas, String str) {
        // Centred, two heights above the bottom; lineStep -1 stacks any later lines upward.
        drawTextInBox(canvas, str, GameScreen.centerX, GameScreen.screenHeight - (height * 2), 1, -1);
    }

    public final void drawTextWidth(GameScreen canvas, String str, int y, int lineStep) {
        drawTextInBox(canvas, str, GameScreen.centerX, y, 1, lineStep);
    }

    public final void drawTextInBox(GameScreen canvas, String str, int x, int y, int alignment, int lineStep) {
        // Uses the full screen height as the limit and skips no lines.
        drawWrappedText(canvas, str, x, y, GameScreen.screenHeight, alignment, lineStep, 0);
    }

    /**
     * The current word builds up in temp with pixel width i, and committed text sits in line with
     * width x. At a space the word joins line if x+i < width, or if line is empty so an overlong
     * word stays whole; otherwise line is flushed with '\n' and the word starts the next line. The
     * space is then added if it still fits. With 5-pixel characters and width 30, "aaa bbb ccc"
     * becomes "aaa \nbbb \nccc" with lineCount 3.
     */
    public final String wrapText(String text, int width) {
        if (text == null) {
            return null;
        }
        int len = text.length();
        String temp = "";
        String line = "";
        String result = "";
        int i = 0;
        int x = 0;
        int end = 1;
        try {
            for (int l = 0; l < len; l++) {
                char c = text.charAt(l);

                // a space directly before '-' stays inside the word
                int spaceCheck = 1;
                if (c == ' ' && (l + 1) < len && text.charAt(l + 1) == '-') {
                    spaceCheck = 0;
                }
                // '\r' breaks a line just as '\n' does, so "\r\n" produces an extra empty line.
                if (c != '\n' && c != '\r') {
                    if (c == ' ' && spaceCheck != 0) {
                        String nextLine;
                        int tempX;
                        if ((x + i) < width) {
                            nextLine = new StringBuffer().append(line).append(temp).toString();
                            tempX = x + i;
                            temp = "";
                            i = 0;
                        } else if (line.length() == 0) {
                            nextLine = new StringBuffer().append(line).append(temp).toString();
                            tempX = x + i;
                            temp = "";
                            i = 0;
                        } else {
                            result = new StringBuffer().append(result).append(line).toString();
                            result = new StringBuffer().append(result).append('\n').toString();
                            end++;
                            nextLine = temp;
                            tempX = i;
                            temp = "";
                            i = 0;
                        }
                        if ((tempX + getCharWidth(c)) < width) {
                            line = new StringBuffer().append(nextLine).append(c).toString();
                            x = tempX + getCharWidth(c);
                        } else {
                            result = new StringBuffer().append(result).append(nextLine).toString();
                            result = new StringBuffer().append(result).append('\n').toString();
                            end++;
                            line = "";
                            x = 0;
                        }
                    } else {
                        i += getCharWidth(c);
                        temp = new StringBuffer().append(temp).append(c).toString();
                    }
                } else {
                    // A word that does not fit goes on its own line after the current line.
                    if ((x + i) < width) {
                        line = new StringBuffer().append(line).append(temp).toString();
                        temp = "";
                    }
                    result = new StringBuffer().append(result).append(line).toString();
                    result = new StringBuffer().append(result).append('\n').toString();
                    end++;
                    if (temp.length() != 0) {
                        result = new StringBuffer().append(result).append(temp).toString();
                        result = new StringBuffer().append(result).append('\n').toString();
                        end++;
                    }
                    line = "";
                    x = 0;
                    temp = "";
                    i = 0;
                }
            }
            // Flushes the last word, which has no space or newline after it; it goes on a new line
            // if it would not fit.
            if (i > 0 || x > 0) {
                if ((x + i) < width) {
                    temp = new StringBuffer().append(line).append(temp).toString();
                    result = new StringBuffer().append(result).append(temp).toString();
                } else {
                    result = new StringBuffer().append(result).append(line).toString();
                    result = new StringBuffer().append(result).append('\n').toString();
                    end++;
                    result = new StringBuffer().append(result).append(temp).toString();
                }

            }
            lineCount = end;
            return result;

        } catch (Exception x1) {
            // If measuring throws partway, the text wrapped so far is returned.
            lineCount = end;
            return result;
        }

    }

    /**
     * Lines numbered up to skipLines are passed over without moving y. Each drawn line moves lineY
     * by pitch×lineStep, and drawing stops when the next line would end past y+maxHeight. With
     * pitch 10, y=0 and maxHeight 25, two lines are drawn. The text after the last '\n' is drawn
     * whatever skipLines is, but only if it fits and is not empty.
     */
    public final void drawWrappedText(GameScreen canvas, String text, int x, int y, int maxHeight, int alignment, int lineStep, int skipLines) {
        if (text == null) {
            return;
        }
        int lineY = y;
        int start = 0;
        int lineNo = 0;
        int first = 1;
        int i;
        // each '\n' ends a line; the first skipLines lines are not drawn
        for (; (i = text.indexOf('\n', start)) >= 0; start = i + 1) {
            if (++lineNo > skipLines) {
                String line = text.substring(start, i);
                int lineX = alignX(alignment, x, measureWidth(canvas, line));
                if (first != 0) {
                    lastTextWidth = lineX;
                }
                drawLine(canvas, line, lineX, lineY);
                first = 0;
                if ((lineY += (height + spacing) * lineStep) + height + spacing > y + maxHeight) {
                    break;
                }
            }
        }
        if (lineY + height + spacing <= y + maxHeight && start < text.length()) {
            String line = text.substring(start, text.length());
            int lineX = alignX(alignment, x, measureWidth(canvas, line));
            if (first != 0) {
                lastTextWidth = lineX;
            }
            drawLine(canvas, line, lineX, lineY);
        }
        // Clears any clip so later drawing on the canvas is not limited.
        canvas.resetClip();
    }

    /**
     * 1 centres and 2 right-aligns on x; any other value puts the left edge at x. With x=120 and
     * width 40, centre gives 100 and right gives 80.
     */
    private static int alignX(int alignment, int x, int width) {
        if (alignment == 1) {
            return x - (width / 2);
        }
        if (alignment == 2) {
            return x - width;
        }
        return x;
    }

    public final int linesFit(int maxLines) {
        // Pixel height divided by line pitch; with height 12 and spacing -2, 100 gives 10.
        return maxLines / (height + spacing);
    }

    public final int getLineHeight() {
        return height + spacing;
    }

    private void drawLine(GameScreen canvas, String line, int x, int y) {
        if (line == null) {
            return;
        }
        // Records the middle of this line before drawing with anchor 0 at (x, y).
        lastDrawY = y + (height >> 1);
        fontData.drawString(canvas.graphics, line, x, y, 0);
    }

    private static int getCharWidth(char ch) {
        return fontData.charWidth(ch);
    }

    /**
     * Sums character widths but stops at the first character that pushes the total past
     * isWidthOnScreen, returning the width before it. The result is therefore capped to what fits
     * on screen, and text must not be null.
     */
    public final int measureWidth(GameScreen canvas, String text) {
        int width = 0;
        int len = text.length();
        for (int l = 0; l < len; l++) {
            char c = text.charAt(l);
            width += getCharWidth(c);
            if (!GameCanvas2.isWidthOnScreen(width)) {
                return width - getCharWidth(c);
            }
        }
        return width;
    }
}
