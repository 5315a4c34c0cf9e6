// Stand-in for the MuPDF viewer fork (com.artifex.mupdf.viewer), which can't be had: shows the PDF's file name only
// (PdfRenderer reads no pages under Robolectric), so it reports page 1 of 1. It marks the file a favourite (the
// FAVORITES broadcast), offers the PDF action sheet, and on leaving returns result 2 with countPages and currentPage.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.ecs.widget.BottomDialog;

public class DocumentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        TextView name = new TextView(this);
        name.setTag("name");
        name.setText(uri.getLastPathSegment());
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(name);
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

    @Override
    public void finish() {
        setResult(2, new Intent().putExtra("countPages", 1).putExtra("currentPage", 1));
        super.finish();
    }
}
