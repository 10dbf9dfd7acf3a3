/*
 * Checks that a stored match survives a restart: a match started with the default name and options
 * is given scores 2 and 1 on piles 0 and 3 and saved, and a second Phone made with false must
 * Continue into four piles with scores 2, 0, 0, 1, the same player names and five cards in pile 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void storedMatchComesBackAfterARestart() {
        Phone phone = new Phone().toMainMenu(false);
        phone.choose("New game");
        // Screen 122 takes the name and screen 35 the options; FIRE accepts each as it stands.
        phone.runUntilScreen(122, 10);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(35, 10);
        phone.press(Canvas.FIRE);
        phone.dealFromOptions();
        StatsPanel panel = phone.panel();
        panel.pileScores[0] = 2;
        panel.pileScores[3] = 1;
        String[] names = ((String[]) Phone.get(panel, "playerNames")).clone();
        phone.saveAndMenu();

        Phone again = new Phone(false).toMainMenu(false);
        again.choose("Continue");
        again.runUntilScreen(11, 10);
        again.runUntilPlayersTurn(10);
        StatsPanel restored = again.panel();
        assertEquals(4, restored.pileCount);
        assertArrayEquals(new int[] {2, 0, 0, 1}, restored.pileScores);
        assertArrayEquals(names, (String[]) Phone.get(restored, "playerNames"));
        assertEquals(5, again.ints("pileSizes")[3]);
    }
}
