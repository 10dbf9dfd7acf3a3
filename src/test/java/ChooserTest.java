/*
 * Checks the two choosers that special cards open. Playing 25 opens the suit chooser (menuOpen),
 * and the suit picked with two steps right must make pile 1 answer with 30. Playing the joker 53
 * opens a suit step (jokerSuitOpen) and then a card step (menuMode): a card that does not fit
 * keeps the chooser open, the right soft key goes back to the suit step on screen 11, and a
 * fitting choice plays the joker. A joker as the last card must end the round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChooserTest {
    @Test
    public void suitChangeCardOpensTheSuitChooserAndTheChoiceRulesTheNextCard() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        phone.top(18);
        // Pile 0 holds 25 and 33 and pile 1 holds 29, 30 and 37, on an open 18.
        phone.deal(0, new int[] {25, 33});
        phone.deal(1, new int[] {29, 30, 37});
        phone.frame();
        // FIRE plays the card under the cursor, the first one, 25.
        phone.press(Canvas.FIRE);
        assertTrue(phone.flag("menuOpen"));
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.FIRE);
        assertFalse(phone.flag("menuOpen"));
        // Pile 1 may only follow with suit 2: 30, not 29 or 37 (suit 1).
        for (int i = 0; i < 200 && phone.ints("pileSizes")[1] == 3; ++i) {
            // Up to 200 frames for pile 1 to play, seen as its size leaving 3.
            phone.frame();
        }
        assertEquals(30, phone.ints("openCards")[0]);
    }

    @Test
    public void jokerOpensTheSuitThenTheCardChooser() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        phone.top(18);
        phone.deal(0, new int[] {22, 53});
        phone.frame();
        // One step right puts the cursor on the joker.
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.FIRE);
        assertTrue(phone.flag("jokerSuitOpen"));
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.FIRE);
        assertTrue(phone.flag("menuMode"));
        for (int i = 0; i < 7; ++i) {
            phone.press(Canvas.RIGHT);
        }
        // Suit 1, ninth row: 21, which does not go on 18; the chooser stays.
        phone.press(Canvas.FIRE);
        assertTrue(phone.flag("menuMode"));
        // The refused choice leaves both cards in the hand.
        assertEquals(2, phone.ints("pileSizes")[0]);
        phone.rightSoftKey();
        assertTrue(phone.flag("jokerSuitOpen"));
        assertEquals(11, phone.game.screen);
        // One step further picks the next suit, and the same seven steps there give 22, which is
        // accepted.
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.FIRE);
        for (int i = 0; i < 7; ++i) {
            phone.press(Canvas.RIGHT);
        }
        phone.press(Canvas.FIRE);
        assertFalse(phone.flag("menuMode"));
        assertEquals(22, phone.ints("openCards")[0]);
        assertEquals(53, phone.ints("openCards")[1]);
        // The open cards now start 22, 53 and the hand is down to one card.
        assertEquals(1, phone.ints("pileSizes")[0]);
        // A joker as the last card ends the round once its value is chosen (suit 2: 50).
        phone.runUntilPlayersTurn(400);
        phone.top(18);
        phone.deal(0, new int[] {53});
        phone.frame();
        phone.press(Canvas.FIRE);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.RIGHT);
        phone.press(Canvas.FIRE);
        phone.press(Canvas.FIRE);
        assertEquals(110, phone.panelState());
        assertEquals(1, phone.panel().pileScores[0]);
    }
}
