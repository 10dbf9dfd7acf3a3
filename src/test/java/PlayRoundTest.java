import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayRoundTest {
    @Test
    public void playsRoundsToTheEndOfAMatch() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        StatsPanel panel = phone.panel();
        // The default options deal three hands.
        assertEquals(3, panel.pileCount);
        phone.top(18);
        phone.deal(0, new int[] {29, 22});
        phone.frame();
        // 29 matches neither suit nor rank of 18 and stays; 22 has its suit and is played.
        phone.press(Canvas.FIRE);
        // FIRE played nothing: 29 was under the cursor, so RIGHT moves to 22.
        assertEquals(2, phone.ints("pileSizes")[0]);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.FIRE);
        assertEquals(1, phone.ints("pileSizes")[0]);
        assertEquals(22, phone.ints("openCards")[0]);
        phone.runUntilPlayersTurn(400);
        assertEquals(1, ((Integer) Phone.get(panel, "turnCount")).intValue());
        // Each computer played or drew, so neither hand still holds 5.
        assertTrue(phone.ints("pileSizes")[1] != 5);
        assertTrue(phone.ints("pileSizes")[2] != 5);
        // Down draws a card instead of playing and passes the turn.
        phone.top(18);
        phone.deal(0, new int[] {29, 22});
        phone.frame();
        phone.press(Canvas.DOWN);
        phone.frames(40);
        // Drawing takes the hand from 2 to 3.
        assertEquals(3, phone.ints("pileSizes")[0]);
        assertFalse(phone.flag("playerTurn"));
        // The last card wins the round: a point and the result, then a key deals again.
        phone.runUntilPlayersTurn(400);
        phone.playLastCard();
        assertEquals(110, phone.panelState());
        assertEquals(1, panel.pileScores[0]);
        // Keys: past the result, past the first-win achievement, past the scores.
        phone.press(Canvas.FIRE);
        phone.press(Canvas.FIRE);
        phone.press(Canvas.FIRE);
        phone.runUntilPlayersTurn(10);
        assertEquals(5, phone.ints("pileSizes")[0]);
        assertEquals(1, panel.pileScores[0]);
        // The third point ends the match on the won screen, then the main menu.
        panel.pileScores[0] = 2;
        phone.playLastCard();
        // 105 is the match's end state, where 110 above ended only the round.
        assertEquals(105, phone.panelState());
        phone.press(Canvas.FIRE);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(8, 10);
    }
}
