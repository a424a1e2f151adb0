package com.brilebex.audioplayerview;

/**
 * Conversions between milliseconds, display strings and 0-100 seek bar progress.
 */
public class ConvertUtils {
    private final static int SPEED = 10;

    /**
     * Hours appear only when nonzero and minutes are not padded, e.g. 3725000 ms gives "1:2:05"
     * and 65000 gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    // time in ms
    public static int progressToTimer(int progress, int totalDuration){

        // return current duration in milliseconds, rounded down to whole seconds
        return (int)(progress/100.0 * (totalDuration/1000)) * 1000;
    }

    // time in ms
    public static int getProgressPercentage(long currentDuration, long totalDuration){

        Double percentage = (double) 0;

        // current duration in units of SPEED ms
        long currentSeconds = (int) (currentDuration / SPEED);
        // total duration in units of SPEED ms
        long totalSeconds = (int) (totalDuration / SPEED);

        // calculate the percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

}
