// Stand-in for the Weex JS page the host app would load: the launcher. A module call is entered as JS sends it,
// "module.method {json}", and run on the registered module; each answer is shown below it.
package com.taobao.weex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class JsPageActivity extends Activity {
    private WXSDKInstance instance;
    private EditText call;
    private TextView answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WXSDKInstance(this);
        call = new EditText(this);
        call.setTag("call");
        call.setHint("module.method {json}");
        Button run = new Button(this);
        run.setTag("run");
        run.setText("Run");
        run.setOnClickListener(v -> run(call.getText().toString()));
        answers = new TextView(this);
        answers.setTag("answers");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(answers);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(24, 24, 24, 24);
        page.addView(call);
        page.addView(run);
        page.addView(scroll);
        setContentView(page);
    }

    private void run(String text) {
        String line = text.trim();
        answers.append("> " + line + "\n");
        int end = 0;
        while (end < line.length() && " \t\n{[".indexOf(line.charAt(end)) < 0) {
            end++;
        }
        String name = line.substring(0, end);
        int dot = name.indexOf('.');
        String module = dot < 0 ? name : name.substring(0, dot);
        String method = dot < 0 ? "" : name.substring(dot + 1);
        instance.callModule(module, method, line.substring(end), answer -> answers.append(answer + "\n"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance.onActivityResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        instance.onActivityDestroy();
        super.onDestroy();
    }
}
