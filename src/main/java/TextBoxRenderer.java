import javax.microedition.lcdui.Graphics;

/**
 * A box of text wrapped with GameScreen.wrapText and drawn with its bitmap font, centred in the
 * box's height when it fits. Text taller than the box scrolls a line at a time with up and down.
 */
public final class TextBoxRenderer {
    private final GameScreen game;
    private String[] lines;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int style;
    private int extra;
    private int align;
    private int firstLine;

    public TextBoxRenderer(GameScreen game) {
        this.game = game;
    }

    /**
     * Lays text out in the box at x, y of w by h. style and align go to GameScreen.drawText (align
     * 0 left, 1 centred, 3 spread over the line), extra is the space between characters and
     * firstLine the line shown at the top.
     */
    public final void show(String text, int x, int y, int w, int h, int style, int extra, int align, int firstLine) {
        boxX = x;
        boxY = y;
        boxWidth = w;
        boxHeight = h;
        this.style = style;
        this.extra = extra;
        this.align = align;
        setText(text);
        // Set after setText, because setText resets firstLine to 0.
        this.firstLine = firstLine;
    }

    /**
     * Puts new text in the same box, scrolled to its top.
     */
    public final void setText(String text) {
        lines = game.wrapText(text, boxWidth, extra);
        firstLine = 0;
    }

    private int visibleLines() {
        // A box 100 high with lineHeight 12 shows 8 rows.
        int rows = boxHeight / game.lineHeight;
        return lines.length < rows ? lines.length : rows;
    }

    public final void update() {
        // Scrolling applies only when text overflows. The key flags are cleared so each press or
        // repeat moves one line.
        if (lines.length > visibleLines()) {
            if (game.upPressed || game.upHeld) {
                game.upPressed = false;
                game.upHeld = false;
                if (firstLine > 0) {
                    --firstLine;
                }
            }

            if (game.downPressed || game.downHeld) {
                game.downPressed = false;
                game.downHeld = false;
                // The highest firstLine is lines.length - visible, which keeps the last line at
                // the bottom of the box.
                if (firstLine < lines.length - visibleLines()) {
                    ++firstLine;
                }
            }
        }
    }

    public final void render(Graphics graphics) {
        int visible = visibleLines();
        // Centres the lines vertically: 8 lines of 12 in a box 100 high start (100 - 96) >> 1 = 2
        // below boxY.
        int y = boxY + (boxHeight - visible * game.lineHeight >> 1);

        for (int i = 0; i < visible; ++i) {
            String line = lines[firstLine + i];
            // The last argument is the width left on this line, used by align for centring or
            // spreading.
            game.drawText(graphics, line, boxX, y, extra, style, align, boxWidth - game.measureText(line, extra));
            y += game.lineHeight;
        }
    }
}
