/*
 * Shows the outcome of a finished quiz from the BaseSessionData passed under "data": elapsed time,
 * correct percentage, and buttons to try again, review wrong answers or go home. Any button click
 * starts the chosen activity and then finishes this one.
 */
package com.torrevio.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.torrevio.mobile.datasource.BaseSessionData;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

import java.nio.IntBuffer;
import java.util.Set;

public abstract class CoreQuizResultsActivity extends CoreActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getTryAgainViewId()) {
			startActivity(Action.START_QUIZ);
		} else if (id == getReviewViewId()) {
			Set<Answer> answers = getSessionData().getAnswers();
			// The buffer is sized for all answers but filled only with wrong ones, so its position
			// is the count. E.g. 5 answers with 2 wrong leave position 2 and yield a 2-element
			// array.
			IntBuffer incorrectIds = IntBuffer.allocate(answers.size());
			for (Answer answer : answers) {
				if (!answer.isRight()) {
					incorrectIds.put(answer.getElementId());
				}
			}
			// adjust buffer to the correct data size
			int dataSize = incorrectIds.position();
			incorrectIds.position(0);
			int[] incorrectAnswers = new int[dataSize];
			incorrectIds.get(incorrectAnswers, 0, dataSize);
			// A new session of just the wrongly answered elements is opened in the data view.
			SessionData sessionData = getCoreApp().createSessionData(incorrectAnswers);
			Intent intent = new Intent(Utils.getAction(this, Action.SHOW_DATA));
			intent.putExtra("data", sessionData);
			startActivity(intent);
		} else if (id == getHomeViewId()) {
			startActivity(getHomeIntent());
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());
		TextView timer = (TextView) findViewById(getTimeTextViewId());
		BaseSessionData baseSession = getSessionData();
		int correctAnswers = baseSession.getCorrectAnswers();
		int incorrectAnswers = baseSession.getWrongAnswers();
		// Time is reduced to whole seconds, then printed as minutes and seconds, each zero-padded
		// below 10. E.g. 125 s shows "02:05".
		long time = baseSession.getTimeRequired() / DateUtils.SECOND_IN_MILLIS;
		timer.setText(new StringBuilder().append(getString(getTimeRequiredStringId())).append(" ").append((time / 60 > 9 ? "" : "0")).append(time / 60).append(":")
				.append((time % 60 > 9 ? "" : "0")).append(time % 60).toString());
		// The percentage is truncated and taken over all answers, e.g. 7 correct and 3 wrong give
		// 70.
		int correctPercent = (correctAnswers * 100) / (correctAnswers + incorrectAnswers);
		String summaryText = correctPercent + getPercentPostfix();
		((TextView) findViewById(getCorrectPercentageTextViewId())).setText(summaryText);

		View view = findViewById(getHomeViewId());
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(getTryAgainViewId());
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(getReviewViewId());
		if (view != null) {
			// Review is offered only when wrong answers exist; otherwise the button is removed.
			if (incorrectAnswers > 0) {
				view.setOnClickListener(this);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		View adView = findViewById(Utils.getIdentifier(this, "adview"));
		if (adView != null) {
			getCoreApp().showAds(adView);
		}
	}

	protected String getPercentPostfix() {
		return getString(R.string.correct_percent_postfix);
	}

	protected BaseSessionData getSessionData() {
		// The session arrives under "data", as CorePracticeActivity.finishFlip puts it.
		return (BaseSessionData) getIntent().getExtras().get("data");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The elapsed-time row follows the timer setting each time the screen becomes visible.
		View view = findViewById(getTimeElapsedRowId());
		if (view != null) {
			if (Utils.isTimerEnabled(this)) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	protected abstract int getActivityLayout();

	protected abstract int getTimeTextViewId();

	protected abstract int getTimeRequiredStringId();

	protected abstract int getCorrectPercentageTextViewId();

	protected abstract int getHomeViewId();

	protected abstract int getTryAgainViewId();

	protected abstract int getReviewViewId();

	protected abstract int getTimeElapsedRowId();
}
