/*
 * Runs the menus, loading sequence, settings, name entry, help and statistics screens, music and
 * bitmap text around a card game, with the current screen kept as an integer state. setScreen
 * drops the old screen's images and builds the new one's images, rows and bottom labels;
 * updateScreen advances the state each tick from the key flags; renderScreen draws what the state
 * prepared. All text needs the font and string table that loading screen 1 reads, so that screen
 * must run first. Settings, progress and statistics pass between these fields and the inherited
 * saveData array, which saveRecords writes out.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Draws and drives the menu and text screens itself, while the game screen is painted and updated
 * by a StatsPanel it owns. Fields such as screen, width, height, saveData and the key flags come
 * from BaseCanvas.
 */
public final class GameScreen extends BaseCanvas {
    /**
     * True when music may play; set by the choice on screen 6 and toggled by the sound rows of the
     * options and pause menus.
     */
    private boolean soundEnabled;
    /**
     * Copy of saveData[3]; playMusic starts a track only when it is 1, and screen 6 turns a stored
     * 0 into 1.
     */
    private int musicMode;
    /**
     * Id of the track last started, or -1 when none; playMusic compares against it, so asking
     * again for the current track does nothing.
     */
    private int currentMusicId;
    private Sound currentSound;
    /**
     * Screen requested from setScreen while transitionPending was set; the short screen 7 enters
     * it once more than four ticks have passed.
     */
    private int returnScreen;
    /**
     * One-shot request read by the next setScreen call, which then shows screen 7 first and clears
     * the flag.
     */
    private boolean transitionPending;
    /**
     * Font sheet from loadFonts; every glyph is drawn by clipping one cell of it.
     */
    private Image fontImage;
    /**
     * Sheet that drawText switches to for styles 12 and 20, including style 4, which drawText
     * raises to 20; glyph positions are shared with fontImage.
     */
    private Image boldFontImage;
    /**
     * Advance width of each glyph, indexed by the low byte of the character; codes not listed in
     * the font table stay 0, so such characters take no room in measureText, clipText or wrapText.
     */
    private byte[] charAdvances;
    /**
     * Left edge of each glyph's column in the font sheet; with charOffsetY it locates the glyph
     * that drawText brings under its clip.
     */
    private short[] charOffsetX;
    /**
     * Width of one glyph column in the sheet, and the clip width drawText uses for every
     * character.
     */
    private byte charCellWidth;
    private byte spaceAdvance;
    /**
     * Height of one glyph cell; also the base for row heights, the bottom bar height and many
     * layout gaps.
     */
    public byte lineHeight;
    /**
     * Top of each glyph within its column; the space character gets 8000, so no part of any
     * shorter sheet falls under its clip.
     */
    private short[] charOffsetY;
    /**
     * Per string index: the low 16 bits hold a value read from the table entry, the upper bits the
     * reader offset where the string's text begins.
     */
    private int[] stringOffsets;
    /**
     * Single reader over the string resource; getString moves its offset on every call.
     */
    private ResourceReader stringReader;
    private Image titleImage;
    private Image backgroundImage;
    private Image bottomBarImage;
    private Image labelImage;
    private Image menuImage1;
    private Image menuImage2;
    private Image buttonImage;
    private int backgroundColor;
    private int textColor;
    /**
     * Counted by updateScreen on every screen except pause menu 19; setScreen resets it except for
     * screens 11 and 19. It paces loading, splash timeouts, transitions and blinking.
     */
    public int frameCounter;
    /**
     * Loading step on screen 1, from 0 to 12; renderScreen also draws it as the progress bar.
     */
    private int stepCounter;
    /**
     * Height of the bottom bar, lineHeight + 4 from loading step 3; also used as a general margin
     * in layouts.
     */
    private int bottomBarHeight;
    /**
     * Left margin of most menus: 8 after loading, then centred on the button image once screen 6
     * is built.
     */
    private int menuX;
    private String leftLabel;
    private String rightLabel;
    private String centerLabel;
    /**
     * Whether renderScreen draws the bottom labels at all; set by setMenuLabels and openDialog.
     */
    private boolean hasLabels;
    /**
     * Action or screen id for each menu row, filled by setScreen along with the row texts.
     * Allocated once with 16 slots, so ids of an earlier, longer menu remain past the current row
     * count.
     */
    private int[] menuActionIds;
    /**
     * Holds an action or screen id while leaving a screen, as in selectedAction = screen on back;
     * findActionIndex then turns it into the row index that setupMenu preselects.
     */
    private int selectedAction;
    private TextBoxRenderer textBox;
    /**
     * Label ids and keep flag of the last setMenuLabels call; dialog screen 30 replays them when
     * back returns to its target in place.
     */
    private int leftLabelId;
    private int rightLabelId;
    private int centerLabelId;
    private boolean keepLabels;
    /**
     * Screen that dialog screen 30 opens on the action key, or -1 for none.
     */
    private int returnAction;
    /**
     * Screen that dialog screen 30 returns to on back, or -1 for none.
     */
    private int returnTarget;
    /**
     * When true, back in the dialog rebuilds the target with setScreen; openDialog sets it false,
     * so back returns to the target as it was left.
     */
    private boolean returnImmediately;
    /**
     * When true, the labels sit on a freshly filled bar framed by the tiled border; setMenuLabels
     * sets it from its keep argument.
     */
    private boolean showBottomBar;
    /**
     * Runs the game itself: paints and updates screen 11, receives the rules from setScreen(11)
     * and supplies the counts the pause menu saves.
     */
    private StatsPanel statsPanel;
    private String playerName;
    private int titleY;
    private MIDlet midlet;
    /**
     * Player counts shown on the options screen; index i means i + 2 players, which is the count
     * setScreen(11) passes to the panel.
     */
    private String[] playersLabels = new String[]{"2", "3", "4"};
    private int playersIndex = 1;
    /**
     * Mode names, filled on screen 35; index 3 is the custom mode whose rules are edited row by
     * row.
     */
    private String[] modeLabels = new String[]{"", "", "", ""};
    private int modeIndex = 0;
    private String[] soundLabels = new String[]{"", ""};
    /**
     * Two-entry label lists for the rule options; setScreen(35) puts string 2 at index 0 and
     * string 1 at index 1.
     */
    private String[] eightsLabels = new String[]{"", ""};
    private int eightsIndex = 1;
    private String[] vibrateLabels = new String[]{"", ""};
    private String[] acesLabels = new String[]{"", ""};
    private int acesIndex = 1;
    private String[] twosLabels = new String[]{"0", "1", "2", "3"};
    private int twosIndex = 2;
    private String[] queensLabels = new String[]{"", ""};
    private int queensIndex = 1;
    /**
     * Kind of game handed to the panel: 0 for a normal or saved game, 10 and 11 from the menus, 21
     * and up from the challenge list; only variant 0 restores or saves progress.
     */
    private int screenVariant;
    private boolean showCardBack = true;
    /**
     * Chosen card back 1 to 4, stored in saveData[90].
     */
    public int cardBack = 1;
    private boolean hintsEnabled = false;
    private boolean showTheme = true;
    /**
     * Theme 1 to 3, stored in saveData[91]; picks the "B" and "L" images and the fill used by
     * drawScreenFrame.
     */
    public int themeIndex = 1;
    /**
     * One flag per challenge, 1 when completed, mirrored in saveData[20..34]; they unlock themes
     * and decide whether the score image shows on the challenge list.
     */
    public int[] challengesCompleted = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * One flag per achievement, mirrored in saveData[40..54]; they unlock card backs and the
     * custom mode, and gate the score image on the achievements list.
     */
    public int[] achievementsUnlocked = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Statistics mirrored in saveData[60..74]. Entry 4 starts at Integer.MAX_VALUE, which the
     * statistics screen shows as 0; entries 5 and 6 give the average shown there.
     */
    public int[] scoreStats = new int[]{0, 0, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private Image scoreImage;
    private Image frameImage;
    private Image frameOverlayImage;
    /**
     * Set on the option screen, where rows come as label/value pairs; only odd rows up to
     * visibleItemCount then get the selector.
     */
    private boolean alternateRows;
    /**
     * Last row index that still follows the pair layout: 3 when only players and mode are
     * editable, 30 (past every row) in custom mode.
     */
    private int visibleItemCount;
    /**
     * Whether a hint box is shown for the selected row on screens 9 and 35.
     */
    private boolean showHint;
    /**
     * Seven name slots, a space meaning empty; saved one character per slot in saveData[80..86].
     */
    private char[] nameChars;
    public String nameText;
    /**
     * Slot being edited, kept within 0..6.
     */
    private int nameCursor;
    /**
     * Letter code of the slot being edited, in 64..90; 64 stands for an empty slot.
     */
    private int nameChar;
    private int menuLeft;
    private int menuTop;
    private int menuWidth;
    private int menuHeight;
    /**
     * Rows that fit in the list area; drawMenuItems shows rows firstVisibleRow to firstVisibleRow
     * + visibleRows - 1, and list input keeps selectedRow inside that window.
     */
    private int visibleRows;
    private int selectedRow;
    private int firstVisibleRow;
    /**
     * Screen y of the first visible row, centred in the menu area.
     */
    private int firstRowY;
    /**
     * Distance between rows: image height + itemGap when a button or selector image exists,
     * otherwise lineHeight + itemGap.
     */
    private int rowHeight;
    private int itemPadding;
    private int itemFlags;
    private int itemTextFlags;
    private int itemGap;
    private int textAlignment;
    private int rowPadding;
    /**
     * Full text width of each row, used to decide clipping and the scroll range.
     */
    private int[] rowTextWidths;
    /**
     * Cached x where each row's text starts, measured after any clipping with "...".
     */
    private int[] rowTextX;
    private String[] menuItems;
    private Image selectorImage;
    /**
     * Left x of the selector image; centred on the menu unless the selector is stretched across
     * it.
     */
    private int selectorX;
    /**
     * Drop from the row top that centres the text vertically in the selector image.
     */
    private int selectorOffsetY;
    /**
     * Width of each piece of a stretched selector, a third of menuWidth.
     */
    private int selectorStepX;
    private boolean selectorCentered;
    /**
     * Ticks the selected long row has rested; scrolling starts only after scrollPauseTicks.
     */
    private int scrollTicks;
    private int scrollPhase;
    private int scrollSpeed;
    /**
     * Pixel shift of the selected long row, 0 or negative; scrollSpeed flips sign at each end.
     */
    private int scrollOffset;
    private int defaultScrollSpeed = 2;
    private int scrollPauseTicks = 50;
    /**
     * 0 shows just the selected row between blinking arrows and moves with prev/next; any other
     * value shows a scrolling list moved with up/down.
     */
    private int menuStyle;

    /**
     * Clears the track bookkeeping so the next playMusic call starts afresh, then opens logo
     * screen 4, which leads to loading screen 1.
     */
    public final void resetGame() {
        currentSound = null;
        currentMusicId = -1;
        setScreen(4);
    }

    public final void setMidlet(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Sets the bottom labels from string ids, -1 meaning none. Any present id makes hasLabels true
     * and turns the absent sides into empty strings; with all three -1 the old texts stay but
     * hasLabels is false, so none is drawn. The ids and keep flag are remembered for dialog screen
     * 30 to replay. E.g. (3, 5, -1, false) gives left getString(3), right getString(5), an empty
     * centre and no filled bar.
     */
    public final void setMenuLabels(int leftId, int rightId, int centerId, boolean keep) {
        // keep decides whether renderScreen paints the filled bar and border behind the labels.
        showBottomBar = keep;
        hasLabels = false;
        leftLabelId = leftId;
        rightLabelId = rightId;
        centerLabelId = centerId;
        keepLabels = showBottomBar;
        if (centerId != -1) {
            centerLabel = getString(centerId);
            if (leftId == -1) {
                leftLabel = "";
            } else {
                leftLabel = getString(leftId);
            }

            if (rightId == -1) {
                rightLabel = "";
            } else {
                rightLabel = getString(rightId);
            }

            hasLabels = true;
        } else if (leftId != -1 || rightId != -1) {
            centerLabel = "";
            hasLabels = true;
            if (leftId == -1) {
                leftLabel = "";
            } else {
                leftLabel = getString(leftId);
            }

            if (rightId == -1) {
                rightLabel = "";
                return;
            }

            rightLabel = getString(rightId);
        }

    }

    /**
     * Opens message screen 30 over the themed frame: text in the box, the given texts as
     * left/right labels, the action key leading to action and back to target. It assigns screen
     * directly instead of calling setScreen, so the previous screen's rows, selection and
     * remembered label ids survive for the return.
     */
    private void openDialog(String text, String leftText, String rightText, int action, int target, boolean flag) {
        if (leftText != "" || rightText != "") {
            leftLabel = leftText;
            rightLabel = rightText;
            hasLabels = true;
        }

        // Loads the frame images itself, replacing whatever the previous screen held in these
        // fields.
        backgroundImage = loadImage("B" + Integer.toString(themeIndex));
        bottomBarImage = loadImage("P");
        menuImage1 = loadImage("M1");
        menuImage2 = loadImage("M2");
        frameImage = loadImage("FR1");
        // The box spans the middle eight tenths of the width between the top and bottom bars; e.g.
        // width 176 gives x 17 and box width 141.
        textBox.show(text, width / 10, bottomBarHeight, width - width / 5, height - (bottomBarHeight << 1), 16, 0, 1, 0);
        frameCounter = 0;
        // Back in screen 30 therefore takes the in-place path that restores the remembered labels.
        returnImmediately = false;
        returnAction = action;
        returnTarget = target;
        screen = 30;
    }

    /**
     * Reads the font resource: space advance, line height, cell width, then (code, advance) byte
     * pairs until a byte of -1. Glyphs fill the sheet top to bottom in columns: each takes
     * lineHeight, and when the next offset would reach the sheet height a new column starts
     * cellWidth to the right. E.g. lineHeight 10, sheet height 30, cell width 8: the first three
     * listed glyphs sit at x 0, y 0, 10 and 20, the fourth at x 8, y 0.
     */
    private void loadFonts() {
        fontImage = loadImage("FS1");
        boldFontImage = loadTiledImage("FS1", "FS2", 0, null);
        ResourceReader reader = openResource("FS");
        spaceAdvance = reader.readByte();
        lineHeight = reader.readByte();
        charAdvances = new byte[256];
        int column = 0;
        charCellWidth = reader.readByte();
        charOffsetX = new short[256];
        charOffsetY = new short[256];

        // Characters absent from the table keep advance 0.
        for (int idx = 0; idx < 256; ++idx) {
            charAdvances[idx] = 0;
        }

        int idx = 0;
        int offset = 0;
        byte value;
        // A byte of 0xFF ends the glyph table.
        while (idx != -1 && (value = reader.readByte()) != -1) {
            // Masked to 0..255 because readByte returns a signed byte; codes above 127 would
            // otherwise index negatively.
            idx = value & 255;
            charAdvances[idx] = reader.readByte();
            charOffsetY[idx] = (short) offset;
            offset += lineHeight;
            charOffsetX[idx] = (short) column;
            // The column wraps when the next slot would reach the bottom of the sheet.
            if (offset >= fontImage.getHeight()) {
                offset = 0;
                column += charCellWidth;
            }
        }

        // Any table entry for code 32 is overridden: a space advances by the header value, and
        // drawn 8000 pixels up it leaves its clip empty.
        charAdvances[32] = spaceAdvance;
        charOffsetY[32] = 8000;
    }

    /**
     * Reads the string table: a count byte, then for each entry a low byte, the index byte, a high
     * byte and the string itself, which is only skipped here and read later by getString. E.g.
     * bytes 0x34, 7, 0x12 with the reader then at 100 give entry 7 the value 0x1234 | 100 << 16.
     * Indexes range 0..255, and a repeated index keeps its last entry.
     */
    private void loadStringTable(boolean loadStrings) {
        stringOffsets = new int[256];
        stringReader = openResource("T_EN");
        // The count is masked to 0..255, so a table holds at most 255 entries.
        int count = stringReader.readByte() & 255;

        for (int i = 0; i < count; ++i) {
            int low = stringReader.readByte() & 255;
            int index = stringReader.readByte() & 255;
            int value = (stringReader.readByte() & 255) << 8 | low;
            // The upper half keeps the position of the string in the resource.
            stringOffsets[index] = value | stringReader.offset << 16;
            // Reading the string is what moves the reader on to the next entry.
            stringReader.readString();
        }

    }

    /**
     * Seeks the shared reader to the stored position and reads there; an index absent from the
     * table has entry 0 and reads from the start of the resource.
     */
    public final String getString(int index) {
        stringReader.offset = stringOffsets[index] >> 16;
        return stringReader.readString();
    }

    /**
     * Draws text glyph by glyph: for each character the clip is set to one cell at the pen and the
     * whole sheet is drawn shifted so the glyph lands in it. The pen moves by the glyph advance
     * plus extraStep. align 1 adds half of spacing to x, 2 all of it, 3 spreads it over the gaps
     * between characters. The clip is left on the last cell, so callers set the clip again before
     * drawing images.
     */
    public final void drawText(Graphics graphics, String text, int x, int y, int extra, int style, int align, int spacing) {
        Image font = fontImage;
        byte lineH = lineHeight;
        byte[] adv = charAdvances;
        short[] offY = charOffsetY;

        int length;
        // Empty text draws nothing and leaves the clip unchanged.
        if ((length = text.length()) <= 0) {
            return;
        } else {
            byte cellW = charCellWidth;
            short[] offX = charOffsetX;
            // Styles 0..4 map to 16..20, so style 4 selects the second sheet just like 20.
            if (style <= 4) {
                style += 16;
            }

            if (style == 12 || style == 20) {
                font = boldFontImage;
            }

            int extraStep = 0;
            if (align == 1) {
                x += spacing >> 1;
            } else if (align == 2) {
                x += spacing;
            } else if (align == 3 && length > 1 && (extraStep = (spacing << 12) / (length - 1)) < 0) {
                extraStep = 0;
            }

            // Positions are kept in 20.12 fixed point.
            int posFixed = x << 12;

            for (int k = 0; k < length; ++k) {
                // Only the low byte of each character indexes the glyph tables.
                int code = text.charAt(k) & 255;
                int px = posFixed >> 12;
                graphics.setClip(px, y, cellW, lineH);
                // Anchor 20 is TOP | LEFT, so the sheet's top-left corner lands at the glyph's
                // offsets above and left of the pen.
                graphics.drawImage(font, px - offX[code], y - offY[code], 20);
                posFixed += (adv[code] << 12) + extraStep;
            }

        }
    }

    /**
     * Splits text into lines no wider than maxWidth where possible, breaking at the last space
     * before the overflow and always at the two-character sequence backslash-N. A first pass only
     * counts lines to size the array; a second pass repeats the same decisions to build them, so
     * both passes must change together. A word with no earlier space on its line stays whole even
     * when wider than maxWidth. E.g. "ab cd ef" with 6-pixel letters, a 4-pixel space and maxWidth
     * 20 gives "ab", "cd", "ef".
     */
    public final String[] wrapText(String text, int maxWidth, int extra) {
        byte[] adv = charAdvances;
        int length = text.length();
        int lineWidth = 0;
        int breakPos = -1;
        int widthAtBreak = 0;
        int lineCount = 0;
        int breakLine = 0;

        // Width is checked only when a space, the last character or a backslash-N arrives, so an
        // overflow is noticed one word late and resolved by jumping back to the remembered space.
        for (int pos = 0; pos < length; ++pos) {
            char ch = text.charAt(pos);
            int advance = adv[ch & 255];
            if (ch == 32) {
                // A later space on an overflowing line rewinds pos to the earlier space; the
                // loop's ++pos then resumes with the word after it on a new line.
                if (breakPos != -1) {
                    if (lineWidth > maxWidth) {
                        breakLine = 1;
                        pos = breakPos;
                        lineWidth = widthAtBreak;
                        breakPos = -1;
                    } else {
                        breakPos = pos;
                        widthAtBreak = lineWidth;
                    }
                } else {
                    breakPos = pos;
                    widthAtBreak = lineWidth;
                }
            } else if (pos == length - 1) {
                // At the last character, break at the remembered space only if adding this
                // character would overflow.
                if (breakPos != -1 && lineWidth + advance > maxWidth) {
                    breakLine = 1;
                    pos = breakPos;
                    lineWidth = widthAtBreak;
                    breakPos = -1;
                }
            } else if (ch == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
                if (lineWidth > maxWidth && breakPos != -1) {
                    breakLine = 1;
                    pos = breakPos;
                    lineWidth = widthAtBreak;
                    breakPos = -1;
                } else {
                    breakLine = 1;
                    ++pos;
                    breakPos = -1;
                }
            }

            int nextWidth;
            // A break or the final character closes a line; otherwise the character's advance is
            // added. extra is added after every character, including the first of a new line.
            if (breakLine == 0 && pos != length - 1) {
                nextWidth = lineWidth + advance;
            } else {
                ++lineCount;
                nextWidth = 0;
                breakLine = 0;
            }

            lineWidth = nextWidth + extra;
        }

        // Second pass with the same rules, now building each line's text and cutting it back at
        // the break space.
        String[] lines = new String[lineCount];
        lineWidth = 0;
        int lineStart = 0;
        int nextStart = 0;
        breakPos = -1;
        widthAtBreak = 0;
        int lineIndex = 0;
        String line = "";
        breakLine = 0;

        for (int pos = 0; pos < length; ++pos) {
            char ch = text.charAt(pos);
            int advance = adv[ch & 255];
            if (ch == 32) {
                if (breakPos != -1) {
                    if (lineWidth > maxWidth) {
                        breakLine = 1;
                        int lastPos = breakPos - 1;
                        nextStart = breakPos + 1;
                        pos = breakPos;
                        lineWidth = widthAtBreak;
                        breakPos = -1;
                        // Keeps the characters from lineStart up to just before the break space,
                        // so the space itself is dropped.
                        line = line.substring(0, lastPos - lineStart + 1);
                    } else {
                        breakPos = pos;
                        widthAtBreak = lineWidth;
                    }
                } else {
                    breakPos = pos;
                    widthAtBreak = lineWidth;
                }
            } else if (pos == length - 1) {
                if (breakPos != -1 && lineWidth + advance > maxWidth) {
                    breakLine = 1;
                    int lastPos = breakPos - 1;
                    nextStart = breakPos + 1;
                    pos = breakPos;
                    lineWidth = widthAtBreak;
                    breakPos = -1;
                    line = line.substring(0, lastPos - lineStart + 1);
                }
            } else if (ch == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
                if (lineWidth > maxWidth && breakPos != -1) {
                    breakLine = 1;
                    int lastPos = breakPos - 1;
                    nextStart = breakPos + 1;
                    pos = breakPos;
                    lineWidth = widthAtBreak;
                    breakPos = -1;
                    line = line.substring(0, lastPos - lineStart + 1);
                } else {
                    breakLine = 1;
                    // The next line starts after the N.
                    nextStart = pos + 2;
                    ++pos;
                    breakPos = -1;
                }
            }

            // A character that closes its line through a break is not appended; the final
            // character of the text is.
            if (breakLine == 0 && pos != length - 1) {
                line = line + ch;
                lineWidth += advance;
            } else {
                if (breakLine == 0) {
                    line = line + ch;
                }

                lines[lineIndex] = line;
                lineIndex++;
                lineWidth = 0;
                breakLine = 0;
                lineStart = nextStart;
                line = "";
            }

            lineWidth += extra;
        }

        return lines;
    }

    /**
     * Sum of the advances plus extra for each gap between characters; e.g. advances 5 and 6 with
     * extra 1 give 12. An empty string gives -extra.
     */
    public final int measureText(String text, int extra) {
        int length;
        int total = ((length = text.length()) - 1) * extra;

        for (int i = 0; i < length; ++i) {
            total += charAdvances[text.charAt(i) & 255];
        }

        return total;
    }

    /**
     * Returns the characters that fit in maxWidth when the text starts at pen offset pos:
     * characters starting left of 0 are skipped, and copying stops at the first that would exceed
     * the remaining width. E.g. pos -10, 6-pixel characters, extra 0: characters 0 and 1 start at
     * -10 and -4 and are skipped, and copying begins with character 2 at 2. With pos 0 it cuts
     * from the left edge, as for the "..." truncation.
     */
    public final String clipText(String text, int pos, int extra, int spacing, int maxWidth) {
        byte[] adv = charAdvances;
        int length;
        if ((length = text.length()) <= 0) {
            return "";
        } else {
            String clipped = "";

            for (int i = 0; i < length; ++i) {
                char ch = text.charAt(i);
                int charWidth = adv[ch & 255] + extra;
                if (pos >= 0) {
                    // maxWidth is consumed as characters are kept; a negative remainder ends the
                    // copy.
                    if ((maxWidth -= charWidth) < 0) {
                        return clipped;
                    }

                    clipped = clipped + ch;
                }

                pos += charWidth;
            }

            return clipped;
        }
    }

    /**
     * Pen position of the first character clipText would keep for the same pos, so drawMenuItems
     * can draw the clipped text where it would have stood unclipped; e.g. pos -10 with 6-pixel
     * characters gives 2. A pos already at or above 0 is returned unchanged.
     */
    public final int findTextOffset(String text, int pos, int extra, int spacing) {
        byte[] adv = charAdvances;
        int length;
        if ((length = text.length()) <= 0) {
            return 0;
        } else {
            for (int i = 0; i < length; ++i) {
                int charWidth = adv[text.charAt(i) & 255] + extra;
                if (pos >= 0) {
                    return pos;
                }

                pos += charWidth;
            }

            return 0;
        }
    }

    /**
     * Frames the area 0..width by 0..height with a sheet laid out as a 3 by 3 grid of square tiles
     * a third of the sheet width each: corners come from the grid corners, edges repeat the middle
     * tiles. The sheet is placed 2 pixels beyond the outer edges, so the outermost 2 pixels of
     * each border tile fall outside the clip. A null image draws nothing.
     */
    public static void drawTiledBorder(Graphics graphics, Image image, int width, int height) {
        if (image != null) {
            int tw = image.getWidth() / 3;
            int th = tw;
            graphics.setClip(0, 0, tw, tw);
            graphics.drawImage(image, -2, -2, 20);
            graphics.setClip(width - tw, 0, tw, tw);
            graphics.drawImage(image, width - image.getWidth() + 2, -2, 20);
            graphics.setClip(0, height - tw, tw, tw);
            graphics.drawImage(image, -2, height - image.getHeight() + 2, 20);
            graphics.setClip(width - tw, height - tw, tw, tw);
            graphics.drawImage(image, width - image.getWidth() + 2, height - image.getHeight() + 2, 20);

            int pos;
            // Top and bottom edges: drawing at pos - tw puts the sheet's middle column under a
            // clip at pos; e.g. tw 8 shows sheet columns 8..15 at x 8, 16, 24 and so on up to the
            // right corner.
            for (pos = tw; pos < width - tw; pos += tw) {
                graphics.setClip(pos, 0, tw, th);
                graphics.drawImage(image, pos - tw, -2, 20);
                graphics.setClip(pos, height - th, tw, th);
                graphics.drawImage(image, pos - tw, height - image.getHeight() + 2, 20);
            }

            // Left and right edges do the same with the sheet's middle row.
            for (pos = tw; pos < height - th; pos += tw) {
                graphics.setClip(0, pos, tw, th);
                graphics.drawImage(image, -2, pos - tw, 20);
                graphics.setClip(width - tw, pos, tw, th);
                graphics.drawImage(image, width - image.getWidth() + 2, pos - tw, 20);
            }

        }
    }

    /**
     * Switches to screen screenId: drops every image field, clears input, collects garbage twice
     * around a 100 ms sleep so the old images can be freed before new ones load, resets counters
     * and labels, then builds the new screen. With transitionPending set it shows screen 7 instead
     * and remembers screenId; screen 7 later calls setScreen again with the flag cleared.
     * needsRepaint stays false until the build finishes, and some branches call setScreen
     * recursively.
     */
    public final void setScreen(int screenId) {
        needsRepaint = false;
        screen = screenId;
        titleImage = null;
        frameImage = null;
        frameOverlayImage = null;
        scoreImage = null;
        backgroundImage = null;
        bottomBarImage = null;
        menuImage1 = null;
        menuImage2 = null;
        buttonImage = null;
        labelImage = null;
        resetInput();
        System.gc();

        try {
            Thread.sleep(100L);
        } catch (Exception e1) {
        }

        System.gc();
        // Game and pause screens keep frameCounter, so its count carries across the pause menu.
        if (screen != 19 && screen != 11) {
            frameCounter = 0;
        }

        stepCounter = 0;
        // Labels are cleared here; each branch sets its own afterwards.
        setMenuLabels(-1, -1, -1, false);
        // Transition: screen 7 shows only the bottom bar with centre label 8 while it waits.
        if (transitionPending) {
            frameImage = loadImage("FR1");
            transitionPending = false;
            returnScreen = screenId;
            screen = 7;
            setMenuLabels(-1, -1, 8, true);
            needsRepaint = true;
            return;
        } else if (screen == 11) {
            stopMusic();
            labelImage = loadImage("L" + Integer.toString(themeIndex));
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            // Saved player counts start at 2, matching playersLabels "2", "3", "4". For example,
            // a saved count of 4 gives index 2.
            if (super.saveData[17] > 0) {
                playersIndex = super.saveData[17] - 2;
            }

            // Variant 11 and the challenge variants (21 and up) force their own player count,
            // overriding the saved one.
            if (screenVariant == 11) {
                playersIndex = 1;
            }

            if (screenVariant >= 21) {
                playersIndex = 2;
            }

            // The panel receives the aces and twos options as off. Their earlier values are
            // passed separately through allowAces and allowTwos.
            boolean allowAces = acesIndex != 0;
            acesIndex = 0;
            boolean allowTwos = twosIndex != 0;
            twosIndex = 0;
            if (statsPanel == null) {
                statsPanel = new StatsPanel(this);
            }

            statsPanel.setup(playersIndex + 2, twosIndex, eightsIndex != 0, acesIndex != 0, queensIndex != 0, allowAces, allowTwos, screenVariant);
            // A saved game is restored only for variant 0 and only when a pile count was saved;
            // the counts go straight into the panel.
            if (super.saveData[17] > 0 && screenVariant == 0) {
                statsPanel.count = super.saveData[12];
                statsPanel.pileScores[0] = super.saveData[13];
                statsPanel.pileScores[1] = super.saveData[14];
                statsPanel.pileScores[2] = super.saveData[15];
                statsPanel.pileScores[3] = super.saveData[16];
                statsPanel.pileCount = super.saveData[17];
            }

            textBox.show(getString(203), menuX, bottomBarHeight, width - (menuX << 1), height - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 12) {
            setScreen(11);
        } else if (screen == 1) {
            nameChars = new char[7];
            nameText = "";
            nameCursor = 0;
            nameChar = 0;
            titleImage = loadImage("T2");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            // On tall screens the title sits below both logo images and their gaps; e.g. heights
            // 30 and 20 give gap 20 and titleY 30 + 20 + 40 + 4 = 94.
            if (height > 170 && menuImage1 != null && menuImage2 != null) {
                int gap = (menuImage1.getHeight() << 1) / 3;
                titleY = menuImage1.getHeight() + menuImage2.getHeight() + (gap << 1) + 4;
            } else {
                titleY = 10;
            }
        } else if (screen == 4) {
            hasLabels = false;
            titleImage = loadImage("VLOGO");
        } else if (screen == 122) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            super.saveData[5] = 0;
            super.saveData[12] = 0;
            super.saveData[13] = 0;
            super.saveData[14] = 0;
            super.saveData[15] = 0;
            super.saveData[16] = 0;
            super.saveData[17] = 0;
            super.saveData[18] = -1;
            saveRecords();
            nameChar = nameChars[nameCursor];
            setMenuLabels(3, 5, -1, false);
        } else if (screen == 6) {
            // A stored 0 becomes music mode 1 and is put back in the save array.
            if (super.saveData[3] == 0) {
                musicMode = 1;
                super.saveData[3] = musicMode;
            } else {
                musicMode = super.saveData[3];
            }

            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            buttonImage = loadImage("BT");
            textBox = new TextBoxRenderer(this);
            if (buttonImage != null) {
                // Minus binds tighter than >>, so this is (width - button width) / 2 + 5; e.g. 176
                // and 120 give 33.
                menuX = (width - buttonImage.getWidth() >> 1) + 5;
            }

            int i = 0;
            String[] ss = new String[2];
            ss[i] = getString(1);
            menuActionIds[i++] = 1;
            ss[i] = getString(2);
            menuActionIds[i++] = 2;
            alternateRows = false;
            int margin;
            // Taller screens get 12 pixels around the logos, others 10; the menu starts below the
            // logos and three text lines of the prompt.
            if (height > 170) {
                margin = 12;
            } else {
                margin = 10;
            }

            setupMenu(menuX, (margin << 1) + menuImage1.getHeight() + menuImage2.getHeight() + lineHeight * 3, width - (menuX << 1),
                    buttonImage != null ? buttonImage.getHeight() << 2 : bottomBarHeight << 1, ss, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
            textBox.show(getString(0), 0, (margin << 1) + menuImage1.getHeight() + menuImage2.getHeight(), width, lineHeight << 2, 16, 0, 1, 0);
            setMenuLabels(3, -1, -1, false);
            statsPanel = new StatsPanel(this);
        } else if (screen == 5) {
            titleImage = loadImage("T2");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            if (titleImage == null) {
                setScreen(8);
            }

            // After a nested setScreen(8) has started track 0, this call finds it playing and does
            // nothing.
            playMusic(0);
        } else if (screen == 8) {
            playMusic(0);
            frameImage = loadImage("FR1");
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            buttonImage = loadImage("BT");
            int counter = 0;
            ++counter;
            if (super.saveData[5] > 0) {
                ++counter;
            }

            ++counter;
            ++counter;
            ++counter;
            if (achievementsUnlocked[0] == 1) {
                ++counter;
            }

            ++counter;
            ++counter;
            ++counter;
            ++counter;
            String[] ss = new String[counter];
            int index = 0;
            // Each row's id is either a screen opened through a transition or a code updateScreen
            // treats specially: 35 leads to name entry, 12 reopens the saved game, 22 asks before
            // exiting.
            ss[0] = getString(17);
            menuActionIds[index++] = 35;
            if (super.saveData[5] > 0) {
                ss[1] = getString(7);
                menuActionIds[index++] = 12;
            }

            if (achievementsUnlocked[0] == 1) {
                ss[index] = getString(30);
                menuActionIds[index++] = 31;
            }

            ss[index] = getString(33);
            menuActionIds[index++] = 47;
            ss[index] = getString(35);
            menuActionIds[index++] = 33;
            ss[index] = getString(48);
            menuActionIds[index++] = 34;
            ss[index] = getString(10);
            menuActionIds[index++] = 9;
            ss[index] = getString(15);
            menuActionIds[index++] = 14;
            ss[index] = getString(16);
            menuActionIds[index++] = 13;
            ss[index] = getString(4);
            menuActionIds[index] = 22;
            textBox.show(getString(204), 0, 0, width, height, 16, 0, 1, 0);
            // Turns the remembered id into its row index; done after the ids are written so it
            // searches this menu's rows.
            findActionIndex(selectedAction);
            alternateRows = false;
            // The menu starts half a line below titleY and ends a quarter bar above the bottom
            // bar.
            setupMenu(menuX, titleY + (lineHeight >> 1), width - (menuX << 1), height - titleY - bottomBarHeight - (bottomBarHeight >> 2), ss, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
            setMenuLabels(3, -1, -1, false);
        } else if (screen == 9 || screen == 123) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            frameOverlayImage = loadImage("FR");
            buttonImage = loadImage("BT");
            // One row for sound, one each for card back and theme when shown, and a last row with
            // action 123 for resetting the statistics.
            int count = 0;
            ++count;
            if (showCardBack) {
                ++count;
            }

            if (showTheme) {
                ++count;
            }

            ++count;
            String[] ss = new String[count];
            int index = 0;
            // The sound row appends string 36 when sound is on and string 14 when off; the pause
            // menu builds the same text.
            if (!soundEnabled) {
                ss[0] = getString(11) + " " + getString(14);
            } else {
                ss[0] = getString(11) + " " + getString(36);
            }

            menuActionIds[index++] = 6;
            if (showCardBack) {
                ss[1] = getString(38) + " " + Integer.toString(cardBack);
                menuActionIds[index++] = 41;
            }

            if (showTheme) {
                ss[index] = getString(164) + " " + Integer.toString(themeIndex);
                menuActionIds[index++] = 46;

            }

            ss[index] = getString(210);
            menuActionIds[index] = 123;
            findActionIndex(selectedAction);
            alternateRows = false;
            setupMenu(menuX, titleY + bottomBarHeight, width - (menuX << 1), height - titleY - (bottomBarHeight << 1), ss, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
            setMenuLabels(214, 5, -1, false);
            showHint = false;
        } else if (screen == 13) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            String s = midlet.getAppProperty("MIDlet-Name").toUpperCase() + "\\N" + getString(218) + " "
                    + midlet.getAppProperty("MIDlet-Version").toUpperCase() + "\\N\\N";
            String aboutText = s + getString(200);
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            textBox.show(aboutText, width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 14) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            buttonImage = loadImage("BT");
            int i = 0;
            String[] ss = new String[2];
            ss[i] = getString(40);
            menuActionIds[i++] = 36;
            ss[i] = getString(42);
            menuActionIds[i++] = 37;
            findActionIndex(selectedAction);
            alternateRows = false;
            setupMenu(menuX, titleY + lineHeight, width - (menuX << 1), height - titleY - (bottomBarHeight << 1), ss, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
            setMenuLabels(3, 5, -1, false);
        } else if (screen == 36) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            textBox.show(getString(41), width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 37) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            textBox.show(getString(43), width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 38) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            textBox.show(getString(45), width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 39) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            textBox.show(getString(47), width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 15) {
            setMenuLabels(-1, 5, -1, false);
            textBox.show(getString(201), width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 40) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            textBox.show(getString(163), width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 1, 0);
        } else if (screen == 34) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            setMenuLabels(-1, 5, -1, false);
            String stats = "" + getString(144) + " " + scoreStats[0] + " \\N";
            stats = stats + getString(145) + " " + scoreStats[1] + " \\N";
            stats = stats + getString(146) + " " + scoreStats[2] + " \\N";
            stats = stats + getString(147) + " " + scoreStats[3] + " \\N";
            String value;
            // A value of 1073741823 or more, including the starting Integer.MAX_VALUE, is shown as
            // 0.
            if (scoreStats[4] < 1073741823) {
                value = scoreStats[4] + " \\N";
            } else {
                value = "0 \\N";
            }

            stats = stats + getString(148) + " " + value;
            // The average is entry 5 divided by entry 6 with integer division, e.g. 450 / 4 shows
            // 112; 0 when entry 6 is 0.
            if (scoreStats[6] > 0) {
                value = scoreStats[5] / scoreStats[6] + " \\N";
            } else {
                value = "0 \\N";
            }

            stats = stats + getString(149) + " " + value;
            stats = stats + getString(156) + " " + scoreStats[12] + "\\N";
            stats = stats + getString(158) + " " + scoreStats[14] + " \\N";
            textBox.show(stats, width / 10, titleY + bottomBarHeight, width - width / 5, height - titleY - (bottomBarHeight << 1), 16, 0, 0, 0);
        } else if (screen == 35) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            buttonImage = loadImage("BT");
            frameOverlayImage = loadImage("FR");
            super.saveData[5] = 0;
            super.saveData[12] = 1;
            super.saveData[13] = 0;
            super.saveData[14] = 0;
            super.saveData[15] = 0;
            super.saveData[16] = 0;
            super.saveData[17] = 0;
            modeLabels[0] = getString(24);
            modeLabels[1] = getString(25);
            modeLabels[2] = getString(26);
            modeLabels[3] = getString(29);
            soundLabels[0] = getString(2);
            soundLabels[1] = getString(1);
            eightsLabels[0] = getString(2);
            eightsLabels[1] = getString(1);
            vibrateLabels[0] = getString(2);
            vibrateLabels[1] = getString(1);
            acesLabels[0] = getString(2);
            acesLabels[1] = getString(1);
            queensLabels[0] = getString(2);
            queensLabels[1] = getString(1);
            modeIndex = 0;
            eightsIndex = 1;
            acesIndex = 0;
            twosIndex = 0;
            queensIndex = 0;
            // The twos option is rebuilt as a two-entry on/off list, so twosIndex is only 0 or 1
            // from here on.
            twosLabels = new String[2];
            twosLabels[0] = getString(2);
            twosLabels[1] = getString(1);
            // Builds the rows; afterwards row 1, the players value, is selected.
            buildOptionMenu(false);
            setMenuLabels(3, 5, -1, false);
            showHint = false;
            selectedRow = 1;
        } else if (screen == 32) {
            playMusic(0);
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            buttonImage = loadImage("BT");
            int index = 0;
            String[] ss = new String[2];
            ss[index] = getString(33);
            menuActionIds[index++] = 47;
            ss[index] = getString(34);
            menuActionIds[index++] = 40;
            findActionIndex(selectedAction);
            alternateRows = false;
            setupMenu(menuX, bottomBarHeight, width - (menuX << 1), height - 2 * bottomBarHeight, ss, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
            setMenuLabels(3, 5, -1, false);
        } else if (screen == 31) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            scoreImage = loadImage("SI");
            int i = 0;
            String[] items = new String[5];
            items[i++] = getString(58);
            items[i++] = getString(60);
            items[i++] = getString(62);
            items[i++] = getString(64);
            items[i] = getString(68);
            findActionIndex(selectedAction);
            alternateRows = false;
            if (scoreImage != null) {
                setupMenu(menuX, titleY, width - (menuX << 1), bottomBarHeight, items, 2, 0, 0, 0, 1, selectedAction, null, null, true, 0);
                textBox.show(getString(59), width / 12, titleY + scoreImage.getHeight() + bottomBarHeight + lineHeight, width - width / 6, height - titleY - scoreImage.getHeight() - (bottomBarHeight << 1) - lineHeight, 16, 0, 3, 0);
            } else {
                setupMenu(menuX, titleY, width - (menuX << 1), bottomBarHeight, items, 2, 0, 0, 0, 1, selectedAction, null, null, true, 0);
                textBox.show(getString(59), width / 12, titleY + (bottomBarHeight << 1), width - width / 6, height - titleY - bottomBarHeight * 3, 16, 0, 3, 0);
            }

            selectedRow = 0;
            setMenuLabels(3, 5, -1, false);
        } else if (screen == 33) {
            backgroundImage = loadImage("B" + Integer.toString(themeIndex));
            bottomBarImage = loadImage("P");
            menuImage1 = loadImage("M1");
            menuImage2 = loadImage("M2");
            frameImage = loadImage("FR1");
            scoreImage = loadImage("SI");
            int i = 0;
            String[] items = new String[7];
            items[i++] = getString(88);
            items[i++] = getString(90);
            items[i++] = getString(92);
            items[i++] = getString(94);
            items[i++] = getString(98);
            items[i++] = getString(109);
            items[i] = getString(113);
            findActionIndex(selectedAction);
            alternateRows = false;
            if (scoreImage != null) {
                setupMenu(menuX, titleY, width - (menuX << 1), bottomBarHeight, items, 2, 0, 0, 0, 1, selectedAction, null, null, true, 0);
                textBox.show(getString(89), width / 12, titleY + scoreImage.getHeight() + bottomBarHeight + lineHeight, width - width / 6, height - titleY - scoreImage.getHeight() - (bottomBarHeight << 1) - lineHeight, 16, 0, 3, 0);
            } else {
                setupMenu(menuX, titleY, width - (menuX << 1), bottomBarHeight, items, 2, 0, 0, 0, 1, selectedAction, null, null, true, 0);
                textBox.show(getString(89), width / 12, titleY + (bottomBarHeight << 1), width - width / 6, height - titleY - bottomBarHeight * 3, 16, 0, 3, 0);
            }

            selectedRow = 0;
            setMenuLabels(-1, 5, -1, false);
        } else if (screen == 19) {
            labelImage = loadImage("L" + themeIndex);
            backgroundImage = loadImage("B" + themeIndex);
            bottomBarImage = loadImage("P");
            frameImage = loadImage("FR1");
            frameOverlayImage = loadImage("FR");
            buttonImage = loadImage("BT");
            int i = 0;
            String[] items = new String[4];
            items[i] = getString(161);
            menuActionIds[i++] = 43;
            if (!soundEnabled) {
                items[i] = getString(11) + " " + getString(14);
            } else {
                items[i] = getString(11) + " " + getString(36);
            }

            menuActionIds[i++] = 6;
            items[i] = getString(162);
            menuActionIds[i++] = 44;
            items[i] = getString(4);
            menuActionIds[i] = 45;
            findActionIndex(selectedAction);
            alternateRows = false;
            // The menu starts at the top of the screen; renderScreen draws the overlay frame
            // behind it.
            setupMenu(menuX, 0, width - (menuX << 1), height - bottomBarHeight - (bottomBarHeight >> 1), items, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
            setMenuLabels(-1, -1, -1, false);
        } else if (screen == 22) {
            midlet.notifyDestroyed();
        }

        needsRepaint = true;
    }

    /**
     * Stops and drops the current sound; does nothing when no track id is recorded.
     */
    private void stopMusic() {
        if (currentMusicId != -1) {
            if (currentSound != null) {
                currentSound.stop();
                currentSound = null;
            }

            currentMusicId = -1;
        }

    }

    /**
     * Starts track musicId (0 "MMENU", 1 "MWIN", 2 "MLOST", 3 "MINGAME") unless it is already
     * current; -1 just stops. Nothing plays unless sound is on and musicMode is 1. Load or play
     * failures are swallowed, yet the id is still recorded, so the same id is not tried again
     * until music stops.
     */
    public final void playMusic(int musicId) {
        if (musicId != currentMusicId || musicId == -1) {
            stopMusic();
            // currentMusicId is always -1 after stopMusic, so this really tests only the settings
            // and the requested id.
            if (currentMusicId == -1 && musicMode == 1 && musicId != -1 && soundEnabled) {
                String resName = "MMENU";
                if (musicId == 1) {
                    resName = "MWIN";
                }

                if (musicId == 2) {
                    resName = "MLOST";
                }

                if (musicId == 3) {
                    resName = "MINGAME";
                }

                try {
                    ResourceReader reader = openResource(resName);
                    currentSound = new Sound(reader.data, 1);
                    // Menu and in-game music loop, the others play once.
                    currentSound.play(musicId != 0 && musicId != 3 ? 1 : 0);
                } catch (Exception e) {
                }

                currentMusicId = musicId;

            }
        }
    }

    /**
     * On the game screen stops music and opens pause menu 19; elsewhere asks for menu music, which
     * does nothing while it already plays.
     */
    public final void handleBack() {
        resetInput();
        if (screen == 11) {
            stopMusic();
            setScreen(19);

        } else {
            playMusic(0);

        }
    }

    /**
     * Only the game screen stops its music here; menus keep theirs.
     */
    public final void pauseMusic() {
        if (screen == 11) {
            stopMusic();

        }
    }

    /**
     * One tick of the current screen's logic: read the key flags, clear those consumed, and change
     * state through setScreen or, for in-place returns, by assigning screen. Screens 16 and 17 do
     * nothing here.
     */
    public final void updateScreen() {
        if (screen != 19) {
            ++frameCounter;
        }

        if (screen == 11) {
            if (statsPanel != null) {
                statsPanel.update();
            }

            // Back during play opens the pause menu; the panel object is kept.
            if (backPressed) {
                backPressed = false;
                setScreen(19);
            }

        } else if (screen == 19) {
            updateMenuInput();
            // Labels are cleared on every tick while paused.
            setMenuLabels(-1, -1, -1, false);
            if (actionPressed || selectPressed || fireRequested) {
                fireRequested = false;
                selectPressed = false;
                actionPressed = false;

                switch (menuActionIds[selectedRow]) {
                    // Sound toggle: turning it on starts in-game track 3, turning it off stops
                    // music; musicMode stays 1 and is saved.
                    case 6:
                        String lText;
                        if (!soundEnabled) {
                            soundEnabled = true;
                            musicMode = 1;
                            playMusic(3);
                        } else if (musicMode == 1) {
                            stopMusic();
                            musicMode = 1;
                            soundEnabled = false;
                        } else {
                            soundEnabled = false;
                            musicMode = 1;
                            playMusic(3);
                        }

                        super.saveData[3] = musicMode;
                        saveRecords();
                        if (!soundEnabled) {
                            lText = getString(11) + " " + getString(14);
                        } else {
                            lText = getString(11) + " " + getString(36);
                        }

                        setMenuItem(selectedRow, lText);

                        return;
                    case 42:
                        if (hintsEnabled) {
                            hintsEnabled = false;
                        } else {
                            hintsEnabled = true;
                        }

                        String text = getString(39) + " : " + (hintsEnabled ? getString(36) : getString(14));
                        setMenuItem(selectedRow, text);

                        return;
                    // Resume: back to the game by assigning screen, so the panel is not set up
                    // again and the images loaded for the pause menu stay; the in-game track
                    // restarts and the right label shows string 19.
                    case 43:
                        backPressed = false;
                        screen = 11;
                        playMusic(3);
                        setMenuLabels(-1, 19, -1, false);

                        return;
                    case 44:
                        // The flag makes setScreen(8) below pass through screen 7.
                        transitionPending = true;
                        // Progress is saved only in variant 0 and only when something has changed
                        // from a new game. Save layout: 12 count, 13-16 scores, 17 pile count, 18
                        // name index, 20-34 challenges, 40-54 achievements, 60-74 stats.
                        if (statsPanel.variant == 0 && (statsPanel.count > 1 || statsPanel.pileScores[0] != 0 || statsPanel.pileScores[1] != 0 || statsPanel.pileScores[2] != 0 || statsPanel.pileScores[3] != 0)) {
                            super.saveData[5] = 1;
                            super.saveData[12] = statsPanel.count;
                            super.saveData[13] = statsPanel.pileScores[0];
                            super.saveData[14] = statsPanel.pileScores[1];
                            super.saveData[15] = statsPanel.pileScores[2];
                            super.saveData[16] = statsPanel.pileScores[3];
                            super.saveData[17] = statsPanel.pileCount;
                            super.saveData[18] = statsPanel.nameIndex;

                            for (int i = 0; i < challengesCompleted.length; ++i) {
                                super.saveData[i + 20] = challengesCompleted[i];
                            }

                            for (int i = 0; i < achievementsUnlocked.length; ++i) {
                                super.saveData[i + 40] = achievementsUnlocked[i];
                            }

                            for (int i = 0; i < scoreStats.length; ++i) {
                                super.saveData[i + 60] = scoreStats[i];
                            }

                            saveRecords();
                        }

                        // The panel drops its images too, as setScreen drops the game images.
                        statsPanel.releaseImages();
                        setScreen(8);

                        return;
                    // Same save as action 44, then the exit dialog: its action 22 ends the app,
                    // back returns to this menu.
                    case 45:
                        if (statsPanel.variant == 0 && (statsPanel.count > 1 || statsPanel.pileScores[0] != 0 || statsPanel.pileScores[1] != 0 || statsPanel.pileScores[2] != 0 || statsPanel.pileScores[3] != 0)) {
                            super.saveData[5] = 1;
                            super.saveData[12] = statsPanel.count;
                            super.saveData[13] = statsPanel.pileScores[0];
                            super.saveData[14] = statsPanel.pileScores[1];
                            super.saveData[15] = statsPanel.pileScores[2];
                            super.saveData[16] = statsPanel.pileScores[3];
                            super.saveData[17] = statsPanel.pileCount;
                            super.saveData[18] = statsPanel.nameIndex;

                            for (int i = 0; i < challengesCompleted.length; ++i) {
                                super.saveData[i + 20] = challengesCompleted[i];
                            }

                            for (int i = 0; i < achievementsUnlocked.length; ++i) {
                                super.saveData[i + 40] = achievementsUnlocked[i];
                            }

                            for (int i = 0; i < scoreStats.length; ++i) {
                                super.saveData[i + 60] = scoreStats[i];
                            }

                            saveRecords();
                        }

                        openDialog(getString(204), getString(1), getString(2), 22, 19, false);

                        return;
                    default:
                        return;
                }

            } else if (backPressed) {
                backPressed = false;
                // Back from the pause menu resumes the same way as row 43.
                screen = 11;
                playMusic(3);
                setMenuLabels(-1, 19, -1, false);

            }
        } else if (screen != 16 && screen != 17) {
            // Loading: one step runs each time frameCounter passes the delay, so about every third
            // tick; steps 5 to 11 do nothing but let the progress bar fill, and the turn of step
            // 11 waits 61 ticks. Step 12 opens the sound choice screen.
            if (screen == 1) {
                int delay = 2;
                if (stepCounter == 11) {
                    delay = 60;
                }

                if (frameCounter > delay) {
                    frameCounter = 0;
                    // Step 0: on the first start (saveData[0] == 0) seed the high score tables and
                    // default save values and write them; later starts read back achievements,
                    // challenges, theme and card back.
                    if (stepCounter == 0) {
                        selectedAction = 0;
                        playerName = "A";

                        for (int i = 1; i < 5; ++i) {
                            playerName = playerName + "_";
                        }

                        if (super.saveData[0] == 0) {
                            super.saveData[0] = 1;

                            // Default high score tables on the first start.
                            for (int table = 0; table < 2; ++table) {
                                addHighScore(10000, "ALPHA", table);
                                addHighScore(9000, "BRAVO", table);
                                addHighScore(8000, "ACE  ", table);
                                addHighScore(7000, "DELTA", table);
                                addHighScore(6000, "EAGLE", table);
                                addHighScore(5000, "FLASH", table);
                                addHighScore(4000, "GAMMA", table);
                                addHighScore(3000, "HAWK ", table);
                            }

                            // First-start defaults: no saved game (5 and 17 cleared, 18 set to
                            // -1), theme 1 and card back 1.
                            super.saveData[4] = 1;
                            super.saveData[5] = 0;
                            super.saveData[11] = 0;
                            super.saveData[17] = 0;
                            super.saveData[18] = -1;
                            super.saveData[91] = 1;
                            super.saveData[90] = 1;

                            // The arrays still hold their initial values here, so this writes
                            // zeros plus entry 4's Integer.MAX_VALUE.
                            for (int i = 0; i < challengesCompleted.length; ++i) {
                                super.saveData[i + 20] = challengesCompleted[i];
                            }

                            for (int i = 0; i < achievementsUnlocked.length; ++i) {
                                super.saveData[i + 40] = achievementsUnlocked[i];
                            }

                            for (int i = 0; i < scoreStats.length; ++i) {
                                super.saveData[i + 60] = scoreStats[i];
                            }

                            saveRecords();
                        } else {
                            for (int i = 0; i < achievementsUnlocked.length; ++i) {
                                achievementsUnlocked[i] = super.saveData[i + 40];
                            }

                            for (int i = 0; i < challengesCompleted.length; ++i) {
                                challengesCompleted[i] = super.saveData[i + 20];
                            }

                            themeIndex = super.saveData[91];
                            cardBack = super.saveData[90];
                        }
                    }
                    // Step 1 reads the font and step 2 the string table; getString is usable only
                    // after that.
                    if (stepCounter == 1) {
                        loadFonts();
                    }

                    if (stepCounter == 2) {
                        loadStringTable(true);

                    }

                    // Step 3: menu id slots, values from resource "C" (the second int skipped) and
                    // the bar height derived from the font.
                    if (stepCounter == 3) {
                        menuActionIds = new int[16];
                        ResourceReader reader = openResource("C");
                        backgroundColor = reader.readInt();
                        reader.readInt();
                        textColor = reader.readInt();
                        setMenuLabels(-1, -1, -1, true);
                        bottomBarHeight = lineHeight + 4;
                        menuX = 8;

                    }

                    // Step 4: the player name comes from saveData[80..86] once one was confirmed
                    // (saveData[87] set), otherwise from string 212 padded with spaces to seven
                    // slots; then progress and statistics are loaded.
                    if (stepCounter == 4) {
                        if (super.saveData[87] == 0) {
                            nameText = getString(212);

                            int nameIdx;
                            for (nameIdx = 0; nameIdx < nameText.length(); ++nameIdx) {
                                nameChars[nameIdx] = nameText.charAt(nameIdx);
                            }

                            for (; nameIdx < 7; ++nameIdx) {
                                nameChars[nameIdx] = ' ';
                            }
                        } else {
                            for (int i = 0; i < 7; ++i) {
                                nameChars[i] = (char) super.saveData[i + 80];
                                // Spaces are left out of nameText, interior ones too; e.g. slots
                                // A, space, B give "AB".
                                if (' ' != nameChars[i]) {
                                    nameText = nameText + "" + nameChars[i];
                                }
                            }
                        }

                        for (int i = 0; i < challengesCompleted.length; ++i) {
                            challengesCompleted[i] = super.saveData[i + 20];
                        }

                        for (int i = 0; i < achievementsUnlocked.length; ++i) {
                            achievementsUnlocked[i] = super.saveData[i + 40];
                        }

                        for (int i = 0; i < scoreStats.length; ++i) {
                            scoreStats[i] = super.saveData[i + 60];
                        }
                    }

                    if (stepCounter == 12) {
                        setScreen(6);
                    }

                    ++stepCounter;

                }
            } else if (screen == 4) {
                if (frameCounter > 70 || selectPressed) {
                    setScreen(1);

                }
            } else if (screen == 122) {
                // prev/next move the cursor and up/down change the letter; each key is consumed
                // once per tick.
                if (prevPressed || prevHeld) {
                    prevHeld = false;
                    prevPressed = false;
                    --nameCursor;
                }

                if (nextPressed || nextHeld) {
                    nextHeld = false;
                    nextPressed = false;
                    ++nameCursor;
                }

                if (nameCursor > 6) {
                    nameCursor = 6;
                } else if (nameCursor < 0) {
                    nameCursor = 0;
                }

                nameChar = nameChars[nameCursor];
                // A space is shown as the character just before 'A'.
                if (32 == nameChar) {
                    nameChar = 64;
                }

                if (!upPressed && !upHeld) {
                    if (downPressed || downHeld) {
                        downHeld = false;
                        downPressed = false;
                        ++nameChar;
                    }
                } else {
                    upHeld = false;
                    upPressed = false;
                    --nameChar;
                }

                // Letters cycle through 64..90 with wraparound; e.g. up from 'A' (65) gives 64, an
                // empty slot, and up again gives 90, 'Z'.
                if (nameChar > 90) {
                    nameChar = 64;
                } else if (nameChar < 64) {
                    nameChar = 90;
                }

                if (nameChar != 64) {
                    nameChars[nameCursor] = (char) nameChar;
                } else {
                    nameChars[nameCursor] = ' ';
                }

                // Confirm: saveData[87] marks a chosen name. A name of all blanks becomes string
                // 212 in the save and in nameText; otherwise all seven slots are saved and
                // nameText drops the blanks. Then the option screen opens.
                if (actionPressed || selectPressed || fireRequested) {
                    super.saveData[87] = 1;
                    nameText = "";

                    int firstLetter;
                    // Finds the first non-blank slot; 7 means every slot is blank.
                    for (firstLetter = 0; firstLetter < 7 && ' ' == nameChars[firstLetter]; ++firstLetter) {
                    }

                    if (firstLetter != 7) {
                        for (int i = 0; i < 7; ++i) {
                            super.saveData[i + 80] = nameChars[i];
                            if (' ' != nameChars[i]) {
                                nameText = nameText + "" + nameChars[i];
                            }
                        }
                    } else {
                        nameText = getString(212);

                        int i;
                        for (i = 0; i < nameText.length(); ++i) {
                            super.saveData[i + 80] = nameText.charAt(i);
                        }

                        for (; i < 7; ++i) {
                            super.saveData[i + 80] = 32;
                        }
                    }

                    saveRecords();
                    fireRequested = false;
                    selectPressed = false;
                    actionPressed = false;
                    setScreen(35);
                }

                // Back returns to the main menu without saving the name; the saved-game slots were
                // already cleared on entry.
                if (backPressed) {
                    setScreen(8);
                    selectedRow = 0;

                }
            } else if (screen == 6) {
                // Sound choice: action 1 turns sound on, 2 off; either leads to the title screen.
                updateMenuInput();
                textBox.update();
                if (actionPressed || selectPressed || fireRequested) {
                    fireRequested = false;
                    selectPressed = false;
                    actionPressed = false;
                    switch (menuActionIds[selectedRow]) {
                        case 1:
                            soundEnabled = true;
                            setScreen(5);
                            return;
                        case 2:
                            soundEnabled = false;
                            setScreen(5);
                            break;
                        default:
                            return;
                    }

                }
            } else if (screen == 5) {
                // The title screen ends on fire, select or after 110 ticks.
                if (fireRequested || selectPressed || frameCounter > 110) {
                    setScreen(8);

                }
            } else if (screen == 7) {
                // Transition: after five ticks build the screen that was requested.
                if (frameCounter > 4) {
                    setScreen(returnScreen);

                }
            } else if (screen == 8) {
                updateMenuInput();
                if (actionPressed || selectPressed || fireRequested) {
                    fireRequested = false;
                    selectPressed = false;
                    actionPressed = false;
                    switch (menuActionIds[selectedRow]) {
                        // Plain screen ids open through a transition.
                        case 9:
                        case 11:
                        case 13:
                        case 14:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                            transitionPending = true;
                            setScreen(menuActionIds[selectedRow]);
                            return;
                        // Variant 0 makes screen 11 reload the saved game.
                        case 12:
                            screenVariant = 0;
                            transitionPending = true;
                            setScreen(menuActionIds[selectedRow]);
                            return;
                        // Exit dialog: action 22 ends the app, back returns to this menu as it
                        // was.
                        case 22:
                            openDialog(getString(204), getString(1), getString(2), 22, screen, false);

                            return;
                        // With a saved game present, first ask through a dialog (string 202) whose
                        // action is name entry 122, which clears that save.
                        case 35:
                            if (super.saveData[5] != 0) {
                                openDialog(getString(202), getString(1), getString(2), 122, screen, false);
                                return;
                            }

                            setScreen(122);
                            transitionPending = true;
                            return;
                        case 47:
                            transitionPending = true;
                            // Variant 11 forces players index 1 in setScreen(11).
                            screenVariant = 11;
                            if (nameText == "") {
                                nameText = getString(212);
                            }

                            setScreen(11);
                            break;
                        default:
                            return;
                    }

                }
            } else {
                // Reached as the reset dialog's action: zero the statistics, put entry 4 back to
                // Integer.MAX_VALUE, save, and return to the options by assigning screen, reusing
                // the rows built for 123.
                if (screen == 123) {
                    fireRequested = false;
                    selectPressed = false;
                    prevPressed = false;

                    for (int i = 0; i < scoreStats.length; ++i) {
                        if (i == 4) {
                            scoreStats[i] = Integer.MAX_VALUE;
                        } else {
                            scoreStats[i] = 0;
                        }

                        super.saveData[i + 60] = scoreStats[i];
                    }

                    saveRecords();
                    screen = 9;
                    return;
                }
                // Options. On the card back and theme rows, select and fire only toggle a hint and
                // are consumed, so only the action key cycles those values; on other rows all
                // three keys run the row's action.
                if (screen == 9) {
                    int selRow = selectedRow;
                    updateMenuInput();
                    if (backPressed) {
                        transitionPending = true;
                        // Preselects the options row (action 9) when the main menu is rebuilt.
                        selectedAction = 9;
                        setScreen(8);
                    }

                    // Centre label string 15 appears only while a card back or theme row is
                    // selected.
                    if (selRow != selectedRow) {
                        if (menuActionIds[selectedRow] != 41 && menuActionIds[selectedRow] != 46) {
                            setMenuLabels(3, 5, -1, false);
                        } else {
                            setMenuLabels(3, 5, 15, false);
                        }
                    }

                    if (menuActionIds[selectedRow] != 41 && menuActionIds[selectedRow] != 46) {
                        showHint = false;
                    } else if (selectPressed || fireRequested) {
                        fireRequested = false;
                        selectPressed = false;
                        if (!showHint) {
                            showHint = true;
                        } else {
                            showHint = false;
                        }
                    }

                    if (actionPressed || selectPressed || fireRequested) {
                        fireRequested = false;
                        selectPressed = false;
                        actionPressed = false;
                        showHint = false;
                        String label;
                        switch (menuActionIds[selectedRow]) {
                            case 6:
                                if (!soundEnabled) {
                                    soundEnabled = true;
                                    musicMode = 1;
                                    playMusic(0);
                                } else if (musicMode == 1) {
                                    stopMusic();
                                    musicMode = 1;
                                    soundEnabled = false;
                                } else {
                                    soundEnabled = false;
                                    musicMode = 1;
                                    playMusic(0);
                                }

                                super.saveData[3] = musicMode;
                                saveRecords();
                                if (!soundEnabled) {
                                    label = getString(11) + " " + getString(14);
                                } else {
                                    label = getString(11) + " " + getString(36);
                                }

                                setMenuItem(selectedRow, label);
                                return;
                            case 41:
                                // Cycles card backs 1-4 and skips locked ones: back 2 needs
                                // achievement 0, back 3 achievement 2, back 4 achievement 4. For
                                // example, at back 1 with achievement 0 locked and 2 unlocked the
                                // next back is 3. Back 1 is always available.
                                ++cardBack;
                                if (cardBack == 2 && achievementsUnlocked[0] == 0) {
                                    ++cardBack;
                                }

                                if (cardBack == 3 && achievementsUnlocked[2] == 0) {
                                    ++cardBack;
                                }

                                if (cardBack == 4 && achievementsUnlocked[4] == 0) {
                                    ++cardBack;
                                }

                                if (cardBack > 4) {
                                    cardBack = 1;
                                }

                                super.saveData[90] = cardBack;
                                saveRecords();
                                label = getString(38) + " " + Integer.toString(cardBack);
                                setMenuItem(selectedRow, label);

                                return;
                            case 42:
                                if (hintsEnabled) {
                                    hintsEnabled = false;
                                } else {
                                    hintsEnabled = true;
                                }

                                String text = getString(39) + " : " + (hintsEnabled ? getString(36) : getString(14));
                                setMenuItem(selectedRow, text);

                                return;
                            case 46:
                                // Cycles themes 1-3: theme 2 needs challenge 2 and theme 3
                                // challenge 6.
                                ++themeIndex;
                                if (themeIndex == 2 && challengesCompleted[2] == 0) {
                                    ++themeIndex;
                                }

                                if (themeIndex == 3 && challengesCompleted[6] == 0) {
                                    ++themeIndex;
                                }

                                // E.g. from theme 1 with challenge 2 completed and 6 not, the next
                                // theme is 2; the press after that skips 3, reaches 4 and wraps to
                                // 1.
                                if (themeIndex > 3) {
                                    themeIndex = 1;
                                }

                                super.saveData[91] = themeIndex;
                                saveRecords();
                                label = getString(164) + " " + Integer.toString(themeIndex);
                                setMenuItem(selectedRow, label);

                                return;
                            // Asks first; the dialog's action is screen 123, which resets the
                            // statistics.
                            case 123:
                                openDialog(getString(211), getString(1), getString(2), 123, screen, false);
                                break;
                            default:
                                return;
                        }

                    }
                } else if (screen == 13) {
                    // Text screens scroll their box each tick; back returns to the parent menu
                    // with selectedAction set to this screen's id, so findActionIndex preselects
                    // the row that opened it.
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 14) {
                    // The action is read before updateMenuInput moves the selection, so it applies
                    // to the row selected on the previous tick.
                    if (actionPressed || selectPressed || fireRequested) {
                        fireRequested = false;
                        selectPressed = false;
                        actionPressed = false;
                        switch (menuActionIds[selectedRow]) {
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                                transitionPending = true;
                                setScreen(menuActionIds[selectedRow]);
                                break;
                            default:
                                break;
                        }
                    }

                    updateMenuInput();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 36) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(14);

                    }
                } else if (screen == 37) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(14);

                    }
                } else if (screen == 38) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(14);

                    }
                } else if (screen == 39) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(14);

                    }
                } else if (screen == 34) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 15) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 40) {
                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(32);

                    }
                } else if (screen == 35) {
                    int selRow = selectedRow;
                    // Option rows come in label/value pairs, so the cursor moves by two.
                    if (upPressed || upHeld) {
                        scrollTicks = 0;
                        scrollOffset = 0;
                        scrollSpeed = defaultScrollSpeed;
                        // Past the pair rows (rows 6 and up in a preset mode) the cursor steps by
                        // one; e.g. with visibleItemCount 3, up from 8 goes to 7 and up from 5
                        // goes to 3.
                        if (selectedRow > visibleItemCount + 2) {
                            --selectedRow;
                        } else {
                            selectedRow -= 2;
                        }

                        if (selectedRow < 1) {
                            selectedRow = 1;
                        }

                        // Scrolls so the label row above the selected value stays visible.
                        if (selectedRow - firstVisibleRow <= 0) {
                            firstVisibleRow = selectedRow - 1;
                            if (firstVisibleRow < 0) {
                                firstVisibleRow = 0;
                            }
                        }

                        upHeld = false;
                        upPressed = false;
                        if (selectedRow < 5) {
                            showHint = false;
                        }
                    }

                    if (downPressed || downHeld) {
                        scrollTicks = 0;
                        scrollOffset = 0;
                        scrollSpeed = defaultScrollSpeed;
                        // Down steps by two up to row 5 and by one past it; e.g. 3 goes to 5 and 5
                        // to 6 in a preset mode, while custom mode (30) always steps two, up to
                        // row 11.
                        if (selectedRow > visibleItemCount + 1) {
                            ++selectedRow;
                        } else {
                            selectedRow += 2;
                        }

                        if (selectedRow >= menuItems.length) {
                            selectedRow = menuItems.length - 1;
                        }

                        if (selectedRow - firstVisibleRow >= visibleRows) {
                            firstVisibleRow = selectedRow - visibleRows + 1;
                        }

                        downHeld = false;
                        downPressed = false;
                        if (selectedRow < 5) {
                            showHint = false;
                        }
                    }

                    if (fireRequested || selectPressed) {
                        selectPressed = false;
                        fireRequested = false;
                        // Row 1 cycles the number of players.
                        if (selectedRow == 1) {
                            // Wraps after the last entry, so 4 players goes back to 2.
                            if (playersIndex < playersLabels.length - 1) {
                                ++playersIndex;
                            } else if (playersIndex == playersLabels.length - 1) {
                                playersIndex = 0;
                            }

                            setMenuItem(selectedRow, playersLabels[playersIndex]);
                        } else if (selectedRow == 3) {
                            // Row 3 cycles the game mode. Mode 3 (custom) is offered only when
                            // achievement 0 is unlocked; otherwise the cycle is 0..2.
                            if (modeIndex < modeLabels.length - (achievementsUnlocked[0] == 1 ? 1 : 2)) {
                                ++modeIndex;
                            } else if (modeIndex == modeLabels.length - (achievementsUnlocked[0] == 1 ? 1 : 2)) {
                                modeIndex = 0;
                            }

                            setMenuItem(selectedRow, modeLabels[modeIndex]);
                            // Each preset fixes the four rule indexes and rebuilds the rows;
                            // custom keeps the current indexes and rebuilds with editable pairs.
                            // buildOptionMenu selects row 1, so mode row 3 is selected again
                            // afterwards.
                            if (modeIndex == 0) {
                                eightsIndex = 1;
                                acesIndex = 0;
                                twosIndex = 0;
                                queensIndex = 0;
                                buildOptionMenu(false);
                                selectedRow = 3;
                            } else if (modeIndex == 1) {
                                eightsIndex = 0;
                                acesIndex = 0;
                                twosIndex = 1;
                                queensIndex = 1;
                                buildOptionMenu(false);
                                selectedRow = 3;
                            } else if (modeIndex == 2) {
                                eightsIndex = 0;
                                acesIndex = 1;
                                twosIndex = 1;
                                queensIndex = 1;
                                buildOptionMenu(false);
                                selectedRow = 3;
                            } else if (modeIndex == 3) {
                                buildOptionMenu(true);
                                selectedRow = 3;
                            }
                        } else if (selectedRow >= 5 && modeIndex < 3) {
                            if (!showHint) {
                                showHint = true;
                            } else {
                                showHint = false;
                            }
                        } else if (selectedRow == 5 && modeIndex == 3) {
                            if (eightsIndex < eightsLabels.length - 1) {
                                ++eightsIndex;
                            } else if (eightsIndex == eightsLabels.length - 1) {
                                eightsIndex = 0;
                            }

                            setMenuItem(selectedRow, eightsLabels[eightsIndex]);
                        } else if (selectedRow == 7 && modeIndex == 3) {
                            if (acesIndex < acesLabels.length - 1) {
                                ++acesIndex;
                            } else if (acesIndex == acesLabels.length - 1) {
                                acesIndex = 0;
                            }

                            setMenuItem(selectedRow, acesLabels[acesIndex]);
                        } else if (selectedRow == 9 && modeIndex == 3) {
                            if (twosIndex < twosLabels.length - 1) {
                                ++twosIndex;
                            } else if (twosIndex == twosLabels.length - 1) {
                                twosIndex = 0;
                            }

                            setMenuItem(selectedRow, twosLabels[twosIndex]);
                        } else if (selectedRow == 11 && modeIndex == 3) {
                            if (queensIndex < queensLabels.length - 1) {
                                ++queensIndex;
                            } else if (queensIndex == queensLabels.length - 1) {
                                queensIndex = 0;
                            }

                            setMenuItem(selectedRow, queensLabels[queensIndex]);
                        }
                    }

                    // Centre label string 15 shows only on the summary rows of a preset mode.
                    if (selRow != selectedRow) {
                        if (selectedRow >= 5 && modeIndex < 3) {
                            setMenuLabels(3, 5, 15, false);
                        } else {
                            setMenuLabels(3, 5, -1, false);
                        }
                    }

                    // Up and down were consumed above, so this call mainly advances the scrolling
                    // of a long selected row.
                    updateMenuInput();
                    // The action key starts a normal game (variant 0) with these options.
                    if (actionPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        screenVariant = 0;
                        setScreen(11);
                    }

                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 32) {
                    if (actionPressed || selectPressed || fireRequested) {
                        fireRequested = false;
                        selectPressed = false;
                        actionPressed = false;
                        switch (menuActionIds[selectedRow]) {
                            case 11:
                                transitionPending = true;
                                screenVariant = 10;
                                if (nameText == "") {
                                    nameText = getString(212);
                                }

                                setScreen(11);
                                break;
                            case 40:
                                transitionPending = true;
                                setScreen(menuActionIds[selectedRow]);
                                break;
                            case 47:
                                transitionPending = true;
                                screenVariant = 11;
                                if (nameText == "") {
                                    nameText = getString(212);
                                }

                                setScreen(11);
                                break;
                            default:
                                break;
                        }
                    }

                    updateMenuInput();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 31) {
                    // Challenge list: moving the selection loads that challenge's description, id
                    // 59 + 2 × row plus 2 after row 3; e.g. row 0 gives 59, row 3 gives 65, row 4
                    // gives 69, each one past the row's title id.
                    int selRow = selectedRow;
                    updateMenuInput();
                    if (selectedRow != selRow) {
                        textBox.setText(getString(59 + (selectedRow << 1) + (selectedRow > 3 ? 2 : 0)));
                    }

                    textBox.update();
                    if (actionPressed || selectPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        // Variant 21 + row, skipping 25, so row 4 gives 26, the same row-to-slot
                        // shift renderScreen uses for challengesCompleted.
                        screenVariant = 21 + selectedRow + (selectedRow > 3 ? 1 : 0);
                        // Fixed rules for challenges: players index 2 (4 players), eights and aces
                        // at 0, twos and queens at 1.
                        playersIndex = 2;
                        eightsIndex = 0;
                        acesIndex = 0;
                        twosIndex = 1;
                        queensIndex = 1;
                        if (nameText == "") {
                            nameText = getString(212);
                        }

                        setScreen(11);
                    }

                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 33) {
                    int selRow = selectedRow;
                    updateMenuInput();
                    if (selectedRow != selRow) {
                        // Description ids skip ahead after rows 3 and 5 and jump by 9 once past
                        // 99; rows 0 to 6 give 89, 91, 93, 95, 99, 110, 114, each one past its
                        // title id.
                        int textId = 89 + (selectedRow << 1) + (selectedRow > 3 ? 2 : 0) + (selectedRow > 5 ? 2 : 0);
                        if (textId > 99) {
                            textId += 9;
                        }

                        textBox.setText(getString(textId));
                    }

                    textBox.update();
                    if (backPressed) {
                        transitionPending = true;
                        selectedAction = screen;
                        setScreen(8);

                    }
                } else if (screen == 30) {
                    // Dialog: back returns to returnTarget and the action key opens returnAction
                    // through a transition; -1 disables either key.
                    if (backPressed && returnTarget != -1) {
                        if (returnImmediately) {
                            transitionPending = true;
                            setScreen(returnTarget);

                            return;
                        }

                        // In-place return: the target screen's rows and selection are still set
                        // up, so only its labels are put back.
                        backPressed = false;
                        setMenuLabels(leftLabelId, rightLabelId, centerLabelId, keepLabels);
                        screen = returnTarget;

                    } else if (actionPressed && returnAction != -1) {
                        transitionPending = true;
                        setScreen(returnAction);

                    }
                }

            }
        }
    }

    /**
     * Paints the themed backdrop: a full fill chosen by themeIndex, the 3 by 3 background sheet
     * tiled along the left, top and right edges and just above the bottom bar, then the label
     * image (z true) or both logo images on screens taller than 170, then the bottom bar, and
     * finally s centred at titleY unless s is the empty literal.
     */
    public final void drawScreenFrame(Graphics graphics, String s, boolean z) {
        graphics.setClip(0, 0, width, height);
        graphics.setColor(backgroundColor);
        graphics.setColor(1405198);
        graphics.fillRect(0, 0, width, height);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(1405198);
        if (themeIndex == 1) {
            graphics.setColor(1405198);
        }

        if (themeIndex == 2) {
            graphics.setColor(10827521);
        }

        if (themeIndex == 3) {
            graphics.setColor(9055307);
        }

        graphics.fillRect(0, 0, width, height);
        // The sheet is cut into thirds each way; the first tile along each edge shows a corner
        // piece and later tiles the middle piece.
        if (backgroundImage != null) {
            int tileW = backgroundImage.getWidth() / 3;
            int tileH = backgroundImage.getHeight() / 3;
            graphics.setClip(0, 0, width, height);
            graphics.setColor(1405198);
            if (themeIndex == 1) {
                graphics.setColor(1405198);
            }

            if (themeIndex == 2) {
                graphics.setColor(10827521);
            }

            if (themeIndex == 3) {
                graphics.setColor(9055307);
            }

            graphics.fillRect(0, 0, width, height);

            int pos;
            for (pos = 0; pos < height; pos += tileH) {
                graphics.setClip(0, pos, tileW, tileH);
                // Once pos reaches the second tile, pos - tileH puts the sheet's middle row under
                // the clip; e.g. tileH 10: y 0 shows rows 0..9, y 10 and y 20 show rows 10..19.
                graphics.drawImage(backgroundImage, 0, pos - (pos >= tileH ? tileH : 0), 20);
            }

            for (pos = 0; pos < width; pos += tileW) {
                graphics.setClip(pos, 0, tileW, tileH);
                graphics.drawImage(backgroundImage, pos - (pos >= tileW ? tileW : 0), 0, 20);
            }

            for (pos = 0; pos < height; pos += tileH) {
                graphics.setClip(width - tileW, pos, tileW, tileH);
                graphics.drawImage(backgroundImage, width - backgroundImage.getWidth(), pos - (pos >= tileH ? tileH : 0), 20);
            }

            for (pos = 0; pos < width; pos += tileW) {
                // The bottom edge sits right above the bottom bar, not at the screen bottom.
                graphics.setClip(pos, height - bottomBarHeight - tileH, tileW, tileH);
                graphics.drawImage(backgroundImage, pos - (pos >= tileW ? tileW : 0), height - bottomBarHeight - backgroundImage.getHeight(), 20);
            }

            // Bottom-right corner above the bar, drawn last over the edge tiles meeting there.
            graphics.setClip(width - backgroundImage.getWidth() / 3, height - bottomBarHeight - tileH, tileW, tileH);
            graphics.drawImage(backgroundImage, width - backgroundImage.getWidth(), height - bottomBarHeight - backgroundImage.getHeight(), 20);
        }

        if (z) {
            if (labelImage != null && backgroundImage != null) {
                graphics.setClip(0, 0, width, height);
                // Label image centred horizontally, its top half a background sheet down.
                graphics.drawImage(labelImage, width - labelImage.getWidth() >> 1, backgroundImage.getHeight() >> 1, 20);

            }
        } else {
            // Logo positions use a gap of two thirds of the first logo's height, the same rule
            // setScreen(1) uses for titleY.
            if (menuImage1 != null && menuImage2 != null && height > 170) {
                int gap = (menuImage1.getHeight() << 1) / 3;
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuImage1, width - menuImage1.getWidth() >> 1, gap, 20);
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuImage2, width - menuImage2.getWidth() >> 1, menuImage1.getHeight() + gap + (gap >> 1), 20);

            }
        }

        if (bottomBarImage != null) {
            graphics.setClip(0, 0, width, height);
            graphics.drawImage(bottomBarImage, 0, height - bottomBarHeight, 20);
        } else {
            graphics.setClip(0, 0, width, height);
            // Without a bar image the bar is a plain fill.
            graphics.setColor(6235400);
            graphics.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
        }

        if (s == "") {
            return;
        }

        drawText(graphics, s, width - measureText(s, 0) >> 1, titleY, 0, 16, 0, 0);

    }

    /**
     * Draws the current screen, then the bottom labels when hasLabels is set. Most menu and text
     * screens stack drawScreenFrame, drawTiledBorder and their menu or text box in that order,
     * each painting over the one before.
     */
    public final void renderScreen(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        int i;
        if (screen == 11) {
            statsPanel.paint(graphics);
        } else if (screen == 19) {
            // Pause menu: the game under a framed panel sized from the button image, with the menu
            // rows on top.
            statsPanel.paint(graphics);
            if (buttonImage != null) {
                // E.g. a 120 by 20 button gives a frame 132 wide and 120 tall.
                drawFrameBorder(graphics, frameOverlayImage, buttonImage.getWidth() + buttonImage.getWidth() / 10, buttonImage.getHeight() * 6);
            } else {
                drawFrameBorder(graphics, frameOverlayImage, width - width / 10, bottomBarHeight << 3);
            }

            drawMenuItems(graphics);
        } else if (screen == 1) {
            int top;
            if (height > 170) {
                top = 12;
            } else {
                top = 10;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(65280);
            // Progress i is stepCounter + 1 capped at 12; the upper half of the first logo always
            // shows and the lower half up to a width growing with i. E.g. width 176, i 6: 17 + 141
            // × 6 / 12 = 87 pixels.
            if ((i = stepCounter + 1) > 12) {
                i = 12;
            }

            int halfHeight = (menuImage1.getHeight() >> 1) + 2;
            graphics.setClip(0, top, width, halfHeight);
            graphics.drawImage(menuImage1, width - menuImage1.getWidth() >> 1, top, 20);
            // The lower half of the logo fills up as loading progresses.
            graphics.setClip(0, top + halfHeight, width / 10 + (width - width / 5) * i / 12, halfHeight);
            graphics.drawImage(menuImage1, width - menuImage1.getWidth() >> 1, top, 20);
            graphics.setClip(0, 0, width, height);
            graphics.drawImage(menuImage2, width - menuImage2.getWidth() >> 1, menuImage1.getHeight() + top + (top >> 1), 20);
            // This text needs the string table, which loading step 2 reads.
            if (stepCounter > 2) {
                drawText(graphics, getString(174), width - measureText(getString(174), 0) >> 1, height - (lineHeight + 2), 0, 20, 0, 0);
            }

        } else if (screen == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            if (titleImage != null) {
                graphics.drawImage(titleImage, width - titleImage.getWidth() >> 1, height - titleImage.getHeight() >> 1, 20);
            }

        } else if (screen == 122) {
            graphics.setColor(0);
            int textY = height >> 1;
            graphics.fillRect(0, 0, width, height);
            drawScreenFrame(graphics, "", false);
            drawTiledBorder(graphics, frameImage, width, height);
            drawText(graphics, getString(192), width - measureText(getString(192), 0) >> 1, textY, 0, 8, 0, 0);
            int rowY = textY + (lineHeight << 1);

            // Seven slots, each as wide as "W", centred as a row; blank slots show "-" and each
            // letter is centred in its slot.
            for (i = 0; i < 7; ++i) {
                String text = "";
                if (' ' == nameChars[i]) {
                    text = text + "-";
                } else {
                    text = text + nameChars[i];
                }

                drawText(graphics, text, (width - 7 * measureText("W", 0)) / 2 + (measureText("W", 0) >> 1) - (measureText(text, 0) >> 1) + i * measureText("W", 0), rowY, 0, 8, 0, 0);
            }

            // The "{" glyph marks the cursor slot one line below the letters.
            drawText(graphics, "{", (width - 7 * measureText("W", 0)) / 2 + (measureText("W", 0) >> 1) - (measureText("}", 0) >> 1) + nameCursor * measureText("W", 0), rowY + lineHeight + 2, 0, 8, 0, 0);

        } else if (screen == 6) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            if (height > 170) {
                i = 12;
            } else {
                i = 10;
            }

            graphics.setClip(0, 0, width, height);
            graphics.drawImage(menuImage1, width - menuImage1.getWidth() >> 1, i, 20);
            graphics.drawImage(menuImage2, width - menuImage2.getWidth() >> 1, menuImage1.getHeight() + i + (i >> 1), 20);
            drawMenuItems(graphics);
            textBox.render(graphics);
        } else if (screen == 5) {
            if (titleImage != null) {
                graphics.drawImage(titleImage, width - titleImage.getWidth() >> 1, height - titleImage.getHeight() >> 1, 20);
            }

            if (height > 170) {
                i = 12;
            } else {
                i = 10;
            }

            graphics.setClip(0, 0, width, height);
            if (menuImage1 != null) {
                graphics.drawImage(menuImage1, width - menuImage1.getWidth() >> 1, i, 20);
            }

            if (menuImage2 != null) {
                graphics.drawImage(menuImage2, width - menuImage2.getWidth() >> 1, menuImage1.getHeight() + i + (i >> 1), 20);
            }

            // Blinks: shown while frameCounter / 15 is even, i.e. 15 ticks on, 15 off.
            if (frameCounter / 15 % 2 == 0) {
                drawText(graphics, getString(197), width - measureText(getString(197), 0) >> 1, height - 16, 0, 20, 0, 0);
            }

        } else if (screen == 8) {
            drawScreenFrame(graphics, "", false);
            drawTiledBorder(graphics, frameImage, width, height);
            drawMenuItems(graphics);
        } else if (screen == 13) {
            drawScreenFrame(graphics, getString(16), false);
            drawTiledBorder(graphics, frameImage, width, height);
            textBox.render(graphics);
        } else if (screen == 14) {
            drawScreenFrame(graphics, getString(15), false);
            drawTiledBorder(graphics, frameImage, width, height);
            drawMenuItems(graphics);
        } else if (screen != 36 && screen != 37 && screen != 38 && screen != 39) {
            if (screen == 34) {
                drawScreenFrame(graphics, getString(48), false);
                drawTiledBorder(graphics, frameImage, width, height);
                textBox.render(graphics);
            } else if (screen == 33) {
                drawScreenFrame(graphics, "", false);
                drawTiledBorder(graphics, frameImage, width, height);
                // Same row-to-slot mapping as the descriptions, so the score image shows only for
                // an unlocked achievement.
                if (scoreImage != null && achievementsUnlocked[selectedRow + (selectedRow > 3 ? 1 : 0) + (selectedRow > 5 ? 1 : 0)] == 1) {
                    graphics.setClip(0, 0, width, height);
                    graphics.drawImage(scoreImage, width - scoreImage.getWidth() >> 1, titleY + bottomBarHeight + 3, 20);
                }

                textBox.render(graphics);
                drawMenuItems(graphics);
            } else if (screen == 15) {
                drawScreenFrame(graphics, getString(20), false);
                drawTiledBorder(graphics, frameImage, width, height);
                textBox.render(graphics);
            } else if (screen == 40) {
                drawScreenFrame(graphics, getString(34), false);
                drawTiledBorder(graphics, frameImage, width, height);
                textBox.render(graphics);
            } else if (screen == 35) {
                drawScreenFrame(graphics, "", false);
                drawTiledBorder(graphics, frameImage, width, height);
                drawMenuItems(graphics);
                // The hint for summary row r is string 193 + r - 5, e.g. row 5 gives 193.
                if (showHint) {
                    String text = "" + getString(193 + selectedRow - 5);
                    if (frameOverlayImage != null) {
                        drawMessageBox(graphics, frameOverlayImage, text, width - width / 10);
                    }
                }
            } else if (screen == 32) {
                drawScreenFrame(graphics, getString(31), false);
                drawTiledBorder(graphics, frameImage, width, height);
                drawMenuItems(graphics);
            } else if (screen == 31) {
                drawScreenFrame(graphics, "", false);
                drawTiledBorder(graphics, frameImage, width, height);
                // Row 4 maps to slot 5, as in the challenge variant number.
                if (scoreImage != null && challengesCompleted[selectedRow + (selectedRow > 3 ? 1 : 0)] == 1) {
                    graphics.setClip(0, 0, width, height);
                    graphics.drawImage(scoreImage, width - scoreImage.getWidth() >> 1, titleY + bottomBarHeight, 20);
                }

                textBox.render(graphics);
                drawMenuItems(graphics);
            } else if (screen == 30) {
                drawScreenFrame(graphics, "", false);
                drawTiledBorder(graphics, frameImage, width, height);
                textBox.render(graphics);
            } else if (screen != 9 && screen != 123) {
                // Transition screen 7 draws nothing but the bottom labels, with the clip limited
                // to the bar.
                if (screen == 7) {
                    graphics.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
                }
            } else {
                drawScreenFrame(graphics, getString(10), false);
                drawTiledBorder(graphics, frameImage, width, height);
                drawMenuItems(graphics);
                if (showHint) {
                    String text = " " + getString(215);
                    if (frameOverlayImage != null) {
                        drawMessageBox(graphics, frameOverlayImage, text, width - width / 10);
                    }
                }
            }
        } else {
            // Help text screens 36 to 39 share the help menu's title.
            drawScreenFrame(graphics, getString(15), false);
            drawTiledBorder(graphics, frameImage, width, height);
            textBox.render(graphics);
        }

        // With showBottomBar the bar and the tiled border are painted again before the labels go
        // on top.
        if (hasLabels) {
            if (showBottomBar) {
                graphics.setClip(0, 0, width, height);
                graphics.setColor(6235400);
                graphics.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
                graphics.setColor(textColor);
                graphics.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
                if (bottomBarImage != null) {
                    graphics.drawImage(bottomBarImage, 0, height - bottomBarHeight, 20);
                }

                drawTiledBorder(graphics, frameImage, width, height);
            }

            // Labels are centred vertically in the bar; e.g. bar 14 and line height 10 put the
            // text 2 pixels below the bar's top.
            i = height - bottomBarHeight + (bottomBarHeight - lineHeight >> 1);
            if (leftLabel != "") {
                drawText(graphics, leftLabel, 4, i, 0, 20, 0, 0);
            }

            if (rightLabel != "") {
                // Align 2 with spacing width - text width right-aligns the label, ending 4 pixels
                // from the right edge because x is -4.
                drawText(graphics, rightLabel, -4, i, 0, 20, 2, width - measureText(rightLabel, 0));
            }

            if (centerLabel != "") {
                drawText(graphics, centerLabel, width - measureText(centerLabel, 0) >> 1, i, 0, 20, 0, 0);

            }
        }
    }

    /**
     * Builds the option rows. Four come first: players label/value and mode label/value. Custom
     * then adds four label/value pairs, which gives 12 rows. Otherwise a separator and four
     * summary lines give 9 rows. visibleItemCount marks where label/value pairs end for the row
     * styling and cursor rules.
     */
    private void buildOptionMenu(boolean custom) {
        int count = 0;
        ++count;
        ++count;
        ++count;
        ++count;
        if (custom) {
            ++count;
            ++count;
            ++count;
        }

        ++count;
        ++count;
        ++count;
        ++count;
        ++count;
        String[] menuList = new String[count];
        int index = 0;
        menuList[index] = getString(57);
        ++index;
        menuList[index] = playersLabels[playersIndex];
        ++index;
        menuList[index] = getString(23);
        ++index;
        menuList[index] = modeLabels[modeIndex];
        ++index;
        if (custom) {
            // 30 is past the last row 11, so each rule row here gets pair styling.
            visibleItemCount = 30;
            menuList[index] = getString(50);
            ++index;
            menuList[index] = eightsLabels[eightsIndex];
            ++index;
            menuList[index] = getString(52);
            ++index;
            menuList[index] = acesLabels[acesIndex];
            ++index;
            menuList[index] = getString(53);
            ++index;
            menuList[index] = twosLabels[twosIndex];
            ++index;
            menuList[index] = getString(54);
            ++index;
            menuList[index] = queensLabels[queensIndex];
            ++index;
        } else {
            visibleItemCount = 3;
            // Separator row 4, then read-only summaries of the four rules as rows 5 to 8.
            menuList[index] = " ----------- ";
            ++index;
            menuList[index] = getString(50) + " - " + eightsLabels[eightsIndex];
            ++index;
            menuList[index] = getString(52) + " - " + acesLabels[acesIndex];
            ++index;
            menuList[index] = getString(53) + " - " + twosLabels[twosIndex];
            ++index;
            menuList[index] = getString(54) + " - " + queensLabels[queensIndex];
            ++index;
        }

        findActionIndex(selectedAction);
        alternateRows = true;
        // Wide list starting a fourteenth of the width in, from titleY down to the bottom bar.
        setupMenu(width / 14, titleY, width - width / 7, height - titleY - bottomBarHeight, menuList, 2, 0, 0, 4, 1, selectedAction, buttonImage, buttonImage, false, 1);
        firstVisibleRow = 0;
        selectedRow = 3;
        selectedRow = 1;
    }

    /**
     * Shows s in a framed box centred on screen: wrapped to maxWidth less half the frame image
     * width, the frame sized to the widest line plus that half width and to four lines more than
     * the text, with lines spaced lineHeight plus an eighth.
     */
    public final void drawMessageBox(Graphics graphics, Image image, String s, int maxWidth) {
        String[] lines = wrapText(s, maxWidth - (image.getWidth() >> 1), 0);
        // Top line placed so the block is centred, nudged up by a quarter line and a quarter of
        // the frame image's height.
        int y = (height - lineHeight * lines.length >> 1) - (lineHeight >> 2) - (image.getHeight() >> 2);
        int widest = 0;

        int i;
        for (i = 0; i < lines.length; ++i) {
            if (measureText(lines[i], 0) > widest) {
                widest = measureText(lines[i], 0);
            }
        }

        drawFrameBorder(graphics, image, widest + (image.getWidth() >> 1), (lineHeight << 2) + lineHeight * lines.length);

        for (i = 0; i < lines.length; ++i) {
            drawText(graphics, lines[i], width - measureText(lines[i], 0) >> 1, y, 0, 8, 1, 0);
            y = y + lineHeight + (lineHeight >> 3);
        }

    }

    /**
     * Draws a black-filled frame of width2 by height2 centred on screen from a sheet cut in
     * quarters: each row of pieces gets a left and a right piece, and the first and last rows also
     * pieces across. The first row shows the sheet's top quarter, the last its bottom quarter, the
     * rows between its second quarter. E.g. sheet 32 tall, top 100, innerHeight 40: y 100 draws
     * the sheet at 100, y 108 to 124 at y - 8, y 132 at 108, showing sheet rows 24..31.
     */
    public final void drawFrameBorder(Graphics graphics, Image image, int width2, int height2) {
        int left = width - width2 - (image.getWidth() >> 3) >> 1;
        int top = (height - height2 >> 1) - (image.getHeight() >> 2);
        int innerHeight = height2 - (image.getHeight() >> 2);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0);
        // Interior fill inset a quarter piece from the top-left; the pieces drawn after it cover
        // its edges.
        graphics.fillRect(left + (image.getWidth() >> 2), top + (image.getHeight() >> 2), width2 - (image.getWidth() >> 1) + 2, innerHeight - (image.getWidth() >> 2));

        for (int y = top; y < innerHeight + top; y += image.getHeight() >> 2) {
            graphics.setClip(left, y, (image.getWidth() >> 2) + 1, (image.getHeight() >> 2) + 1);
            graphics.drawImage(image, left, y + (image.getHeight() >> 2) >= innerHeight + top ? y - (image.getHeight() >> 2) * 3 : (y == top ? y : y - (image.getHeight() >> 2)), 20);
            if (y == top || y + (image.getHeight() >> 2) >= innerHeight + top) {
                for (int offset = 0; offset < width2 - (image.getWidth() >> 1); offset += image.getWidth() >> 2) {
                    graphics.setClip(left + (image.getWidth() >> 2) + offset, y, (image.getWidth() >> 2) + 2, (image.getHeight() >> 2) + 2);
                    graphics.drawImage(image, left + offset, y + (image.getHeight() >> 2) >= innerHeight + top ? y - (image.getHeight() >> 2) * 3 : (y == top ? y : y - (image.getHeight() >> 2)), 20);
                }
            }

            graphics.setClip(left + width2 - (image.getWidth() >> 2), y, (image.getWidth() >> 1) + 2, (image.getHeight() >> 2) + 2);
            graphics.drawImage(image, left + width2 - image.getWidth() + (image.getWidth() >> 3), y + (image.getHeight() >> 2) >= innerHeight + top ? y - (image.getHeight() >> 2) * 3 : (y == top ? y : y - (image.getHeight() >> 2)), 20);
        }

    }

    /**
     * Lays out a menu from items and stores the state updateMenuInput and drawMenuItems share. Row
     * height is the button or selector image height plus itemGap, else lineHeight plus itemGap;
     * visibleRows is how many rows fit after a line of padding above and below, capped at the item
     * count, and all rows show when only one would be missing. E.g. area 140, lineHeight 10,
     * 20-pixel button: (140 - 20) / 22 = 5, so 6 items all show.
     */
    private void setupMenu(int x, int y, int w, int h, String[] items, int itemSpacing, int paddingHint, int textFlagHint, int flags, int alignHint, int selected, Image buttonImg, Image selectorImg, boolean centered, int style) {
        menuLeft = x;
        menuTop = y;
        menuWidth = w;
        menuHeight = h;
        itemPadding = 0;
        itemTextFlags = 0;
        itemFlags = flags;
        itemGap = 2;
        menuItems = items;
        textAlignment = 1;
        rowTextX = null;
        rowTextWidths = null;
        menuStyle = style;
        // Style 0 narrows the area to leave room for the "<" and ">" arrows on either side.
        if (menuStyle == 0) {
            menuLeft += measureText("< ", itemPadding);
            menuWidth = menuWidth - measureText("< ", itemPadding) - measureText(" >", itemPadding);
        }

        buttonImage = buttonImg;
        selectorImage = selectorImg;
        selectorCentered = centered;
        rowPadding = lineHeight;
        rowHeight = rowPadding + itemGap;
        if (buttonImage != null) {
            selectorX = menuLeft + (menuWidth - buttonImage.getWidth() >> 1);
            selectorOffsetY = buttonImage.getHeight() - lineHeight >> 1;
            rowHeight = buttonImage.getHeight() + itemGap;
            // A stretched selector is drawn in thirds across the menu, starting at its left edge.
            if (selectorCentered) {
                selectorStepX = menuWidth / 3;
                selectorX = menuLeft;
            }
        } else if (selectorImage != null) {
            selectorX = menuLeft + (menuWidth - selectorImage.getWidth() >> 1);
            selectorOffsetY = selectorImage.getHeight() - lineHeight >> 1;
            rowHeight = selectorImage.getHeight() + itemGap;
            if (selectorCentered) {
                selectorStepX = menuWidth / 3;
                selectorX = menuLeft;
            }
        }

        scrollPhase = 0;
        scrollSpeed = defaultScrollSpeed;
        scrollOffset = 0;
        scrollTicks = 0;
        selectedRow = selected;
        visibleRows = 0;
        firstVisibleRow = 0;
        rowTextX = new int[menuItems.length];
        rowTextWidths = new int[menuItems.length];
        visibleRows = menuHeight - (rowPadding << 1);
        visibleRows /= rowHeight;
        visibleRows = visibleRows >= menuItems.length ? menuItems.length : visibleRows;
        if (visibleRows + 1 == menuItems.length) {
            visibleRows = menuItems.length;
        }

        // Centres the block of visible rows vertically; style 0 centres a single row instead.
        firstRowY = menuTop + (menuHeight - visibleRows * rowHeight + itemGap >> 1);
        if (menuStyle == 0) {
            firstRowY = menuTop + (menuHeight - rowHeight >> 1);
        }

        // Rows wider than the menu are positioned by their "..." version, while rowTextWidths
        // keeps the full width for scrolling. Text is centred, e.g. left 8, width 160, text 40
        // gives x 68.
        for (int i = 0; i < menuItems.length; ++i) {
            String label = menuItems[i];
            int ellipsisWidth = measureText("...", itemPadding);
            rowTextWidths[i] = measureText(label, itemPadding);
            if (rowTextWidths[i] >= menuWidth) {
                label = clipText(label, 0, itemPadding, itemTextFlags, menuWidth - ellipsisWidth) + "...";
            }

            if (textAlignment == 1) {
                rowTextX[i] = menuLeft + (menuWidth - measureText(label, itemPadding) >> 1);
            } else if (textAlignment == 2) {
                rowTextX[i] = menuLeft + menuWidth - measureText(label, itemPadding);
            } else {
                rowTextX[i] = menuLeft;
            }
        }

        // A preselected row past the end falls back to 0; one beyond the first window scrolls it
        // to the top, clamped so the window ends at the last row.
        if (selectedRow >= menuItems.length) {
            selectedRow = 0;
        }

        if (selectedRow >= visibleRows) {
            firstVisibleRow = selectedRow;
            if (firstVisibleRow + visibleRows >= menuItems.length) {
                firstVisibleRow = menuItems.length - visibleRows;

            }
        }
    }

    /**
     * Replaces one row's text after layout, recomputing its cached width and x with the same
     * clipping and centring as setupMenu; action ids and layout stay as they are.
     */
    private void setMenuItem(int index, String text) {
        if (index > menuItems.length) {
            return;
        }

        menuItems[index] = text;
        int ellipsisWidth = measureText("...", itemPadding);
        rowTextWidths[index] = measureText(text, itemPadding);
        if (rowTextWidths[index] >= menuWidth) {
            text = clipText(text, 0, itemPadding, itemTextFlags, menuWidth - ellipsisWidth) + "...";
        }

        if (textAlignment == 1) {
            rowTextX[index] = menuLeft + (menuWidth - measureText(text, itemPadding) >> 1);
        } else if (textAlignment == 2) {
            rowTextX[index] = menuLeft + menuWidth - measureText(text, itemPadding);
        } else {
            rowTextX[index] = menuLeft;
        }

    }

    /**
     * Moves the selection for the current style and advances the scrolling of a long selected row.
     * Style 0 uses prev/next, clamped at both ends; the list style uses up/down and scrolls the
     * window by one when the selection leaves it, keeping firstVisibleRow <= selectedRow <
     * firstVisibleRow + visibleRows. Every move restarts the scroll pause.
     */
    private void updateMenuInput() {
        if (menuStyle == 0) {
            if (prevPressed || prevHeld) {
                prevPressed = false;
                prevHeld = false;
                --selectedRow;
                scrollTicks = 0;
                scrollOffset = 0;
                scrollSpeed = defaultScrollSpeed;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
            } else if (nextPressed || nextHeld) {
                nextPressed = false;
                nextHeld = false;
                ++selectedRow;
                scrollTicks = 0;
                scrollOffset = 0;
                scrollSpeed = defaultScrollSpeed;
                if (selectedRow >= menuItems.length) {
                    selectedRow = menuItems.length - 1;
                }
            }
        } else if (upPressed || upHeld) {
            upPressed = false;
            upHeld = false;
            --selectedRow;
            scrollTicks = 0;
            scrollOffset = 0;
            scrollSpeed = defaultScrollSpeed;
            if (selectedRow < firstVisibleRow) {
                --firstVisibleRow;
            }

            if (selectedRow < 0) {
                selectedRow = 0;
                firstVisibleRow = 0;
            }

            if (selectedRow < firstVisibleRow) {
                selectedRow = firstVisibleRow;
            }
        } else if (downPressed || downHeld) {
            downPressed = false;
            downHeld = false;
            ++selectedRow;
            scrollTicks = 0;
            scrollOffset = 0;
            scrollSpeed = defaultScrollSpeed;
            if (selectedRow - firstVisibleRow >= visibleRows) {
                ++firstVisibleRow;
            }

            // Past the end: stay on the last row with the window showing the last visibleRows
            // rows.
            if (selectedRow >= menuItems.length) {
                selectedRow = menuItems.length - 1;
                firstVisibleRow = menuItems.length - visibleRows;
            }

            if (selectedRow >= firstVisibleRow + visibleRows) {
                selectedRow = firstVisibleRow + visibleRows - 1;
            }
        }

        // Long selected items scroll back and forth after a pause.
        if (rowTextWidths[selectedRow] > menuWidth && scrollTicks++ > scrollPauseTicks) {
            // E.g. text 200 wide in a 160 menu at speed 2: after about 50 resting ticks the offset
            // drops 2 per tick until it passes -40, then after another pause climbs back until
            // just past 0.
            scrollOffset -= scrollSpeed;
            if (scrollSpeed > 0 && scrollOffset < -(rowTextWidths[selectedRow] - menuWidth) || scrollSpeed < 0 && scrollOffset > 0) {
                scrollSpeed = -scrollSpeed;
                scrollTicks = 0;
            }
        }

    }

    /**
     * Draws the menu. Style 0 shows only the selected row, with blinking "<" and ">" where more
     * rows exist; the list style draws the visible window with blinking "{" and "}" marks when
     * rows are hidden above or below. A long selected row is drawn from its scroll offset, other
     * long rows end in "...".
     */
    private void drawMenuItems(Graphics graphics) {
        String text;
        int y;
        if (menuStyle == 0) {
            text = menuItems[selectedRow];
            int x = 0;
            y = firstRowY;
            if (rowTextWidths[selectedRow] > menuWidth) {
                x = findTextOffset(text, scrollOffset, itemPadding, itemTextFlags);
                text = clipText(menuItems[selectedRow], scrollOffset, itemPadding, itemTextFlags, menuWidth);

            }

            if (!alternateRows || selectedRow % 2 == 1) {
                drawSelector(graphics, selectorX, y, selectorImage);
                y += selectorOffsetY;
            }

            drawText(graphics, text, rowTextX[selectedRow] + x, y, itemPadding, itemFlags, 0, 0);
            // Arrows show on 4 of every 8 ticks, when frameCounter's low three bits are 4..7.
            if ((frameCounter & 7) > 3 && selectedRow != 0) {
                drawText(graphics, "<", menuLeft - measureText("< ", itemPadding), firstRowY + 4, 0, itemTextFlags, 0, 0);
            }

            if ((frameCounter & 7) > 3 && menuItems.length - 1 > selectedRow) {
                drawText(graphics, ">", menuLeft + menuWidth + measureText(" ", itemPadding), firstRowY + 4, 0, itemTextFlags, 0, 0);

            }
        } else {
            for (int row = 0; row < visibleRows; ++row) {
                int index = firstVisibleRow + row;
                y = firstRowY + row * rowHeight;
                text = menuItems[index];
                int x = 0;
                if (rowTextWidths[index] > menuWidth) {
                    if (index == selectedRow) {
                        x = findTextOffset(text, scrollOffset, itemPadding, itemTextFlags);
                        text = clipText(menuItems[index], scrollOffset, itemPadding, itemTextFlags, menuWidth);
                    } else {
                        text = clipText(text, 0, itemPadding, itemTextFlags, menuWidth - measureText("...", itemPadding)) + "...";
                    }
                }

                if (index == selectedRow) {
                    // Without alternate rows every row gets the selector image behind it; with
                    // them only odd rows up to visibleItemCount, the value rows.
                    if (!alternateRows || index % 2 == 1 && index <= visibleItemCount) {
                        drawSelector(graphics, selectorX, y, selectorImage);
                        y += selectorOffsetY;
                    }

                    // Selected text uses itemFlags; most menus pass 4, which drawText raises to 20
                    // and so draws from the second sheet, while itemTextFlags 0 becomes 16.
                    drawText(graphics, text, rowTextX[index] + x, y, itemPadding, itemFlags, 0, 0);
                } else {
                    if (!alternateRows || index % 2 == 1 && index <= visibleItemCount) {
                        drawSelector(graphics, selectorX, y, selectorImage);
                        y += selectorOffsetY;
                    }

                    int rowOffset = 0;
                    // Label rows of pairs drop 10 pixels, closer to their value row below.
                    if (alternateRows && index % 2 == 0 && index <= visibleItemCount) {
                        rowOffset = 10;

                    }

                    drawText(graphics, text, rowTextX[index], y + rowOffset, itemPadding, itemTextFlags, 0, 0);
                }

            }

            if (firstVisibleRow > 0 && (frameCounter & 7) > 3) {
                drawText(graphics, "{", menuLeft + (menuWidth - measureText("{", itemPadding) >> 1), firstRowY - rowPadding, 0, itemTextFlags, 0, 0);
            }

            if (firstVisibleRow + visibleRows < menuItems.length && (frameCounter & 7) > 3) {
                drawText(graphics, "}", menuLeft + (menuWidth - measureText("{", itemPadding) >> 1), firstRowY + visibleRows * rowHeight - itemGap, 0, itemTextFlags, 0, 0);

            }
        }
    }

    /**
     * Draws the selector at (x, y); a null image draws nothing, as on the challenge and
     * achievement lists. A stretched selector uses the image's first selectorStepX columns as a
     * left cap before x, repeats the columns after them across the menu, and puts its last
     * selectorStepX columns past the right edge.
     */
    private void drawSelector(Graphics graphics, int x, int y, Image image) {
        if (image == null) {
            return;
        }

        if (selectorCentered) {
            graphics.setClip(x - selectorStepX, y, selectorStepX, image.getHeight());
            graphics.drawImage(image, x - selectorStepX, y, 20);
            int next;
            for (int offset = 0; offset < menuWidth; offset = (next = offset + selectorStepX) > menuWidth ? next - menuWidth : next) {
                graphics.setClip(x + offset, y, selectorStepX, image.getHeight());
                graphics.drawImage(image, x + offset - selectorStepX, y, 20);
            }

            graphics.setClip(menuLeft + menuWidth, y, selectorStepX, image.getHeight());
            graphics.drawImage(image, menuLeft + menuWidth - (image.getWidth() - selectorStepX), y, 20);
            return;
        }

        graphics.setClip(x, y, image.getWidth(), image.getHeight());
        graphics.drawImage(image, x, y, 20);
    }

    /**
     * Turns an action or screen id into the first row index holding it, or 0 when absent. It scans
     * all 16 slots, so an id left over from an earlier, longer menu can give an index past the
     * current rows, which setupMenu then resets to 0.
     */
    private void findActionIndex(int id) {
        for (int i = 0; i < menuActionIds.length; ++i) {
            if (menuActionIds[i] == id) {
                selectedAction = i;
                return;
            }
        }

        selectedAction = 0;
    }
}
