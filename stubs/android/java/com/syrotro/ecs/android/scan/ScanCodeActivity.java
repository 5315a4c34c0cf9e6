// Stand-in for the host app's code scanner, which scans with the camera (a device, not here): a plain page where
// the scanned text is entered; Done hands it to the listener scan() was given and closes the page, Back scans nothing.
package com.syrotro.ecs.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanCodeActivity extends Activity {
    public interface Listener {
        void onScanned(String text);
    }

    private static Listener listener;

    /** Opens the scanner over the given page; the text scanned goes to the listener. */
    public static void scan(Activity from, Listener scanned) {
        listener = scanned;
        from.startActivity(new Intent(from, ScanCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText text = new EditText(this);
        text.setTag("scanned");
        text.setHint("scanned text");
        Button done = new Button(this);
        done.setTag("done");
        done.setText("Done");
        done.setOnClickListener(v -> {
            Listener scanned = listener;
            listener = null;
            finish();
            if (scanned != null) {
                scanned.onScanned(text.getText().toString());
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(text);
        page.addView(done);
        setContentView(page);
    }
}
