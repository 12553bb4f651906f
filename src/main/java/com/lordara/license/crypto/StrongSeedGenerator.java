/*
 * Derives seed values from how many times a thread can yield while a Sleeper thread sleeps, a
 * count that varies with scheduling. The static sleep time is calibrated at class load so counts
 * land near the target. genSeed retries with fresh calibration while counts stay low, and
 * recalibrates after an overly high one.
 */
package com.lordara.license.crypto;

/**
 * A strong seed generator.
 * 
 */
public class StrongSeedGenerator {
    private static int sleepTime;

    private static final int TARGET_SPIN_COUNT = 55000;

    private static final int MIN_SPIN_COUNT = 33000;

    private static final int MAX_SPIN_COUNT = 110000;

    private static final int MAX_SLEEP_TIME = 30000;

    private static final int MAX_ATTEMPTS = 5;

    static {
        setSleepTime();
    }

    public synchronized static int genSeed() {
        int spins = genSeed(sleepTime);
        int attempts = 0;
        while (spins < MIN_SPIN_COUNT && attempts < MAX_ATTEMPTS) {
            setSleepTime();
            spins = genSeed(sleepTime);
            ++attempts;
        }
        if (attempts > MAX_ATTEMPTS) {
            throw new RuntimeException("양질의 시드를 생성할 수 없습니다.");
        }
        if (spins > MAX_SPIN_COUNT) {
            setSleepTime();
        }
        return spins;
    }

    private static int genSeed(int sleepTime) {
        int counter = 0;
        Thread sleeper = new Sleeper(sleepTime);
        sleeper.start();
        while (sleeper.isAlive()) {
            counter++;
            Thread.yield();
        }
        return counter;
    }

    private static void setSleepTime() {
        // Scales the sleep to hit the target, e.g. 110000 spins in 1000 ms gives 55000*1000/110000
        // = 500 ms.
        sleepTime = TARGET_SPIN_COUNT * 1000 / genSeed(1000);
        if (sleepTime > MAX_SLEEP_TIME) {
            sleepTime = MAX_SLEEP_TIME;
        }
    }
}
