/*
 * Decides whether a check for a key should run again, using a mode parsed from a text spec or
 * given as two ints. Callers ask isNeedCheck before checking and record the key with putHistroy
 * afterwards. Until a key is recorded, isNeedCheck answers true for it. Once a key is recorded,
 * the answer depends on the mode. The once flag and the last check time are single fields shared
 * by every key, so one key passing a timed check restarts the clock for all of them.
 */
package com.lordara.license.v2x;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

final class PeriodChecker {
    /**
     * Keys recorded by putHistroy; also the lock held while isNeedCheck reads and updates the mode
     * state.
     */
    HashSet history;
    boolean RUNTIME_CHECK_ONCE = false;

    /**
     * If the text spec matches no known form, this stays -1 and PARAM stays -1, and isNeedCheck
     * then answers false for every recorded key.
     */
    int CHECK_MODE = -1;
    int PARAM = -1;


    static final int RTIME_ONCE_CHECK = 1;
    static final int EVERY_TIME_CHECK = 2;
    static final int HOUR_TIME_CHECK = 3;
    static final int DAY_TIME_CHECK = 4;
    static final int MONTH_TIME_CHECK = 5;

    static final int PROBABILITY_CHECK = 7;

    Calendar lastCheckDate = null;

    /**
     * For a spec such as "hour:6", the number after the colon becomes PARAM. A non-numeric suffix
     * throws NumberFormatException, and a null spec throws NullPointerException.
     */
    PeriodChecker(String param) {
        this.history = new HashSet();
        if (param.equals("once")) {
            CHECK_MODE = RTIME_ONCE_CHECK;
        } else if (param.equals("everytime")) {
            CHECK_MODE = EVERY_TIME_CHECK;
        } else if (param.startsWith("hour:")) {
            CHECK_MODE = HOUR_TIME_CHECK;
            PARAM = Integer.parseInt(param.substring("hour:".length()));
        } else if (param.startsWith("day:")) {
            CHECK_MODE = DAY_TIME_CHECK;
            PARAM = Integer.parseInt(param.substring("day:".length()));
        } else if (param.startsWith("month:")) {
            CHECK_MODE = MONTH_TIME_CHECK;
            PARAM = Integer.parseInt(param.substring("month:".length()));
        } else if (param.startsWith("prob:")) {
            CHECK_MODE = PROBABILITY_CHECK;
            PARAM = Integer.parseInt(param.substring("prob:".length()));
        }
        init(CHECK_MODE, PARAM);
    }

    PeriodChecker(int mod, int param) {
        this.history = new HashSet();
        init(mod, param);
    }

    protected void init(int mod, int param) {
        setMode(mod);
        setParam(param);
    }

    public void setMode(int mode) { CHECK_MODE = mode; }
    public void setParam(int param) { PARAM = param; }

    private void updateDate() {
        this.lastCheckDate = Calendar.getInstance();
    }

    public void putHistroy(String key) {
        synchronized (this.history) {
            if (!this.history.contains(key)) {
                this.history.add(key);
            }
        }
    }

    public boolean isNeedCheck(String key) {
        boolean flag = false;

        synchronized (this.history) {
            // An unrecorded key is not added here, so it keeps getting true until putHistroy
            // records it; this path leaves the mode state untouched.
            if (!this.history.contains(key)) {
                return true;
            }

            switch (this.CHECK_MODE) {
                case RTIME_ONCE_CHECK:
                    if (!this.RUNTIME_CHECK_ONCE){
                        RUNTIME_CHECK_ONCE = true;
                        flag = true;
                    }
                    break;
                case EVERY_TIME_CHECK:
                    flag = true;
                    break;
                case HOUR_TIME_CHECK: {
                    // The first timed check after construction always passes and starts the clock.
                    if (this.lastCheckDate == null){
                        flag = true;
                        updateDate();
                        break;
                    }

                    Calendar currDate = Calendar.getInstance();
                    // The current time moves back by PARAM hours. With PARAM 2, a last check at
                    // 09:00 and now at 11:30, the cut-off is 09:30, the last check lies before it,
                    // so this returns true and the time resets to 11:30.
                    currDate.add(Calendar.HOUR_OF_DAY, -PARAM);

                    if (this.lastCheckDate.before(currDate)){
                        flag = true;
                        updateDate();
                    }

                    break;
                }
                case DAY_TIME_CHECK:{
                    if (this.lastCheckDate == null){
                        flag = true;
                        updateDate();
                        break;
                    }

                    Calendar currDate = Calendar.getInstance();
                    currDate.add(Calendar.DAY_OF_YEAR, -PARAM);

                    if (this.lastCheckDate.before(currDate)){
                        flag = true;
                        updateDate();
                    }

                    break;
                }
                case MONTH_TIME_CHECK:{
                    if (this.lastCheckDate == null){
                        flag = true;
                        updateDate();
                        break;
                    }

                    Calendar currDate = Calendar.getInstance();
                    // Calendar.add clamps the day, so a cut-off taken on a month's last day falls
                    // on the last day of a shorter month.
                    currDate.add(Calendar.MONTH, -PARAM);

                    if (this.lastCheckDate.before(currDate)){
                        flag = true;
                        updateDate();
                    }

                    break;
                }
                case PROBABILITY_CHECK:{
                    Random rand = new Random();
                    rand.setSeed(System.currentTimeMillis());
                    // nextInt gives 0 to PARAM-1 and only 1 passes, so PARAM 10 passes about one
                    // call in ten; a PARAM of zero or below makes nextInt throw.
                    int p = rand.nextInt(this.PARAM);

                    if (p == 1) flag = true;
                }
            }

            // Any other mode leaves flag false.
            return flag;
        }
    }

}
