/*
 * Thread that sleeps a set number of milliseconds and ends early, silently, if interrupted.
 */
package com.lordara.license.crypto;

class Sleeper extends Thread {
    private int sleepTime;

    Sleeper(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public final void run() {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }
    }
}
