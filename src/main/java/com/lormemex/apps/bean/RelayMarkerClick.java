/*
 * Event object carrying only the id of a clicked vehicle marker, which the constructor sets.
 */
package com.lormemex.apps.bean;

public class RelayMarkerClick {
    public int vId;//车Id

    public RelayMarkerClick(int vId){
        this.vId = vId;
    }
}
