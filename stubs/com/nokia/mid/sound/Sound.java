/*
 * Stand-in for the phone's own sound device class, com.nokia.mid.sound.Sound, which no package
 * registry serves. It keeps the tune it is given and whether it is playing; it makes no sound.
 * Only the members that GameScreen calls are here.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /** Starts the tune; loop is the number of times to play it, 0 for without end. */
    public void play(int loop) {
        // Only a flag is set here: loop is ignored and nothing plays. The real class plays the
        // tune loop times, and 0 means without end.
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
