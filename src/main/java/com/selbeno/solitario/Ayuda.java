package com.selbeno.solitario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Help. The Demo button asks the caller for a demo game (result extra "demo"); the game itself
 * starts this screen with the extra "Solitario"=1, and then the button is hidden.
 */
public class Ayuda extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);

        Button demo = (Button) findViewById(R.id.ay_demo);
        if (getIntent().getIntExtra("Solitario", 0) == 1) {
            demo.setVisibility(View.GONE);
        }
        demo.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("demo", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
