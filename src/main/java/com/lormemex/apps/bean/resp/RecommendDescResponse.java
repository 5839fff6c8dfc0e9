/*
 * Response whose body holds the recommendDesc text.
 */
package com.lormemex.apps.bean.resp;

public class RecommendDescResponse extends Response{
    public Body body;

    public class Body {
        public String recommendDesc;
    }
}
