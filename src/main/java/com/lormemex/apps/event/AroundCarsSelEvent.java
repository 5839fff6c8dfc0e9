/*
 * Value event holding a selection flag, an index and a clicked flag, each set once by the
 * constructor and left public.
 */
package com.lormemex.apps.event;

public class AroundCarsSelEvent {
    public boolean bSelected;
    public int index;
    public boolean bClicked;

    public AroundCarsSelEvent(boolean bSelected, int index, boolean bClicked) {
        this.bSelected = bSelected;
        this.index = index;
        this.bClicked = bClicked;
    }
}
