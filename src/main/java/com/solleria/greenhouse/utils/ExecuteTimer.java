/*
 * Wraps a java.util.Timer to run a TimerTask repeatedly at a fixed rate. The task runs first after
 * initDelay ms, 0 by default, and then every delay ms. Set the task and the delay before calling
 * startTimer. cancelTimer stops the whole timer with all its tasks and replaces it with a new one,
 * so the wrapper can be started again.
 */
package com.solleria.greenhouse.utils;

import java.util.Timer;
import java.util.TimerTask;

/*
    This class implements and execute timer class wrapper
    user can repetitively run new command on new timer

 */
public class ExecuteTimer {

    private Timer commandSendingTimer = new Timer();
    private TimerTask timerTask;
    private int delay;
    private int initDelay = 0;

    public ExecuteTimer() {

    }

    public ExecuteTimer(TimerTask timerTask, int delay) {
        this.timerTask = timerTask;
        this.delay = delay;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setInitDelay(int initDelay) {
        this.initDelay = initDelay;
    }

    public void startTimer() {
        // A TimerTask can be scheduled only once, so a restart needs a new task. A delay of 0 or
        // less makes scheduleAtFixedRate throw.
        commandSendingTimer.scheduleAtFixedRate(timerTask, initDelay, delay);
    }

    public void startTimer(TimerTask timerTask) {
        this.timerTask = timerTask;
        commandSendingTimer.scheduleAtFixedRate(this.timerTask, initDelay, delay);
    }

    public void cancelTimer() {
        commandSendingTimer.cancel();
        commandSendingTimer = new Timer();
    }

}
