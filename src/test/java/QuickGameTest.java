/*
 * Plays a quick game: from the main menu straight to a three-player deal with variant 11. After
 * the player's card, each computer player waits, with the left soft key reading "Go", until that
 * key is pressed. Ending the round with the player's last card leads from the result back to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuickGameTest {
    @Test
    public void computerPlayersMoveOnTheLeftSoftKeyAndTheRoundEndsInTheMainMenu() {
        Phone phone = new Phone().toMainMenu(false);
        phone.choose("Quick game");
        phone.runUntilScreen(11, 10);
        phone.runUntilPlayersTurn(10);
        StatsPanel panel = phone.panel();
        assertEquals(3, panel.pileCount);
        assertEquals(11, panel.variant);
        phone.top(18);
        phone.deal(0, new int[] {22, 26});
        phone.deal(1, new int[] {29, 31, 35});
        phone.deal(2, new int[] {29, 31, 35, 37, 39});
        phone.frame();
        phone.press(Canvas.FIRE);
        phone.frames(100);
        assertEquals(3, phone.ints("pileSizes")[1]);
        assertEquals("Go", Phone.get(phone.game, "leftLabel"));
        phone.leftSoftKey();
        // Waits up to 100 frames for pile 1 to leave its 3 cards; the draw makes it 4.
        for (int i = 0; i < 100 && phone.ints("pileSizes")[1] == 3; ++i) {
            phone.frame();
        }
        assertEquals(4, phone.ints("pileSizes")[1]);
        phone.frames(100);
        // Pile 2 still holds its 5 cards because it waits for the next press of "Go".
        assertEquals(5, phone.ints("pileSizes")[2]);
        phone.leftSoftKey();
        phone.frames(100);
        phone.leftSoftKey();
        phone.runUntilPlayersTurn(100);
        phone.playLastCard();
        assertEquals(110, phone.panelState());
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(8, 10);
    }
}
