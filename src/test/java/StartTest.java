/*
 * Checks that a fresh phone starts on screen 4 and, answering yes to sound, reaches the main menu
 * with its eight items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughSplashLoadingAndTitleToTheMainMenu() {
        Phone phone = new Phone();
        assertEquals(4, phone.game.screen);
        phone.toMainMenu(true);
        assertArrayEquals(new String[] {"New game", "Quick game", "Achievements", "Statistics", "Settings", "Help", "About", "Exit"}, phone.menuItems());
    }
}
