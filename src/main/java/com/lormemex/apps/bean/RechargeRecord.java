/*
 * Serializable type with no fields, so an instance holds no data.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class RechargeRecord implements Serializable {
}
