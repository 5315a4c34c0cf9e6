// Stand-in for the MuPDF viewer fork (com.artifex.mupdf.viewer), which can't be had: shows the PDF's file name and
// the page count PdfRenderer reads, turns pages, marks the file a favourite (the FAVORITES broadcast), offers the
// action sheet, and on leaving returns result 2 with extras countPages and currentPage.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.ecs.widget.BottomDialog;

public class DocumentActivity extends Activity {
    private int pageCount;
    private int currentPage = 1;
    private TextView page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
        } catch (Exception e) {
            pageCount = 0;
        }
        TextView name = new TextView(this);
        name.setTag("name");
        name.setText(uri.getLastPathSegment());
        page = new TextView(this);
        page.setTag("page");
        showPage();
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(name);
        view.addView(page);
        view.addView(button("next", "Next page", () -> {
            currentPage = Math.min(currentPage + 1, Math.max(pageCount, 1));
            showPage();
        }));
        view.addView(button("favorite", "Favourite", () -> sendBroadcast(
                new Intent("com.syrotro.ecs.plug.pdf.FAVORITES").setPackage(getPackageName()))));
        view.addView(button("more", "More", () -> new BottomDialog().showBottomDialog(this, uri)));
        setContentView(view);
    }

    private Button button(String tag, String text, Runnable action) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    private void showPage() {
        page.setText(pageCount > 0 ? currentPage + " / " + pageCount : "");
    }

    @Override
    public void finish() {
        setResult(2, new Intent().putExtra("countPages", pageCount).putExtra("currentPage", currentPage));
        super.finish();
    }
}
