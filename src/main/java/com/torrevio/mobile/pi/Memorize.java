/*
 * Shows the stored pi string grouped with spaces for study, with one button that closes the
 * screen.
 */
package com.torrevio.mobile.pi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrevio.mobile.CoreActivity;

public class Memorize extends CoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memorize);
        
        final String PI = Pi.PI;

        // 1. Put Pi to memorization layout, grouped by five digits
        StringBuilder piVisual = new StringBuilder();
        for (int i = 0; i < PI.length(); i++) {
           piVisual.append(PI.charAt(i));
           // A space follows indexes 5, 10, 15 and so on, and index 0 is excluded. The first group
           // therefore holds characters 0 to 5, six in all, and each later group holds five.
           if (i > 0 && (i % 5) == 0) {
               piVisual.append(" ");
           }
        }
        TextView mPiTextView = (TextView) findViewById(R.id.mPiTextView);
        mPiTextView.setText(piVisual.toString());
        
        // 2. Button
        findViewById(R.id.mPiButtonMemorize).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closing the activity returns to the screen that started it.
                finish();
            }
        });
    }
}
