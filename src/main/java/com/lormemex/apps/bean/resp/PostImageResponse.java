/*
 * Response whose body returns the id string of the posted image.
 */
package com.lormemex.apps.bean.resp;

public class PostImageResponse extends Response {
    public Body body;

    public class Body {
        public String id;
    }
}
