package com.lormemex.apps.event;

/**
 * Event carrying a single int index, idx, set by its constructor.
 */
public class SwitchParkEvent {
    public int idx;

    public SwitchParkEvent(int idx) {
        this.idx = idx;
    }
}
