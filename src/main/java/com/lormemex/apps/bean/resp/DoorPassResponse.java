/*
 * Response carrying DoorInfo, with its command set, as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.DoorInfo;

public class DoorPassResponse extends Response{
    public DoorInfo body;
}
