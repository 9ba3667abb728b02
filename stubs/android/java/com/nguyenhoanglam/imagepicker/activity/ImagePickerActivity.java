/*
 * Stand-in for ImagePicker's picker screen (com.nguyenhoanglam:ImagePicker), which no registry
 * serves. It lists the image files of the device's public Pictures folder by name; tapping one
 * finishes with RESULT_OK and that image, as an ArrayList<Image>, under "selectedImages". Back
 * finishes with RESULT_CANCELED. The launching extras (mode, limit, titles...) are not read.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        ArrayList<String> names = new ArrayList<>();
        File[] found = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (found != null) {
            for (File file : found) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                ArrayList<Image> images = new ArrayList<>();
                images.add(new Image(position, file.getName(), file.getAbsolutePath()));
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedImages", images);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
