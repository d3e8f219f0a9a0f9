/*
 * Lets a caller edit one string on a screen built in code. The caller starts it through navToEdit,
 * which stores the save callback in a static field and passes the title, the starting text and the
 * length limit as extras. The save button hands the text to that callback, and the callback's
 * answer decides whether the screen closes with the text or stays open.
 */
package com.tencent.qcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMCallBack;

/**
 * Edits one text. The caller's EditInterface saves it; on success the screen closes with RESULT_OK
 * and the text in the "result" extra.
 */
public class EditActivity extends Activity {

    /**
     * Implementations save the text and then call onSuccess or onError. The save button stays
     * disabled until one of them is called.
     */
    public interface EditInterface {
        void onEdit(String text, TIMCallBack callBack);
    }

    // Held statically because an interface object cannot travel in the intent.
    private static EditInterface editInterface;

    public static void navToEdit(Activity context, String title, String defaultText, int requestCode,
                                 EditInterface editInterface, int lenLimit) {
        // Overwrites any callback from an earlier call, so the stored callback belongs to the most
        // recently started screen.
        EditActivity.editInterface = editInterface;
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("default", defaultText);
        intent.putExtra("len", lenLimit);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText(getIntent().getStringExtra("title"));
        root.addView(title);

        final EditText input = new EditText(this);
        // A limit of 0 or less adds no length filter. A limit of 20 caps input at 20 characters.
        int len = getIntent().getIntExtra("len", 0);
        if (len > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        }
        String defaultText = getIntent().getStringExtra("default");
        if (defaultText != null) {
            input.setText(defaultText);
            // Places the cursor after the prefilled text.
            input.setSelection(input.getText().length());
        }
        root.addView(input);

        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> {
            final String text = input.getText().toString();
            // With no stored callback the screen closes without setting a result, so the caller
            // receives RESULT_CANCELED.
            if (editInterface == null) {
                finish();
                return;
            }
            // Disabled until the callback answers, so repeated taps cannot start a second save.
            // onError enables it again.
            save.setEnabled(false);
            editInterface.onEdit(text, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    save.setEnabled(true);
                    Toast.makeText(EditActivity.this, desc, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    setResult(RESULT_OK, new Intent().putExtra("result", text));
                    finish();
                }
            });
        });
        root.addView(save);
        setContentView(root);
    }
}
