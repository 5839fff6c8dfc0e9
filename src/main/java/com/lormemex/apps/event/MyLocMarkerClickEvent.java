/*
 * Field-less event class; its type alone is the message, with no data.
 */
package com.lormemex.apps.event;

public class MyLocMarkerClickEvent {
}
