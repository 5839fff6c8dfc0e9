/*
 * Launches this SimpleAdActivity subclass with the given url and title as the intent extras "url"
 * and "title"; the subclass adds nothing but this starter.
 */
package com.lormemex.apps.view;

import android.content.Context;
import android.content.Intent;

/**
 * 带标题的网页（使用指南、违章处理等）：标题栏版的简易广告页。
 */
public class AdActivity extends SimpleAdActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
