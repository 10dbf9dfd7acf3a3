import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * StatsPanel's rules as a match with the default options (three players; suit change cards free,
 * no skips, no reverse, no stacking on Twos) plays them. Hands, top card and switches are set
 * before the player's keys.
 */
public class RulesTest {
    /** Cards that none of the tops below lets a computer play: they draw. */
    private static final int[] PLAIN = {29, 31, 35, 37, 39};

    private static Phone match() {
        return new Phone().toMainMenu(false).newMatch();
    }

    /** The player's turn with top on the table and the computers holding PLAIN. */
    private static void turn(Phone phone, int top) {
        // The hands and the top card are set after the wait, so whatever the computers did before
        // is overwritten.
        phone.runUntilPlayersTurn(400);
        phone.deal(1, PLAIN);
        phone.deal(2, PLAIN);
        phone.top(top);
    }

    private static void set(Phone phone, String name, Object value) {
        Phone.set(phone.panel(), name, value);
    }

    private static int number(Phone phone, String name) {
        return ((Integer) Phone.get(phone.panel(), name)).intValue();
    }

    /** The player tries card (with 33 beside it); whether it went on the table. */
    private static boolean plays(Phone phone, int card) {
        // 33 stays in the hand, so playing the card never empties it and ends the round.
        phone.deal(0, new int[] {card, 33});
        phone.frame();
        phone.press(Canvas.FIRE);
        boolean played = phone.ints("openCards")[0] == card;
        // A card that was refused, with no message showing, leaves the turn open. DOWN draws so
        // that play goes on.
        if (!played && phone.flag("playerTurn") && number(phone, "messageMode") == 0) {
            phone.press(Canvas.DOWN);
        }

        // A card that opens a menu, such as a suit change, gets that menu's first entry.
        if (phone.flag("menuOpen")) {
            phone.press(Canvas.FIRE);
        }

        return played;
    }

    @Test
    public void canStackAcceptsByEachBranch() {
        Phone phone = match();
        // Suit or rank of the top card, or neither.
        turn(phone, 18);
        assertTrue(plays(phone, 22));
        turn(phone, 18);
        assertTrue(plays(phone, 19));
        turn(phone, 18);
        assertFalse(plays(phone, 29));
        // After a suit change: the chosen suit or another suit change, not the top card's suit.
        turn(phone, 26);
        set(phone, "chosenSuit", Integer.valueOf(1));
        assertTrue(plays(phone, 29));
        turn(phone, 26);
        set(phone, "chosenSuit", Integer.valueOf(1));
        assertFalse(plays(phone, 30));
        turn(phone, 26);
        set(phone, "chosenSuit", Integer.valueOf(1));
        assertTrue(plays(phone, 28));
        // Suit change cards go on anything while that rule is on.
        turn(phone, 18);
        assertTrue(plays(phone, 27));
        turn(phone, 18);
        set(phone, "allowFree", Boolean.FALSE);
        assertFalse(plays(phone, 27));
        set(phone, "allowFree", Boolean.TRUE);
        // After a Queen or a Two with its penalty on, only the same rank.
        turn(phone, 10);
        set(phone, "penaltyActive", Boolean.TRUE);
        assertFalse(plays(phone, 14));
        turn(phone, 10);
        set(phone, "penaltyActive", Boolean.TRUE);
        assertTrue(plays(phone, 11));
        turn(phone, 50);
        set(phone, "penaltyActive", Boolean.TRUE);
        set(phone, "pendingCards", Integer.valueOf(2));
        assertFalse(plays(phone, 51));
        turn(phone, 50);
        set(phone, "penaltyActive", Boolean.TRUE);
        set(phone, "pendingCards", Integer.valueOf(2));
        set(phone, "allowTwos", Boolean.TRUE);
        assertTrue(plays(phone, 51));
        set(phone, "allowTwos", Boolean.FALSE);
        // A King after a penalty takes the other King.
        turn(phone, 8);
        set(phone, "penaltyActive", Boolean.TRUE);
        assertTrue(plays(phone, 7));
        // An Ace with no penalty: suit or rank.
        turn(phone, 2);
        assertTrue(plays(phone, 6));
        turn(phone, 2);
        assertFalse(plays(phone, 33));
    }

    @Test
    public void playedCardsActOnTheNextTurns() {
        Phone phone = match();
        // A Two: the next player draws two more.
        turn(phone, 18);
        assertTrue(plays(phone, 50));
        phone.runUntilPlayersTurn(400);
        // The Two makes pile 1 draw 2 more, giving 5 + 2 = 7. Pile 2 can play nothing from PLAIN
        // and draws one, giving 6.
        assertEquals(7, phone.ints("pileSizes")[1]);
        assertEquals(6, phone.ints("pileSizes")[2]);
        assertEquals(1, phone.game.scoreStats[7]);
        // A Queen, with skips on: the next player waits a turn.
        turn(phone, 18);
        set(phone, "allowQueens", Boolean.TRUE);
        assertTrue(plays(phone, 10));
        phone.runUntilPlayersTurn(400);
        // Pile 1 waits its turn and keeps 5; pile 2 draws and has 6.
        assertEquals(5, phone.ints("pileSizes")[1]);
        assertEquals(6, phone.ints("pileSizes")[2]);
        // An Ace, with reverse on: the last computer player moves next.
        turn(phone, 18);
        set(phone, "allowAces", Boolean.TRUE);
        assertTrue(plays(phone, 2));
        // Frames run until one computer draws. With reverse on, pile 2 goes first.
        while (phone.ints("pileSizes")[1] == 5 && phone.ints("pileSizes")[2] == 5) {
            phone.frame();
        }
        assertEquals(5, phone.ints("pileSizes")[1]);
        assertEquals(6, phone.ints("pileSizes")[2]);
        assertEquals(1, phone.game.scoreStats[9]);
        // A computer's suit change takes the suit of its first card left.
        phone.runUntilPlayersTurn(400);
        set(phone, "allowAces", Boolean.FALSE);
        set(phone, "reversed", Boolean.FALSE);
        turn(phone, 18);
        // After playing 27, pile 1's first card left is 30, whose suit becomes chosenSuit 2.
        phone.deal(1, new int[] {27, 30, 29, 31, 35});
        assertTrue(plays(phone, 22));
        while (phone.ints("openCards")[0] == 22) {
            phone.frame();
        }
        assertEquals(27, phone.ints("openCards")[0]);
        assertEquals(2, number(phone, "chosenSuit"));
        assertEquals(3, number(phone, "messageMode"));
    }

    @Test
    public void owedCardsAreDrawnAndOwedTurnsWaited() {
        Phone phone = match();
        // Adding a Two to four owed cards: six owed, counted, and an achievement that holds play.
        turn(phone, 51);
        set(phone, "penaltyActive", Boolean.TRUE);
        set(phone, "pendingCards", Integer.valueOf(4));
        set(phone, "allowTwos", Boolean.TRUE);
        // Pile 1 holds the Two 52, which it can add to the penalty.
        phone.deal(1, new int[] {29, 31, 35, 52});
        assertTrue(plays(phone, 50));
        // Four owed plus the Two's two gives 6.
        assertEquals(6, phone.game.scoreStats[3]);
        assertEquals(1, phone.game.scoreStats[12]);
        assertEquals(1, phone.game.achievementsUnlocked[2]);
        phone.frames(60);
        // The achievement holds play: the state stays 11 and the cursor stays at 0 until FIRE.
        assertEquals(11, phone.panelState());
        assertEquals(0, number(phone, "cursorPos"));
        phone.press(Canvas.FIRE);
        // Pile 1 adds its Two, pile 2 has none and draws all eight.
        phone.runUntilPlayersTurn(600);
        // Pile 1 plays 52, going from 4 to 3, which makes 8 owed. Pile 2 draws all 8, giving 5 + 8
        // = 13.
        assertEquals(3, phone.ints("pileSizes")[1]);
        assertEquals(13, phone.ints("pileSizes")[2]);
        set(phone, "allowTwos", Boolean.FALSE);
        // The player cannot add to a penalty: the owed cards are drawn.
        turn(phone, 50);
        set(phone, "penaltyActive", Boolean.TRUE);
        set(phone, "pendingCards", Integer.valueOf(4));
        phone.deal(0, new int[] {29, 33});
        phone.frame();
        // Without any key, one frame draws the 4 owed cards: 2 + 4 = 6.
        assertEquals(6, phone.ints("pileSizes")[0]);
        assertEquals(1, number(phone, "messageMode"));
        phone.press(Canvas.FIRE);
        // Owed turns: two waited now and one more the next time round.
        turn(phone, 10);
        set(phone, "penaltyActive", Boolean.TRUE);
        set(phone, "queenCount", Integer.valueOf(2));
        phone.deal(0, new int[] {29, 33});
        phone.frame();
        assertEquals(4, number(phone, "messageMode"));
        assertEquals(2, phone.game.scoreStats[14]);
        phone.press(Canvas.FIRE);
        phone.runUntilPlayersTurn(400);
        phone.frame();
        assertFalse(phone.flag("playerTurn"));
        // The hand is still 2, so this turn was waited, not played.
        assertEquals(2, phone.ints("pileSizes")[0]);
        phone.runUntilPlayersTurn(400);
        phone.frame();
        assertTrue(phone.flag("playerTurn"));
    }

    @Test
    public void playedCardsRefillTheStockAndDrawnCardsAreSorted() {
        Phone phone = match();
        turn(phone, 18);
        int[] open = phone.ints("openCards");
        // Cards below the top card. After the play, the open cards keep 22, 18 and 20, and 24, 33
        // and 34 go to the stock.
        int[] refill = {20, 24, 33, 34, 0, 0, 0, 0, 0};
        System.arraycopy(refill, 0, open, 1, refill.length);
        int[] stock = phone.ints("stock");
        // The end of the stock is found before the play, so the refilled cards can be looked for
        // there.
        int end = 0;
        while (stock[end] != 0) {
            ++end;
        }
        assertTrue(plays(phone, 22));
        assertArrayEquals(new int[] {22, 18, 20, 0, 0}, new int[] {open[0], open[1], open[2], open[3], open[4]});
        assertArrayEquals(new int[] {24, 33, 34, 0}, new int[] {stock[end], stock[end + 1], stock[end + 2], stock[end + 3]});

        turn(phone, 18);
        // 5 is the next card drawn. It lands between 40 and 13 in the hand.
        stock[0] = 5;
        phone.deal(0, new int[] {40, 13, 22});
        phone.frame();
        phone.press(Canvas.DOWN);
        phone.frames(40);
        assertArrayEquals(new int[] {40, 5, 13, 22, 0}, new int[] {phone.piles()[0][0], phone.piles()[0][1], phone.piles()[0][2], phone.piles()[0][3], phone.piles()[0][4]});

        // An empty stock gives nothing, also where the stock's top card would be taken at once.
        turn(phone, 20);
        set(phone, "allowStock", Boolean.TRUE);
        // With every stock slot 0, the hand stays at 2 cards.
        java.util.Arrays.fill(phone.ints("stock"), 0);
        phone.deal(0, new int[] {29, 33});
        phone.frame();
        assertEquals(2, phone.ints("pileSizes")[0]);
    }
}
