/*
 * Shows the course layout and nothing else, with no presenter, listeners or data loading.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telridex.tjxapp.R;

public class CourseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course);
    }
}
