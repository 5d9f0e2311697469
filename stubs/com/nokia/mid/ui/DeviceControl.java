/*
 * Stand-in for the phone's vibration motor (Nokia UI API), which no registry serves: it only
 * prints that the phone vibrates.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int freq, long duration)
    {
        // Any freq is accepted; Nokia's throws outside 0 to 100.
        System.out.println("Vibra: frequency " + freq + ", " + duration + " ms");
    }
}
