/*
 * Checks the pause menu, screen 19, opened with the right soft key during a match. Resume returns
 * to screen 11 with the hand and top card unchanged, Sound off turns to Sound on and sets
 * soundEnabled, and Exit asks on screen 30, from which the right soft key comes back. Save and
 * menu must set slot 5, put pile scores 1 and 2 in slots 13 and 14, 3 in slot 17 and nameIndex in
 * slot 18, offer Continue, and leave slot 14 readable by a new Phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void pauseMenuResumesTogglesSoundSavesAndAsksBeforeExit() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        phone.frames(2);
        int[] hand = phone.piles()[0].clone();
        int top = phone.ints("openCards")[0];
        phone.rightSoftKey();
        assertEquals(19, phone.game.screen);
        assertArrayEquals(new String[] {"Resume", "Sound off", "Save and menu", "Exit"}, phone.menuItems());
        phone.choose("Resume");
        assertEquals(11, phone.game.screen);
        assertArrayEquals(hand, phone.piles()[0]);
        assertEquals(top, phone.ints("openCards")[0]);

        phone.rightSoftKey();
        phone.choose("Sound off");
        assertEquals("Sound on", phone.menuItems()[1]);
        assertEquals(true, Phone.get(phone.game, "soundEnabled"));

        phone.choose("Exit");
        assertEquals(30, phone.game.screen);
        phone.rightSoftKey();
        assertEquals(19, phone.game.screen);

        StatsPanel panel = phone.panel();
        panel.pileScores[0] = 1;
        panel.pileScores[1] = 2;
        phone.choose("Save and menu");
        phone.runUntilScreen(8, 10);
        assertEquals(1, phone.game.saveData[5]);
        assertEquals(1, phone.game.saveData[13]);
        assertEquals(2, phone.game.saveData[14]);
        assertEquals(3, phone.game.saveData[17]);
        assertEquals(panel.nameIndex, phone.game.saveData[18]);
        assertEquals("Continue", phone.menuItems()[1]);
        assertEquals(2, new Phone(false).game.saveData[14]);
    }
}
