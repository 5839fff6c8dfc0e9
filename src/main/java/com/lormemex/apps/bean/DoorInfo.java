/*
 * Door connection details (MAC, SSID and original SSID) plus a nested set of command strings for
 * opening the door and trunk, locking, and the alarm.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class DoorInfo implements Serializable {
    public String oriDoorSSID;

    public String doorMac;
    public String doorSSID;
    public CtlCommand ctlCommand;


    /**
     * Non-static inner class, so each instance holds a reference to its DoorInfo; Java
     * serialization of it works because DoorInfo is Serializable too.
     */
    public class CtlCommand implements Serializable {
        public String openDoor;
        public String openTrunk;
        public String lockDoor;
        public String alarm;
    }
}
