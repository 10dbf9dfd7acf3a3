/*
 * Changes the name, plays and saves a match, completes the first challenge and picks the second
 * card back. It then starts a second Phone on the same record store and checks that each of these
 * values was kept.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SavedDataTest {
    @Test
    public void nameSettingsStatisticsChallengesAndAchievementsSurviveARestart() {
        Phone phone = new Phone().toMainMenu(false);
        phone.choose("New game");
        phone.runUntilScreen(122, 10);
        // Up on screen 122 is what the restart later expects as the name "OLAYER".
        phone.press(Canvas.UP);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(35, 10);
        phone.dealFromOptions();
        phone.playLastCard();
        phone.saveAndMenu();
        phone.choose("Challenges");
        phone.runUntilScreen(31, 10);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(11, 10);
        phone.runUntilPlayersTurn(10);
        phone.playLastCard();
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(8, 10);
        phone.choose("Settings");
        phone.runUntilScreen(9, 10);
        phone.press(Canvas.DOWN);
        phone.leftSoftKey();
        assertEquals("Card back 2", phone.menuItems()[1]);

        // False keeps the emulator, and with it the in-memory record store the first phone wrote.
        Phone again = new Phone(false).toMainMenu(false);
        assertEquals("OLAYER", again.game.nameText.trim());
        assertEquals(2, again.game.cardBack);
        assertEquals(1, again.game.scoreStats[0]);
        assertEquals(1, again.game.achievementsUnlocked[0]);
        assertEquals(1, again.game.challengesCompleted[0]);
        assertEquals("Challenges", again.menuItems()[2]);
    }
}
