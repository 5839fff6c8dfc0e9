/*
 * Field-less event posted by LoginActivity once login and the user info fetch succeed.
 */
package com.lormemex.apps.event;

public class LoginFinishedEvent {
}
