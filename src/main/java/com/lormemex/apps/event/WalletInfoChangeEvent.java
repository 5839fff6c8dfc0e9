/*
 * Field-less event posted after invoice, recharge or card changes; wallet screens reload on it.
 */
package com.lormemex.apps.event;

public class WalletInfoChangeEvent {
}
