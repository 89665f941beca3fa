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
        
        // This holds the same digits as Pi.PI and must stay in step with it, because Challenge
        // checks input against Pi.PI.
        final String PI = "3.1415926535897932384626433832795028841971693993751058209749445923078164062862089986280348253421170679821480865132823066470938446095505822317253594081284811174502841027019385211055596446229489549303819644288109756659334461284756482337867831652712019091456485669234603486104543266482133936072602491412737245870066063155881748815209209628292540917153643678925903600113305305488204665213841469519415116094330572703657595919530921861173819326117931051185480744623799627495673518857527248912279381830119491298336733624406566430860213949463952247371907021798609437027705392171762931767523846748184676694051320005681271452635608277857713427577896091736371787214684409012249534301465495853710507922796892589235420199561121290219608640344181598136297747713099605187072113499999983729780499510597317328160963185950244594553469083026425223082533446850352619311881710100031378387528865875332083814206171776691473035982534904287554687311595628638823537875937519577818577805321712268066130019278766111959092164201989";

        // 1. Put Pi to memorization layout, grouped by five digits
        StringBuilder piVisual = new StringBuilder();
        // A space follows each character whose index is a positive multiple of 5. That yields
        // "3.1415 92653 58979 …": the first group holds "3." and four decimals, and each later
        // group holds five digits.
        for (int i = 0; i < PI.length(); i++) {
           piVisual.append(PI.charAt(i));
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
                // Closing just returns to the previous screen.
                finish();
            }
        });
    }
}
