import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void nameEntryAndOptionsDealAMatch() {
        Phone phone = new Phone().toMainMenu(false);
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
        assertEquals("QJAYER ", saved.toString());
        assertEquals("QJAYER", phone.game.nameText);
        // Row 1: players 3 -> 4; row 3: preset Easy -> Normal.
        phone.press(Canvas.FIRE);
        assertEquals("4", phone.menuItems()[1]);
        phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("Normal", phone.menuItems()[3]);
        phone.leftSoftKey();
        phone.runUntilScreen(11, 10);
        phone.runUntilPlayersTurn(10);
        StatsPanel panel = phone.panel();
        assertEquals(4, panel.pileCount);
        assertEquals(0, panel.variant);
        int[] sizes = (int[]) Phone.get(panel, "pileSizes");
        assertEquals(5, sizes[0]);
        assertEquals(5, sizes[3]);
    }
}
