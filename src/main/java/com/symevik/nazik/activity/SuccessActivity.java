/*
 * Inflates a fixed layout and wires its one button; nothing is read from the intent.
 */
package com.symevik.nazik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.symevik.nazik.R;

/**
 * Shown once an order is placed; its button starts the home screen as a new task.
 */
public class SuccessActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        Button btnContinue = (Button) findViewById(R.id.btnContinueShopping);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuccessActivity.this, CategoryActivity.class);
                // Clearing the task removes every earlier screen along with this one, so back from
                // the home screen cannot return to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
