/*
 * Worker thread that runs MainActivity.setup() once the map has been obtained.
 */
package com.pelbelor.mappingphotos.activity;

class SetupThread extends Thread {

    final MainActivity activity;

    SetupThread(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setup();
    }
}
