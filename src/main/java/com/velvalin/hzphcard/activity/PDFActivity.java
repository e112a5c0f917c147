/*
 * Shows the service agreement PDF bundled in the app's assets in a vertically scrolling PDFView,
 * with the screen titled in initView and the file loaded in loadData.
 */
package com.velvalin.hzphcard.activity;

import android.view.KeyEvent;

import com.github.barteksc.pdfviewer.PDFView;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * pdf 解析界面
 */
public class PDFActivity extends BaseActivity {

    private static final String TAG = "PDFActivity";
    @ViewInject(R.id.pdfView)
    private PDFView pdfView;

    @Override
    protected void init() {
        setContent(R.layout.activity_pdf);
    }

    @Override
    protected void initView() {
        // Fills pdfView, which loadPDF needs before loadData runs it.
        x.view().inject(this);
        this.setTitle("服务协议");
    }

    @Override
    protected void loadData() {
        loadPDF();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载pdf数据
     */
    private void loadPDF() {
        String pdfName = "恒有料注册协议.pdf";
        // The name must match a file in assets. The viewer scrolls vertically, allows double-tap
        // zoom, opens at page 0 and renders no annotations. It uses no password, no scroll handle
        // and no page spacing.
        pdfView.fromAsset(pdfName)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
    }
}
