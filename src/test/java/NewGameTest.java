/*
 * Checks starting a new game. On screen 122 DOWN moves a letter one way and UP the other, RIGHT
 * moves to the next of seven cells, and the name goes to slots 80 to 86 as character codes,
 * trimmed in nameText; an all-blank name becomes PLAYER. On screen 35 the options must yield four
 * piles of five cards, variant 0 and the chosen rule flags. A saved match (slot 5 set) makes New
 * game ask on screen 30 first; declining keeps it and accepting clears slot 5.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void nameEntryAndOptionsDealAMatch() {
        Phone phone = new Phone().toMainMenu(false);
        // Custom rules are offered once a round has been won.
        phone.game.achievementsUnlocked[0] = 1;
        phone.choose("New game");
        phone.runUntilScreen(122, 10);
        phone.press(Canvas.DOWN);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.UP);
        phone.press(Canvas.UP);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(35, 10);
        StringBuffer saved = new StringBuffer();
        for (int i = 80; i < 87; ++i) {
            saved.append((char) phone.game.saveData[i]);
        }
        // Seven cells are stored, so the trailing blank is kept in the save but not in nameText.
        assertEquals("QJAYER ", saved.toString());
        assertEquals("QJAYER", phone.game.nameText);
        // Row 1: players 3 -> 4; row 3: preset Easy -> Normal -> Full -> Custom, whose rows 5 to 11
        // switch the rules one by one.
        phone.press(Canvas.FIRE);
        assertEquals("4", phone.menuItems()[1]);
        phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("Normal", phone.menuItems()[3]);
        phone.press(Canvas.FIRE);
        phone.press(Canvas.FIRE);
        assertEquals("Custom", phone.menuItems()[3]);
        // Picking Custom lengthens the menu to 12 rows.
        assertEquals(12, phone.menuItems().length);
        phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("Yes", phone.menuItems()[5]);
        phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("No", phone.menuItems()[7]);
        phone.leftSoftKey();
        phone.runUntilScreen(11, 10);
        phone.runUntilPlayersTurn(10);
        StatsPanel panel = phone.panel();
        assertEquals(4, panel.pileCount);
        assertEquals(0, panel.variant);
        // The dealt panel must carry the rows as switched: free, twos and queens on, aces off.
        assertEquals(Boolean.TRUE, Phone.get(panel, "allowFree"));
        assertEquals(Boolean.FALSE, Phone.get(panel, "allowAces"));
        assertEquals(Boolean.TRUE, Phone.get(panel, "allowTwos"));
        assertEquals(Boolean.TRUE, Phone.get(panel, "allowQueens"));
        int[] sizes = (int[]) Phone.get(panel, "pileSizes");
        // Four players get five cards each.
        assertEquals(5, sizes[0]);
        assertEquals(5, sizes[3]);
    }

    @Test
    public void blankNameBecomesTheDefaultAndASavedMatchIsConfirmedFirst() {
        Phone phone = new Phone().toMainMenu(false);
        phone.game.saveData[5] = 1;
        phone.choose("New game");
        assertEquals(30, phone.game.screen);
        phone.rightSoftKey();
        assertEquals(8, phone.game.screen);
        // Declining keeps the saved match.
        assertEquals(1, phone.game.saveData[5]);
        phone.choose("New game");
        phone.leftSoftKey();
        phone.runUntilScreen(122, 10);
        assertEquals(0, phone.game.saveData[5]);
        for (int cell = 0; cell < 7; ++cell) {
            // Each cell is stepped down until it is blank, then the cursor moves right.
            while (((char[]) Phone.get(phone.game, "nameChars"))[cell] != ' ') {
                phone.press(Canvas.DOWN);
            }
            phone.press(Canvas.RIGHT);
        }
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(35, 10);
        assertEquals("PLAYER", phone.game.nameText);
        assertEquals('P', phone.game.saveData[80]);
        assertEquals(' ', phone.game.saveData[86]);
    }
}
