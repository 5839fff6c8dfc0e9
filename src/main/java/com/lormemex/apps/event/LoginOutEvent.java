/*
 * Field-less event posted by SetupActivity.logout after the token and user info are cleared.
 */
package com.lormemex.apps.event;

public class LoginOutEvent {
}
