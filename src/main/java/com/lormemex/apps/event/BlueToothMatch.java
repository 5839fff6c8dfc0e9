/*
 * Plain holder pairing a name string with an address string, both public fields.
 */
package com.lormemex.apps.event;

public class BlueToothMatch {
    public String name;
    public String address;

    public BlueToothMatch(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
