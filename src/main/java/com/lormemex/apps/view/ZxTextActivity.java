/*
 * Practice screen with one button that opens a two-choice CommonDialog: the left choice shows a
 * plain toast, the right one shows an image toast anchored to zx_message_anchor, and both then
 * dismiss the dialog, while zx_back closes the screen.
 */
package com.lormemex.apps.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lormemex.apps.R;

import unnamed.ViewHelper;
import unnamed.DialogUtil;
import unnamed.CommonDialog;

public class ZxTextActivity extends Activity {
    private ViewHelper viewFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_text);
        viewFinder = new ViewHelper(this);
        setupClickListeners();

    }

    private void setupClickListeners() {
        viewFinder.id(R.id.btn_show_dialog).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both button listeners capture this dialog so that each can dismiss it after
                // showing its toast.
                CommonDialog commonDialog =new CommonDialog(ZxTextActivity.this);
                commonDialog.show("这是一个练习","这个好像是内容","不行", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showToast(ZxTextActivity.this,"这个是不行");
                        commonDialog.dismiss();
                    }
                },"可以", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showImageToast(ZxTextActivity.this, R.id.zx_message_anchor,"看看");
                        commonDialog.dismiss();
                    }
                });
            }
        });
        viewFinder.id(R.id.zx_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
