// Stand-in for MaterialFilePicker (com.nbsp.materialfilepicker): lists the folders and matching files under external
// storage; a folder opens, a file is returned as RESULT_FILE_PATH, Back goes up a level (or cancels at the top).
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String RESULT_FILE_PATH = "result_file_path";
    public static final String ARG_FILTER = "arg_filter";

    private File root;
    private File current;
    private Pattern filter;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pattern = getIntent().getStringExtra(ARG_FILTER);
        filter = pattern == null ? null : Pattern.compile(pattern);
        root = Environment.getExternalStorageDirectory();
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
                    finish();
                }
            }
        });
        setContentView(list);
        open(root);
    }

    private void open(File dir) {
        current = dir;
        setTitle(dir.getPath());
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            // Arrays.sort orders the entries by path, so folders and files come out mixed and
            // upper case sorts before lower case; the library's picker lists folders first, then
            // files, each by name ignoring case.
            Arrays.sort(children);
            for (File f : children) {
                if (f.isHidden()) {
                    continue;
                }
                if (f.isDirectory() || filter == null || filter.matcher(f.getName()).matches()) {
                    files.add(f);
                }
            }
        }
        adapter.clear();
        for (File f : files) {
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
