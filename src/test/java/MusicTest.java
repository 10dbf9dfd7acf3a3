/*
 * Checks which music track plays. With sound on, the start screens and menu play track 0, a match
 * track 3, a won round track 1, the next deal track 3 again and a round that ends after the player
 * presses DOWN track 2. With sound off no sound is made. With the MWIN resource moved away the win
 * still ends the round, currentMusicId becomes 1 and no sound is made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MusicTest {
    /**
     * Fails unless a sound exists, then returns the id of the track being played.
     */
    private static int track(Phone phone) {
        assertNotNull(Phone.get(phone.game, "currentSound"));
        return ((Integer) Phone.get(phone.game, "currentMusicId")).intValue();
    }

    @Test
    public void withSoundOnEachPartPlaysItsTrack() {
        Phone phone = new Phone();
        // A Phone left at its start runs up to 400 frames to reach screen 6, then FIRE leads
        // through screen 5 to the menu, 8.
        phone.runUntilScreen(6, 400);
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(5, 5);
        assertEquals(0, track(phone));
        phone.press(Canvas.FIRE);
        phone.runUntilScreen(8, 5);
        assertEquals(0, track(phone));
        phone.newMatch();
        assertEquals(3, track(phone));
        phone.playLastCard();
        assertEquals(1, track(phone));
        for (int i = 0; i < 3; ++i) {
            phone.press(Canvas.FIRE);
        }
        phone.runUntilPlayersTurn(10);
        assertEquals(3, track(phone));
        phone.top(18);
        phone.deal(0, new int[] {29, 30});
        phone.deal(1, new int[] {22});
        phone.frame();
        phone.press(Canvas.DOWN);
        // Up to 200 frames for the round to reach state 110.
        for (int i = 0; i < 200 && phone.panelState() != 110; ++i) {
            phone.frame();
        }
        assertEquals(2, track(phone));
    }

    @Test
    public void withSoundOffNothingPlays() {
        Phone phone = new Phone().toMainMenu(false).newMatch();
        assertNull(Phone.get(phone.game, "currentSound"));
        phone.playLastCard();
        assertNull(Phone.get(phone.game, "currentSound"));
    }

    @Test
    public void aMissingTrackIsIgnored() throws Exception {
        // The class output directory, where the track resource sits, so it can be renamed and then
        // put back in finally for the other tests.
        File classes = new File(GameMidlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File track = new File(classes, "MWIN");
        File away = new File(classes, "MWIN.away");
        assertTrue(track.renameTo(away));
        try {
            Phone phone = new Phone().toMainMenu(true).newMatch();
            phone.playLastCard();
            assertEquals(110, phone.panelState());
            assertNull(Phone.get(phone.game, "currentSound"));
            assertEquals(1, ((Integer) Phone.get(phone.game, "currentMusicId")).intValue());
        } finally {
            away.renameTo(track);
        }
    }
}
