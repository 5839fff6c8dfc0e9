/*
 * Response whose body holds the freeRecommand count as an int.
 */
package com.lormemex.apps.bean.resp;

public class RecommendResponse  extends Response{
    public Body body;

    public class Body {
        public int freeRecommand;
    }
}
