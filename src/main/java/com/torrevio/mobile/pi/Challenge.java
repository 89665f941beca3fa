/*
 * Runs a recall quiz in which the user types pi on a twelve-key keypad, and each key is checked
 * against the next character of the stored pi string. The typed text lives in userInput. pressChar
 * appends a character, refreshes the shown input and digit count, and on a wrong character marks
 * it red, vibrates, shows the correct next character and swaps the keypad layout for the error
 * layout. Passing the null character resets the input; onCreate and the retry button both do this
 * before showing the keypad again.
 */
package com.torrevio.mobile.pi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevio.mobile.CoreActivity;

public class Challenge extends CoreActivity {

    private TextView  mNumberOfDigits;
    private TextView  mUserInput;
    private TextView  mCorrectNext;
    private LinearLayout  mInputLayout;
    private LinearLayout  mErrorLayout;

    /**
     * Index 11 holds the blank key, which reaches the default case of the click handler and does
     * nothing.
     */
    private Button[] buttons = new Button[12];

    /**
     * Its length is the index of the next expected character of pi.
     */
    private String userInput = new String();

    /**
     * Vibration length in milliseconds, as Vibrator.vibrate(long) expects.
     */
    private final long WRONG_ANSWER_VIBRO_LENGTH = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge);

        findViews();
        setListeners();
        
        clearInput();
        showInput();
    }

    private void findViews() {
        mNumberOfDigits = (TextView) this.findViewById(R.id.mNumberOfDigits);
        mUserInput = (TextView) this.findViewById(R.id.mUserInput);
        mCorrectNext = (TextView) this.findViewById(R.id.mCorrectNext);
        buttons[0] = (Button) this.findViewById(R.id.btn_b1);
        buttons[1] = (Button) this.findViewById(R.id.btn_b2);
        buttons[2] = (Button) this.findViewById(R.id.btn_b3);
        buttons[3] = (Button) this.findViewById(R.id.btn_b4);
        buttons[4] = (Button) this.findViewById(R.id.btn_b5);
        buttons[5] = (Button) this.findViewById(R.id.btn_b6);
        buttons[6] = (Button) this.findViewById(R.id.btn_b7);
        buttons[7] = (Button) this.findViewById(R.id.btn_b8);
        buttons[8] = (Button) this.findViewById(R.id.btn_b9);
        buttons[9] = (Button) this.findViewById(R.id.btn_bpoint);
        buttons[10] = (Button) this.findViewById(R.id.btn_b0);
        buttons[11] = (Button) this.findViewById(R.id.btn_bempty);
        mInputLayout = (LinearLayout) this.findViewById(R.id.mInputLayout);
        mErrorLayout = (LinearLayout) this.findViewById(R.id.mErrorLayout);
    }

    private void setListeners() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(buttonClick);
        }
        
        this.findViewById(R.id.mButtonTryAgain).setOnClickListener(mButtonTryAgainClick);
        this.findViewById(R.id.mButtonGoHome).setOnClickListener(mButtonGoHomeClick);
    }

    private View.OnClickListener buttonClick = new View.OnClickListener() {
        public void onClick(View v) {

            // The decimal point is entered as a character like any digit, so it is judged against
            // the character of Pi.PI at its position.
            switch (v.getId()) {
            case R.id.btn_b1:
                pressChar('1');
                break;
            case R.id.btn_b2:
                pressChar('2');
                break;
            case R.id.btn_b3:
                pressChar('3');
                break;
            case R.id.btn_b4:
                pressChar('4');
                break;
            case R.id.btn_b5:
                pressChar('5');
                break;
            case R.id.btn_b6:
                pressChar('6');
                break;
            case R.id.btn_b7:
                pressChar('7');
                break;
            case R.id.btn_b8:
                pressChar('8');
                break;
            case R.id.btn_b9:
                pressChar('9');
                break;
            case R.id.btn_bpoint:
                pressChar('.');
                break;
            case R.id.btn_b0:
                pressChar('0');
                break;
            default:
                break;
            }
        }
    };

    private View.OnClickListener mButtonTryAgainClick = new View.OnClickListener() {
        public void onClick(View v) {
            clearInput();
            showInput();
        }
    };

    private View.OnClickListener mButtonGoHomeClick = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private void pressChar(char c) {
        // The expected character is read before the input grows, at the position the new character
        // will take.
        final char correct = Pi.PI.charAt(userInput.length());

        if (c != '\0') {
            userInput += c;
        } else {
            userInput = new String();
        }

        // Up to 15 characters are shown whole; beyond that only the last 12 appear after an
        // ellipsis. For example, 20 typed characters show "..." followed by characters 9 to 20.
        if (userInput.length() <= 15) {
            mUserInput.setText(userInput);
        }
        else {
            mUserInput.setText("..." + userInput.substring(userInput.length() - 12));
        }

        // The decimal point is not counted, so "3.14" shows 3 DIGITS.
        int countOfDigits = 0;
        for(int i = 0; i < userInput.length(); i++){
            if (userInput.charAt(i) != '.') 
                countOfDigits++;
        }

        mNumberOfDigits.setText(countOfDigits + " DIGITS");

        // A reset never counts as a mistake. The wrong character stays in userInput, so the retry
        // button has to clear it.
        if(c != correct && c != '\0'){

            SpannableString content = new SpannableString(mUserInput.getText().toString());
            // Colours only the last shown character, the one just typed, whether or not the text
            // was shortened.
            content.setSpan(new ForegroundColorSpan(Color.RED), content.length() - 1, content.length(), 0);
            mUserInput.setText(content);

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(WRONG_ANSWER_VIBRO_LENGTH);

            onInputMistake(correct);
            showError();
        }
        
    }
    private void onInputMistake(char correct) {
        mCorrectNext.setText("The next digit is " + correct + ".");
    }
    
    private void clearInput() {
        // The null character is a reset signal rather than a key; it empties the input and sets
        // the count to 0 DIGITS.
        pressChar('\0');
    }
    
    private void showInput() {
        mInputLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }
    
    private void showError() {
        mInputLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }
    
}
