/*
 * Shows a vertical list of Label items inside a rectangle, scrolls it with a Bar, draws it over a
 * background, image and title, and turns key presses into canvas callbacks. A screen is built by
 * calling one of the startScreen variants, which empties the list and resets the modes, and then
 * the add methods, each of which appends through reserveSlot and recomputes the bar count. update
 * redraws only while the shared needsRedraw flag is set, then polls input; every action sets the
 * flag again so the next update repaints. There are three layouts: a plain list, slider mode with
 * one ScrollBar at index 0, and mascot mode, where items 0 to 3 are hidden key entries matched by
 * their text.
 */
import javax.microedition.lcdui.Image;

public final class CommandBar {
	/**
	 * The three soft-key captions are static, so every CommandBar instance draws and tests the
	 * same ones.
	 */
	public static CaptionedImage leftCaption = null;

	public static CaptionedImage centerCaption = null;

	public static CaptionedImage rightCaption = null;

	/**
	 * Lower limit used by clampHeight; it stays 0 unless set, so it must be set before
	 * selectPanel(r, true).
	 */
	public int maxY = 0;

	/**
	 * Id passed to startScreen; getSelectedId returns this value, not the selected row.
	 */
	private int screenId = -1;

	public GameScreen screen = null;

	public GameCanvas canvas = null;

	public Label[] items = null;

	public Bar bar = null;

	public Image image = null;

	public AnimatedSprite sprite = null;

	public static AnimatedSprite arrowSprite = null;

	/**
	 * Index of the first item drawn; update starts its loops here.
	 */
	private int firstVisible = 0;

	public int count = 0;

	public int selected = 0;

	public int startY = 0;

	public int endY = 0;

	public Rect area = null;

	/**
	 * Next markerIndex handed to a shadowed item, so those items get 0, 1, 2... in the order they
	 * are added.
	 */
	public int nextSlot = 0;

	public String text = null;

	public int top = 0;

	/**
	 * Static, so one repaint request covers every instance; update clears it before drawing.
	 */
	public static boolean needsRedraw = true;

	public TextFont font = null;

	public int titleY = 0;

	public boolean slider = false;

	public boolean hasMascot = false;

	/**
	 * Vertical pixels between items, used in every height sum below.
	 */
	public int gap = 2;

	/**
	 * Indices passed to Sound.playSound for move, confirm and toggle feedback.
	 */
	public static int soundMove = 0;

	public static int soundConfirm = 2;

	public static int soundAlt = 3;

	public static boolean soundEnabled = false;

	/**
	 * Loaded on the first redraw and kept for the life of the instance.
	 */
	Image background = null;

	public static void resetRedraw()
	{
		needsRedraw = true;
	}

	/**
	 * Despite its name, this only switches sound feedback on or off.
	 */
	public static void setVisible(boolean bEnabled)
	{
		soundEnabled = bEnabled;
	}

	private static void playSound(int idx)
	{
		if (soundEnabled)
			Sound.playSound(idx);
	}

	public static void setLeftKey(String imageName, int x, int y, String caption)
	{
		if (imageName != null)
			leftCaption = new CaptionedImage(MathUtil.loadImage(imageName), x, y, caption);
	}

	public static void setCenterKey(String imageName, int x, int y, String caption)
	{
		if (imageName != null)
			centerCaption = new CaptionedImage(MathUtil.loadImage(imageName), x, y, caption);
	}

	public static void setRightKey(String imageName, int x, int y, String caption)
	{
		if (imageName != null)
			rightCaption = new CaptionedImage(MathUtil.loadImage(imageName), x, y, caption);
	}

	/**
	 * Stores the id in the left caption's slot, which handleInput later passes to
	 * canvas.handleCommand, and shows that caption.
	 */
	public static void setScreenId(int screenId)
	{
		if (leftCaption != null)
		{
			leftCaption.slot = screenId;
			leftCaption.visible = true;
		}
	}

	public static void setActive(boolean visible)
	{
		if (centerCaption != null)
			centerCaption.visible = visible;
	}

	public static void setAnimating(boolean visible)
	{
		if (leftCaption != null)
			leftCaption.visible = visible;
		if (centerCaption != null)
			centerCaption.visible = visible;
		if (rightCaption != null)
			rightCaption.visible = visible;
	}

	/**
	 * When owner is null, nothing is set and screen stays null, so update and handleInput do
	 * nothing for this instance.
	 */
	public CommandBar(GameScreen owner, GameCanvas menuCanvas, Rect r)
	{
		if (owner == null)
			return;

		screen = owner;
		canvas = menuCanvas;

		area = new Rect(r.x, r.y, r.width, r.height);
		top = area.y;
		// startY is still 0 here, so the bar first spans the full screen height at the right edge.
		bar = new Bar(GameCanvas2.screenWidth - 4, startY, 3, GameCanvas2.screenHeight - startY, 0);
		// Must run after screen is assigned, because startScreen reads screen.getFontHeight().
		startScreen(-1, null, null);
	}

	/**
	 * Only the face name is used; faceSize has no effect.
	 */
	public final void setIcon(String faceName, int faceSize)
	{
		font = TextFont.createFont(faceName);
	}

	public final void setMargins(int titleHeight, int titleY)
	{
		this.titleY = titleY;
	}

	public final void selectPanel(Rect r, boolean determineHeight)
	{
		selectPanel(r);
		if (determineHeight)
			clampHeight();
	}

	public final void selectPanel(Rect r)
	{
		area.x = r.x;
		area.y = r.y;
		area.width = r.width;
		area.height = r.height;

		// Trims the height so the bottom stays 10 px above the screen edge, e.g. screenHeight 320,
		// y 200, height 150: bottom 350 exceeds 310 by 40, so height becomes 110.
		if (area.y + area.height > GameCanvas2.screenHeight - 10)
			area.height -= area.y + area.height - (GameCanvas2.screenHeight - 10);

		if (area.x < Label.blinkCount + 4)
			area.x = Label.blinkCount + 4;

		// keep the bar clear of the center caption when it is shown
		if (centerCaption != null)
			if (centerCaption.visible)
				if (area.y + area.height >= GameCanvas2.screenHeight - 28)
				{
					// With y 200, height 110 and screenHeight 320, the bottom 310 passes 292 by
					// 18, so the bar gets height 92 and ends at 292.
					bar.setBounds(GameCanvas2.screenWidth - 5, area.y, 4, area.height - (area.y + area.height - (GameCanvas2.screenHeight - 28)), 0);
					return;
				}
		bar.setBounds(GameCanvas2.screenWidth - 5, area.y, 4, area.height, 0);
	}

	private void clampHeight()
	{
		if (area == null || bar == null)
			return;

		// Shortens the area so its bottom does not pass maxY; the bar is then resized to match.
		if (area.y + area.height > maxY)
			area.height = (maxY - area.y);
		bar.setBounds(GameCanvas2.screenWidth - 5, area.y, 4, area.height, 0);
	}

	public final void startScreen(int id, String menuText, String imageName)
	{
		startScreen(id, menuText);
		image = MathUtil.loadImage(imageName);

		// For these screen ids a logo image is also loaded, but its result is not stored here.
		if (screenId == 1 || screenId == 4 || screenId == 80 || screenId == 39 || screenId == 43 || screenId == 96 || screenId == 97 || screenId == 84 || screenId == 19)
			MathUtil.loadImage("logo_gh"); 
	}

	public final void startScreen(int id, String menuText)
	{
		screenId = id;
		text = menuText;

		// Wraps the title to the screen width only when setIcon has already created a font.
		if (font != null)
			text = font.wrapText(text, GameCanvas2.screenWidth);

		// Rebuilds the list from empty and leaves both special modes off; callers set slider or
		// hasMascot after this call.
		clearItems();
		hasMascot = false;
		slider = false;

		startY = top;
		endY = startY + screen.getFontHeight();

		firstVisible = 0;
		nextSlot = 0;
	}

	public final void startCharacter(int id, String txt, Image mascot, AnimatedSprite animSprite, int leftId, int rightId, int backId, int selectId)
	{
		// The four key entries land in slots 0 to 3, and handleInput later finds them by these
		// same strings. hasMascot is set only after they are added, so their bar updates use the
		// plain-list rule.
		startScreen(id, txt);
		image = mascot;
		sprite = animSprite;
		addItem(GameScreen.getString(13), leftId);
		addItem(GameScreen.getString(14), rightId);
		addItem(GameScreen.getString(8), backId);
		addItem(GameScreen.getString(15), selectId);
		hasMascot = true;
	}

	public final int getSelectedId()
	{
		return screenId;
	}

	/**
	 * Items are summed with a gap only between them, e.g. three 12 px items with gap 2 give
	 * 12+2+12+2+12 = 40.
	 */
	private int totalHeight()
	{
		int h = 0;
		for (int i = 0; i < count; ++i)
		{
			if (items[i] != null)
			{
				h += items[i].getTextHeight();
				if (i < count - 1)
					h += gap;
			}
		}
		return h;
	}

	public final void clearItems()
	{
		count = 0;
		selected = 0;
		if (items != null)
		{
			for (int i = 0; i < count; i++)
				items[i] = null;
			items = null;
		}
	}

	public final int addBlankLabel()
	{
		return addText("");
	}

	public final int addText(String txt)
	{
		return addInfo(txt, 1);
	}

	public final int addInfo(String txt, int align)
	{
		return addLine(txt, align, -1);
	}

	public final int addLine(String txt, int align, int id)
	{
		return addLine(txt, align, id, false);
	}

	public final int addLine(String txt, int align, int id, boolean selectable)
	{
		return addItem(txt, id, 0, align, selectable, false);
	}

	public final int addItem(String txt, int id)
	{
		return addItem(txt, id, 0, 1, true, true);
	}

	public final int addToggle(String txt, int id, boolean on)
	{
		int slot;
		if ((slot = addItem(txt, id, 1, 1, true, true)) == -1)
			return slot;
		items[slot].highlighted = on;
		return slot;
	}

	/**
	 * kind 1 makes the row a toggle in activateSelected; showMarker goes into enabled, which
	 * anyEnabled checks to choose between page-style and item-style scrolling.
	 */
	public final int addItem(String txt, int id, int kind, int align, boolean selectable, boolean showMarker)
	{
		int slot;
		if ((slot = reserveSlot()) == -1)
			return slot;
		items[slot] = new Label(this, txt, slot, id, kind, align, selectable);
		items[slot].enabled = showMarker;
		updateScrollBar(slot);
		return slot;
	}

	private int addScroll(String txt, int id)
	{
		return addScroll(txt, id, 0);
	}

	private int addScroll(String txt, int id, int align)
	{
		return addScroll(txt, id, align, true);
	}

	private int addScroll(String txt, int id, int align, boolean wrap)
	{
		int slot;
		if ((slot = reserveSlot()) == -1)
			return slot;
		items[slot] = new ScrollBar(this, txt, slot, id, align, true, wrap);
		updateScrollBar(slot);
		return slot;
	}

	public final int addTiled(String txt, Image image, int count, int id, boolean selectable, boolean showMarker, String suffix)
	{
		// By default the tiled text is placed at the area's distance from the right screen edge,
		// with align 2.
		return addTiled(txt, image, count, id, selectable, showMarker, suffix, GameCanvas2.screenWidth - area.x, 2);
	}

	public final int addTiled(String txt, Image image, int count, int id, boolean selectable, boolean showMarker, String suffix, int x, int align)
	{
		int slot;
		if ((slot = reserveSlot()) == -1)
			return slot;
		items[slot] = new TiledLabel(this, txt, image, slot, id, 0, selectable);
		((TiledLabel) items[slot]).setTextAt(screen, count, x, align, suffix);
		items[slot].enabled = showMarker;
		updateScrollBar(slot);
		return slot;
	}

	// grows the item array by one and returns the new index
	private int reserveSlot()
	{
		// The new index is the old count, and the array is rebuilt one longer with the old entries
		// copied in, so each add costs a full copy.
		int slot = count;
		++count;
		Label[] newItems = null;
		if (items != null)
		{
			newItems = new Label[items.length];
			System.arraycopy(items, 0, newItems, 0, items.length);
		}
		items = new Label[count];
		if (newItems != null)
			System.arraycopy(newItems, 0, items, 0, newItems.length);
		return slot;
	}

	/**
	 * Counts items with the shadowed flag. If none have it, it returns the number of rows that do
	 * not fit plus one, which updateScrollBar and the move methods treat as a number of scroll
	 * steps.
	 */
	private int countShadowed()
	{
		if (count <= 0)
			return 0;

		int shadowed = 0;
		for (int i = 0; i < count; i++)
			if (items[i].shadowed)
				shadowed++;

		if (shadowed == 0)
			shadowed = countOverflow() + 1;

		return shadowed;
	}

	/**
	 * Returns how many items, from the first one that would cross the bottom of the area onward,
	 * are not shown when drawing starts at index 0. For example, with y 40, height 60, 20 px items
	 * and gap 2, item 2 would start at 84, which is past 80, so five items give 3.
	 */
	private int countOverflow()
	{
		int itemHeight = 0;
		int hgt = area.y;
		int areaBottom = area.y + area.height;
		for (int i = 0; i < count; ++i)
		{
			itemHeight = items[i].getTextHeight();
			if (hgt > areaBottom - itemHeight)
				return count - i;
			hgt += itemHeight + gap;
		}
		return 0;
	}

	private boolean anyEnabled()
	{
		for (int i = 0; i < count; ++i)
			if (items[i].enabled)
				return true;
		return false;
	}

	private void updateScrollBar(int slot)
	{
		// Only shadowed items get a marker position on the bar; the others keep their default
		// markerIndex.
		if (items[slot].shadowed)
		{
			items[slot].markerIndex = nextSlot;
			nextSlot++;
		}

		if (hasMascot)
		{
			// In mascot mode the four key entries are removed from the count before the rows that
			// fit are subtracted.
			bar.setCount(countShadowed() - 4 - countVisibleFrom(hasMascot) + 1);
			return;
		}

		if (slider == false)
			if (anyEnabled() == false)
			{
				// Lists without enabled items scroll by position, so the bar gets one step per
				// possible first row, and never fewer than 1.
				int pages = (countShadowed() - countVisibleFrom(hasMascot)) + 1;
				if (pages < 1)
					pages = 1;
				bar.setCount(pages);
				return;
			}

		bar.setCount(countShadowed());
	}

	public final void show()
	{
		if (count <= 0)
			return;
		// Selects the last item, not the first, and moves the bar marker to it.
		selected = count - 1;
		items[selected].visible = true;
		bar.moveTo(items[selected].markerIndex);
	}

	public final void selectFirst()
	{
		for (int i = 0; i < count; i++)
			if (items[i].shadowed)
			{
				selected = i;
				items[selected].visible = true;
				bar.moveTo(items[selected].markerIndex);
				updateFirstVisible();
				return;
			}
	}

	public final void selectItem(int index)
	{
		selectStep(index, 1);
	}

	private void selectStep(int index, int dir)
	{
		if (!(index >= 0 && index <= count - 1))
		{
			selectFirst();
			return;
		}

		// Every visible flag is cleared first, so if no shadowed item is found, none stays marked
		// even though selected does not change.
		clearVisibleFlags();
		int iter = index, tries = 0, next = -1;
		for (;;)
		{
			if (tries >= count)
				break;
			if (items[iter].shadowed)
			{
				next = iter;
				break;
			}
			// The search moves in the dir direction and stops at the list end instead of wrapping.
			if (dir < 0 && iter == 0 || dir > 0 && iter == count - 1)
				break;
			iter = MathUtil.clamp(iter + dir, 0, count - 1);
			tries++;
		}

		if (next != -1)
		{
			selected = next;
			if (selected >= 0 && selected < count)
			{
				items[selected].visible = true;
				bar.moveTo(items[selected].markerIndex);
			}
			updateFirstVisible();
		}
	}

	private void moveUp()
	{
		int lastSelected = selected;
		int countLimit = count;
		if (hasMascot)
			countLimit -= 4;
		if (slider == false)
			if (anyEnabled() == false)
			{
				countLimit = countShadowed() - countVisibleFrom(hasMascot) + 1;
				if (countLimit < 1)
					countLimit = 1;
			}
		// The search starts next to the current row and can pass through up to countLimit rows,
		// kept in range by MathUtil.wrap. In mascot mode countLimit drops by 4, but the indices
		// still start at 0.
		int next = MathUtil.wrap(selected - 1, 0, countLimit - 1);
		for (int i = 0; i < countLimit; ++i)
		{
			if (items[next].shadowed)
			{
				selected = next;
				items[lastSelected].visible = false;
				items[selected].visible = true;
				bar.moveTo(items[selected].markerIndex);
				updateFirstVisible();
				return;
			}
			next = MathUtil.wrap(next - 1, 0, countLimit - 1);
		}
		// When no shadowed row is found, the bar turns a page instead. selected becomes countLimit
		// / pageCount (e.g. 6 / 3 = 2), or the last row when the bar reaches its final page.
		int pageCount = bar.getPageCount();
		if (pageCount > 0)
		{
			bar.prevPage();
			selected = countLimit / pageCount;
			if (bar.getPage() == (pageCount - 1))
				selected = countLimit - 1;
			updateFirstVisible();
		}
	}

	private void moveDown()
	{
		int lastSelected = selected;
		int countLimit = count;
		if (hasMascot)
			countLimit -= 4;
		if (slider == false)
			if (anyEnabled() == false)
			{
				countLimit = countShadowed() - countVisibleFrom(hasMascot) + 1;
				if (countLimit < 1)
					countLimit = 1;
			}
		// Same as moveUp, but it searches forward and turns to the next page.
		int next = MathUtil.wrap(selected + 1, 0, countLimit - 1);
		for (int i = 0; i < countLimit; ++i)
		{
			if (items[next].shadowed)
			{
				selected = next;
				items[lastSelected].visible = false;
				items[selected].visible = true;
				bar.moveTo(items[selected].markerIndex);
				updateFirstVisible();
				return;
			}
			next = MathUtil.wrap(next + 1, 0, countLimit - 1);
		}
		int pageCount = bar.getPageCount();
		if (pageCount > 0)
		{
			bar.nextPage();
			selected = countLimit / pageCount;
			if (bar.getPage() == (pageCount - 1))
				selected = countLimit - 1;
			updateFirstVisible();
		}
	}

	/**
	 * Counts how many items fit in the area, starting at item 4 in mascot mode and at 0 otherwise.
	 * It stops at the first item whose bottom would go past the area.
	 */
	private int countVisibleFrom(boolean hasMascot)
	{
		int visItems = 0, total, hgt = area.y;
		int areaBottom = area.y + area.height;
		int first = 4;
		if (!hasMascot)
			first = 0;
		for (int i = first; i < count; ++i)
		{
			total = items[i].getTextHeight();
			if (hgt > areaBottom - total)
				return i - first;
			hgt += total + gap;
		}
		visItems = count - first;
		return visItems;
	}

	private void updateFirstVisible()
	{
		if (hasMascot)
		{
			// The view scrolls one row per selection step, from 4 up to the last first row that
			// still fills the area.
			firstVisible = MathUtil.clamp(selected + 4, 4, count - countVisibleFrom(hasMascot));
			return;
		}

		if (slider == false)
			if (anyEnabled() == false)
			{
				firstVisible = MathUtil.clamp(selected, 0, count - countVisibleFrom(hasMascot));
				return;
			}

		// If the whole list fits, or the first row is selected, the view starts at the top.
		if (totalHeight() <= area.height)
		{
			firstVisible = 0;
			return;
		}
		else if (selected == 0)
		{
			firstVisible = 0;
			return;
		}

		// Walks back from the selected row while the rows still fit and keeps the earliest one.
		// For example, with a 50 px area, 20 px rows and gap 2, selecting row 5 gives 22 and then
		// 44 before 66 overflows, so firstVisible is 4.
		int total = 0, itemHeight = 0;
		for (int i = MathUtil.clamp(selected, 0, count - 1); i >= 0; --i)
		{
			itemHeight = items[i].getTextHeight();
			total += itemHeight + gap;
			if (total > area.height)
				break;
			firstVisible = i;
		}
	}

	public final void update()
	{
		if (screen == null)
			return;
		if (needsRedraw)
		{
			needsRedraw = false;

			int hgt = 0;
			if (background == null)
				background = MathUtil.loadImage("bg_generic.png");
			// The full background is repainted only when the screen is not marked ready; otherwise
			// items are drawn over what is already there.
			if (screen.ready == false)
			{
				screen.resetClip();
				screen.fillRect(0xC6C3AF, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
				screen.drawImage(background, 0, 0);
			}
			if (image != null)
			{
				// Images taller than the screen are drawn from the top-left corner instead of
				// being centred.
				if (image.getHeight() > GameCanvas2.screenHeight)
					screen.drawImage(image, 0, 0);
				else
					screen.drawImageCentered(image);
			}
			if (font != null)
				screen.drawFontText(font, text, titleY);

			int height = 0;
			hgt = area.y;
			int areaBottom = area.y + area.height;

			if (hasMascot)
			{
				// Input is read before drawing in this branch, and the return below skips the
				// handleInput at the end, so mascot mode still polls once per update.
				handleInput();
				// the first four items are the mascot's hidden key entries
				for (int i = firstVisible; i < count; ++i)
				{
					if (i > 3)
					{
						height = items[i].getTextHeight();

						if (hgt > areaBottom - height)
							break;

						items[i].drawText(screen, hgt);
						hgt += height + gap;
					}
				}

				if (sprite != null)
				{
					int imageCenter = GameCanvas2.centerX - (sprite.sheet.getRegionWidth(0, 0) >> 1);
					int spriteRightX = GameCanvas2.centerX + (sprite.sheet.getRegionWidth(0, 0) >> 1);
					// Despite its name, spriteLeftX is a vertical position: two sprite-frame
					// heights above the bottom of the screen, using the arrow sprite when there is
					// one.
					int spriteLeftX = GameCanvas2.screenHeight - ((arrowSprite != null ? arrowSprite : sprite).sheet.getRegionHeight(0, 0) << 1);
					if (arrowSprite != null)
					{
						arrowSprite.paintFrame(screen, 0, imageCenter, spriteLeftX);
						arrowSprite.paintFrame(screen, 1, spriteRightX, spriteLeftX);
					}

					// Frame 0 or 1 of the mascot sprite is drawn over the matching arrow while the
					// left or right key is held.
					if (screen.isLeftHeld())
						sprite.paintFrame(screen, 0, imageCenter, spriteLeftX);
					else
						if (screen.isRightHeld())
							sprite.paintFrame(screen, 1, spriteRightX, spriteLeftX);
				}

				screen.resetClip();
				drawCaptions();

				// The bar is drawn only when the list overflows and has more than six items, which
				// includes the four hidden entries.
				if (totalHeight() > area.height && count > 6)
					bar.draw(screen);

				return;
			}
			else
				if (slider == true)
				{
					for (int i = firstVisible; i < count; ++i)
					{
						height = items[i].getTextHeight();
						// In slider mode a row is drawn as long as its top is inside the area, so
						// the last row may cross the bottom; no bar is drawn here.
						if (hgt > areaBottom)
							break;
						items[i].drawText(screen, hgt);
						hgt += height + gap;
					}
				}
				else
				{
					for (int i = firstVisible; i < count; ++i)
					{
						height = items[i].getTextHeight();
						if (hgt > areaBottom - height)
							break;
						items[i].drawText(screen, hgt);
						hgt += height + gap;
					}
					if (totalHeight() > area.height)
						bar.draw(screen);
				}

			drawCaptions();
		}

		handleInput();
	}

	private void drawCaptions()
	{
		if (leftCaption != null)
			leftCaption.draw(screen);
		if (centerCaption != null)
			centerCaption.draw(screen);
		if (rightCaption != null)
			rightCaption.draw(screen);

	}

	/**
	 * Height of the centre caption's image, or 0 when there is no centre caption.
	 */
	public static int getBarHeight()
	{
		int captionHeight = 0;
		if (centerCaption != null)
			captionHeight = centerCaption.image.getHeight();
		return captionHeight;
	}

	/**
	 * Returns the first item whose text equals txt, so rows with the same text hide later ones.
	 */
	private int indexOfText(String txt)
	{
		for (int i = 0; i < count; ++i)
			if (items[i].text.equals(txt))
				return i;
		return -1;
	}

	private void handleInput()
	{
		if (canvas == null || items == null || screen == null)
			return;

		int slot = 0;
		if (hasMascot)
		{
			// A visible left caption takes the soft-left key first, so in that case soft-left
			// never reaches the string 8 entry below.
			if (leftCaption != null)
				if (leftCaption.visible)
					if (screen.consumeSoftLeft())
					{
						setVisible(true);
						playSound(soundConfirm);
						canvas.handleCommand(leftCaption.slot);
						resetRedraw();
						return;
					}

			String text = null;
			if (screen.consumeLeft())
				text = GameScreen.getString(13);
			else
				if (screen.consumeRight())
					text = GameScreen.getString(14);
				else
					if (screen.consumeSoftLeft())
						text = GameScreen.getString(8);
					else
						if (screen.consumeSoftRight())
							text = GameScreen.getString(15);
						else
							if (screen.consumeSelect())
								text = GameScreen.getString(15);

			// The key's string picks the matching hidden entry; entries 13 and 8 play the confirm
			// sound and the others play the move sound.
			if (text != null)
			{
				slot = indexOfText(text);
				if (slot != -1)
				{
					if (text.equals(GameScreen.getString(13)) || text.equals(GameScreen.getString(8)))
						playSound(soundConfirm);
					else
						playSound(soundMove);
					canvas.handleMenuAction(items[slot]);
					resetRedraw();
				}
			}

			if (screen.consumeUp())
			{
				moveUp();
				resetRedraw();
				return;
			}
			else
				if (screen.consumeDown())
				{
					moveDown();
					resetRedraw();
				}
			return;
		}

		boolean activate = false;
		boolean leftCommand = false;
		boolean rightCommand = false;
		// Select always activates; soft-right activates only while the centre caption is visible.
		if (screen.consumeSelect())
			activate = true;
		else
			if (centerCaption != null)
				if (centerCaption.visible)
					if (screen.consumeSoftRight())
						activate = true;

		if (leftCaption != null)
			if (leftCaption.visible)
				if (screen.consumeSoftLeft())
					leftCommand = true;

		if (rightCaption != null)
			if (rightCaption.visible)
				if (screen.consumeSoftRight())
					rightCommand = true;
				else
					if (activate)
						rightCommand = true;

		// Order of precedence: right command, then activation, then left command, then up/down;
		// only one of them runs per call.
		if (rightCommand)
		{
			playSound(soundMove);
			canvas.handleCommand(rightCaption.slot);
			resetRedraw();
		}
		else
			if (activate)
			{
				activateSelected();
				resetRedraw();
			}
			else
				if (leftCommand)
				{
					playSound(soundConfirm);
					canvas.handleCommand(leftCaption.slot);
					resetRedraw();
				}
				else
					if (slider == false)
					{
						if (screen.consumeUp())
						{
							moveUp();
							resetRedraw();
						}
						else
							if (screen.consumeDown())
							{
								moveDown();
								resetRedraw();
							}
					}
					else
					{
						if (screen.consumeUp())
						{
							((ScrollBar) items[0]).scrollBar(-1);
							resetRedraw();
						}
						else
							if (screen.consumeDown())
							{
								((ScrollBar) items[0]).scrollBar(1);
								resetRedraw();
							}
					}
	}

	private void activateSelected()
	{
		// Kind 1 rows flip their highlight and report through handleToggle. Other rows play the
		// move sound only when their row is not -1, then go to handleMenuAction.
		if (items[selected].kind == 1)
		{
			items[selected].toggleHighlight();
			canvas.handleToggle(items[selected]);
			playSound(soundAlt);
		}
		else
		{
			if (items[selected].row != -1)
				playSound(soundMove);
			canvas.handleMenuAction(items[selected]);
		}
		resetRedraw();
	}

	private void clearVisibleFlags()
	{
		for (int i = 0; i < count; ++i)
			items[i].visible = false;
	}

	public final void startScreen(int screenId, String menuText, String sliderText, String imgFile, int backId)
	{
		if (screen == null)
			return;

		startScreen(screenId, menuText, imgFile);
		// Set after the call because startScreen resets slider to false. The list was just
		// emptied, so addScroll puts the ScrollBar at slot 0.
		slider = true;

		int slot;
		if ((slot = addScroll(sliderText, backId)) != -1)
			((ScrollBar) items[slot]).layoutBar(screen, area);
	}

	public final void addDetail(String text, int id)
	{
		// Wraps to the area width with the screen's font and adds one non-wrapping ScrollBar row
		// per line. Empty lines are skipped, so "ab\n\ncd" adds "ab" and "cd".
		String wrapped = screen.font.wrapText(text, area.width);
		int pos = wrapped.indexOf('\n');

		while (pos != -1)
		{
			if (pos > 0)
				addScroll(wrapped.substring(0, pos), id, 0, false);
			wrapped = wrapped.substring(pos + 1);
			pos = wrapped.indexOf('\n');
		}

		// The text after the last line break is always added, even when it is empty.
		addScroll(wrapped, id, 0, false);
	}
}
