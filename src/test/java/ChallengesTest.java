/*
 * Drives the game through the Phone helper to check challenges. After a won round the Challenges
 * screen (31) lists five rows; row 3 deals a four-pile game of variant 24, and winning it sets
 * challengesCompleted[3] and save slot 23 and brings up the gold mark on row 3. A second test
 * checks that after a variant 27 deal, a fresh match can draw a card above 40 again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChallengesTest {
    @Test
    public void aWonRoundOpensChallengesAndAWonChallengeIsRecorded() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        phone.playLastCard();
        phone.saveAndMenu();
        phone.choose("Challenges");
        phone.runUntilScreen(31, 10);
        assertArrayEquals(new String[] {"Handful", "Big hand", "Huge hand", "Short race", "One suit"}, phone.menuItems());
        // phone.text() gives the box's lines joined by '|', so they become spaces to match the
        // source string.
        assertEquals(phone.string(59), phone.text().replace('|', ' '));
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.RIGHT);
        // Four steps right and one back leave row 3, whose description is string 65.
        phone.press(Canvas.LEFT);
        assertEquals(3, phone.selectedRow());
        assertEquals(phone.string(65), phone.text().replace('|', ' '));
        // Before the challenge is won the pixel under the description is not the done colour.
        assertFalse(phone.pixel(phone.game.width / 2, 110) == 0xFAC800);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(11, 10);
        phone.runUntilPlayersTurn(10);
        StatsPanel panel = phone.panel();
        assertEquals(24, panel.variant);
        assertEquals(4, panel.pileCount);
        // Pile sizes the variant 24 deal must give: 10 for pile 0 and 3 for piles 1 and 3.
        assertEquals(10, phone.ints("pileSizes")[0]);
        assertEquals(3, phone.ints("pileSizes")[1]);
        assertEquals(3, phone.ints("pileSizes")[3]);
        phone.playLastCard();
        assertEquals(111, phone.panelState());
        assertEquals(1, phone.game.challengesCompleted[3]);
        // The win is also copied into save slot 23.
        assertEquals(1, phone.game.saveData[23]);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(8, 10);
        phone.choose("Challenges");
        phone.runUntilScreen(31, 10);
        // The screen reopens on row 0, so three steps right reach row 3 again.
        for (int i = 0; i < 3; ++i) {
            phone.press(Canvas.RIGHT);
        }
        // The done mark (SI, gold) over the description.
        assertEquals(0xFAC800, phone.pixel(phone.game.width / 2, 110));
    }

    @Test
    public void aMatchAfterTheRestrictedDrawChallengeDrawsAnyCard() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        // Variant 27 draws no card above 40; it has no challenge row, so its deal is started here.
        phone.panel().setup(4, 0, false, false, false, true, true, 27);
        phone.runUntilPlayersTurn(50);
        phone.saveAndMenu();
        phone.newMatch();
        // With 18 on top and 45 first in the stock, the hand 29, 33 must hold 45 as its third card
        // after one frame.
        phone.top(18);
        phone.ints("stock")[0] = 45;
        phone.deal(0, new int[] {29, 33});
        phone.frame();
        assertEquals(45, phone.piles()[0][2]);
    }
}
