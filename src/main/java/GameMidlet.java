/*
 * Builds a single GameScreen on the first startApp, resets it, shows it and starts its loop; later
 * startApp calls go to handleBack, pauseApp pauses music and destroyApp stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: shows GameScreen and runs its loop.
 */
public final class GameMidlet extends MIDlet {
    private GameScreen game;

    protected void startApp() {
        if (game == null) {
            game = new GameScreen();
            game.setMidlet(this);
            game.resetGame();
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            game.handleBack();
        }
    }

    protected void pauseApp() {
        game.pauseMusic();
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
    }
}
