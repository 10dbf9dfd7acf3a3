/*
 * Checks the main menu's screens: Achievements (33) with descriptions and the done mark,
 * Statistics (34) after one won round, Settings (9) with sound, card back, theme and a confirmed
 * reset, Help (14) with scrolling Rules (36) and Controls (37), About (13) and Exit, which asks on
 * screen 30 before destroying the midlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuScreensTest {
    /**
     * Colour of the mark drawn over the description of a finished item, sampled at half the width
     * and y 110.
     */
    private static final int DONE_MARK = 0xFAC800;

    @Test
    public void achievementsShowTheirDescriptionsAndTheDoneMarkOfThoseEarned() {
        Phone phone = new Phone().toMainMenu(false);
        // With entry 6 set, row 5 must show the mark and row 6 must not.
        phone.game.achievementsUnlocked[6] = 1;
        phone.choose("Achievements");
        phone.runUntilScreen(33, 10);
        assertArrayEquals(new String[] {"First win", "Champion", "Stacker", "Big stacker", "Royal finish", "Suit master", "Queen run"}, phone.menuItems());
        // text() joins the box's lines with '|', so they become spaces to compare with the source
        // string.
        assertEquals(phone.string(89), phone.text().replace('|', ' '));
        for (int i = 0; i < 5; ++i) {
            phone.press(Canvas.RIGHT);
        }
        assertEquals(phone.string(110), phone.text().replace('|', ' '));
        assertEquals(DONE_MARK, phone.pixel(phone.game.width / 2, 110));
        phone.press(Canvas.RIGHT);
        assertEquals(phone.string(114), phone.text().replace('|', ' '));
        assertFalse(phone.pixel(phone.game.width / 2, 110) == DONE_MARK);
        phone.rightSoftKey();
        phone.runUntilScreen(8, 10);
    }

    @Test
    public void statisticsShowTheFiguresOfPlayedRounds() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        // One round won on the first turn makes both the fewest and the average turns 1.
        phone.playLastCard();
        phone.saveAndMenu();
        phone.choose("Statistics");
        phone.runUntilScreen(34, 10);
        String text = phone.text().replace('|', ' ');
        String[] figures = {"Rounds played: 1", "Rounds won: 1", "Matches won: 0", "Most cards owed: 0", "Fewest turns to win: 1",
            "Average turns to win: 1", "Plays on a penalty: 0", "Most turns waited: 0"};
        for (int i = 0; i < figures.length; ++i) {
            assertTrue(figures[i], text.contains(figures[i]));
        }
    }

    @Test
    public void settingsToggleSoundCycleUnlockedCardBacksAndThemesAndResetStatistics() {
        Phone phone = new Phone().toMainMenu(false);
        // With these entries set, card backs 1 and 3 are offered and the left soft key moves
        // between them; slot 90 keeps the choice.
        phone.game.achievementsUnlocked[2] = 1;
        phone.game.challengesCompleted[2] = 1;
        // Non-zero figures, so the reset can be seen to clear them.
        phone.game.scoreStats[0] = 7;
        phone.game.scoreStats[4] = 3;
        phone.choose("Settings");
        phone.runUntilScreen(9, 10);
        assertArrayEquals(new String[] {"Sound off", "Card back 1", "Theme 1", "Reset statistics"}, phone.menuItems());
        phone.leftSoftKey();
        // The left soft key changes the row under the cursor; sound on is stored as 1 in slot 3.
        assertEquals("Sound on", phone.menuItems()[0]);
        assertEquals(1, phone.game.saveData[3]);
        phone.press(Canvas.DOWN);
        phone.leftSoftKey();
        assertEquals("Card back 3", phone.menuItems()[1]);
        phone.leftSoftKey();
        assertEquals("Card back 1", phone.menuItems()[1]);
        phone.leftSoftKey();
        assertEquals(3, phone.game.saveData[90]);
        phone.press(Canvas.DOWN);
        phone.leftSoftKey();
        assertEquals("Theme 2", phone.menuItems()[2]);
        // Themes 1 and 2 alternate, the choice going to slot 91.
        assertEquals(2, phone.game.saveData[91]);
        phone.leftSoftKey();
        assertEquals("Theme 1", phone.menuItems()[2]);
        phone.press(Canvas.DOWN);
        phone.leftSoftKey();
        // Reset asks on screen 30 first and changes nothing until the left soft key confirms.
        assertEquals(30, phone.game.screen);
        assertEquals(7, phone.game.scoreStats[0]);
        phone.leftSoftKey();
        phone.runUntilScreen(9, 10);
        assertEquals(0, phone.game.scoreStats[0]);
        // After the reset slot 4 holds Integer.MAX_VALUE, not 0.
        assertEquals(Integer.MAX_VALUE, phone.game.scoreStats[4]);
        // A new Phone reads slot 60 as 0, so the reset was saved.
        assertEquals(0, new Phone(false).game.saveData[60]);
    }

    @Test
    public void helpPagesScrollWhenLongerThanTheBox() {
        Phone phone = new Phone().toMainMenu(false);
        phone.choose("Help");
        phone.runUntilScreen(14, 10);
        assertArrayEquals(new String[] {"Rules", "Controls"}, phone.menuItems());
        phone.choose("Rules");
        phone.runUntilScreen(36, 10);
        String[] lines = phone.text().split("\\|");
        assertEquals(phone.string(41), phone.text().replace('|', ' '));
        Object box = Phone.get(phone.game, "textBox");
        phone.press(Canvas.DOWN);
        phone.press(Canvas.DOWN);
        // Each DOWN scrolls one line, so two give firstLine 2.
        assertEquals(2, ((Integer) Phone.get(box, "firstLine")).intValue());
        for (int i = 0; i < lines.length; ++i) {
            phone.press(Canvas.DOWN);
        }
        int last = ((Integer) Phone.get(box, "firstLine")).intValue();
        // As many DOWNs as there are lines stop scrolling before the last line reaches the top.
        assertTrue(last > 2 && last < lines.length);
        phone.press(Canvas.UP);
        assertEquals(last - 1, ((Integer) Phone.get(box, "firstLine")).intValue());
        phone.rightSoftKey();
        phone.runUntilScreen(14, 10);
        phone.choose("Controls");
        phone.runUntilScreen(37, 10);
        assertEquals(phone.string(43), phone.text().replace('|', ' '));
    }

    @Test
    public void aboutShowsNameAndVersionFromTheDescriptor() {
        Phone phone = new Phone().toMainMenu(false);
        phone.choose("About");
        phone.runUntilScreen(13, 10);
        // The About text begins with the name and version lines, then a blank line.
        assertTrue(phone.text().startsWith("CARD GAME|Version 1.0.0||A card game"));
        phone.rightSoftKey();
        phone.runUntilScreen(8, 10);
    }

    @Test
    public void exitAsksFirst() {
        Phone phone = new Phone().toMainMenu(false);
        phone.choose("Exit");
        assertEquals(30, phone.game.screen);
        phone.rightSoftKey();
        assertEquals(8, phone.game.screen);
        phone.choose("Exit");
        phone.leftSoftKey();
        // Confirming with the left soft key leads to screen 22 and the midlet's destroyed flag.
        phone.runUntilScreen(22, 10);
        assertEquals(Boolean.TRUE, Phone.get(phone.midlet, "destroyed"));
    }
}
