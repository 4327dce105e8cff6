package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's tone player, which no registry serves. It is a device: this
 * stand-in accepts the tone data and plays nothing.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * Silent here, unlike Nokia phones, which sound the tone.
     */
    public void play(int loops) {
    }
}
