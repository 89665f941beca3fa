/*
 * Runs a practice quiz on top of CoreDataActivity's card flipper. Each card shows an element's
 * known fields with the practiced field hidden. correctAnswer and wrongAnswer record the result
 * and can fade in a result panel before moving to the next element. After every flip, the progress
 * counter, correct percentage and optional timer are refreshed from the shared SessionData. When a
 * flip ends with no next element left, the results screen is started with the session, and the
 * activity then finishes.
 */
package com.torrevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

import java.util.List;

public abstract class CorePracticeActivity extends CoreDataActivity {
	private static final String TIP_PREFIX = "tip_";
	private TextView correctPercent;
	private TextView progress;
	protected Chronometer chronometer;
	private Animation fadeIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		// The fade-in lasts twice the platform default. fillAfter keeps the result panel at full
		// opacity after the animation, because showResult makes the panel INVISIBLE before
		// starting it.
		fadeIn.setDuration(fadeIn.getDuration() * 2);
		fadeIn.setFillAfter(true);

		correctPercent = (TextView) findViewById(getCorrectPercentElementId());
		progress = (TextView) findViewById(getProgressElementId());

		// The configured element may be the Chronometer itself or a container. Only the
		// container's direct children are searched, and the first Chronometer wins. If none is
		// found, chronometer stays null and doPostFlipStuff skips timer updates.
		View chronometerView = findViewById(getChronometrElementId());
		if (chronometerView != null) {
			if (chronometerView instanceof Chronometer) {
				chronometer = (Chronometer) chronometerView;
			} else {
				ViewGroup container = (ViewGroup) chronometerView;
				for (int i = 0; i < container.getChildCount(); i++) {
					View view = container.getChildAt(i);
					if (view instanceof Chronometer) {
						this.chronometer = (Chronometer) view;
						break;
					}
				}
			}
		}
	}

	@Override
	protected SessionData initSessionData(Bundle savedInstanceState) {
		SessionData result = super.initSessionData(savedInstanceState);
		// The session is cut down to the configured quiz size before any card uses it.
		result.trimForQuiz(Utils.getQuizSize(this), getCoreApp());
		return result;
	}

	@Override
	// called for each card on creation
	protected ViewGroup createCard(ViewFlipper flipper, int layout) {
		ViewGroup card = super.createCard(flipper, layout);
		// The next button is optional. Its clicks reach onClick, which advances to the next
		// element.
		View view = card.findViewById(getNextViewId());
		if (view != null) {
			view.setOnClickListener(this);
		}

		showUsageTip(card);
		return card;
	}

	protected void showUsageTip(ViewGroup card) {
		View view = card.findViewById(getUsageTipId());
		// The tip text is the string resource named TIP_PREFIX followed by the current answer
		// mode.
		if (view != null && view instanceof TextView) {
			((TextView) view).setText(getString(Utils.getStringIdentifier(this, TIP_PREFIX + Utils.getAnswerMode(this))));
		}
	}

	@Override
	public void onClick(View v) {
		// Advancing happens before the superclass sees the click.
		if (v.getId() == getNextViewId()) {
			onNextElement();
		}

		super.onClick(v);
	}

	@Override
	protected void doPostFlipStuff() {
		super.doPostFlipStuff();
		SessionData sessionData = getSessionData();

		int currentIndex = sessionData.getIndex();
		// Progress is shown 1-based, e.g. index 2 of a 10-card session shows "3/10".
		progress.setText((currentIndex + 1) + "/" + sessionData.getSize());

		int correctAnswers = sessionData.getCorrectAnswers();
		// The percentage counts only cards before the current one, and 1 stands in for an index of
		// 0 to avoid dividing by zero. Integer division truncates, e.g. 2 correct at index 3 gives
		// 66%.
		int correctPercent = (correctAnswers * 100) / (currentIndex == 0 ? 1 : currentIndex);
		this.correctPercent.setText(correctPercent + "%");

		if (chronometer != null && Utils.isTimerEnabled(this)) {
			// stop() runs before getTimeRequired() is read. Setting the base to now minus that
			// time makes the chronometer show the time already spent and keep counting from there.
			sessionData.stop();
			chronometer.setBase(SystemClock.elapsedRealtime() - sessionData.getTimeRequired());
			chronometer.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Session timing starts every time the activity becomes visible.
		getSessionData().start();

		View view = findViewById(getChronometrElementId());
		if (view != null) {
			// The whole element is shown or hidden, including any container around the
			// chronometer.
			if (Utils.isTimerEnabled(this)) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void finishFlip(boolean left) {
		super.finishFlip(left);
		SessionData sessionData = getSessionData();
		sessionData.stop();

		if (!sessionData.hasNextElement()) {
			Intent intent = new Intent(Utils.getAction(this, Action.SHOW_QUIZ_RESULTS));
			// The results activity reads the session from "data" and gets the concrete practice
			// class under "QuizActivityType".
			intent.putExtra("data", sessionData);
			intent.putExtra("QuizActivityType", getClass());
			startActivity(intent);
		}

		finish();
	}

	public void correctAnswer(String answer, CoreField practiceField, boolean needExplanation) {
		// The answer is added to the in-memory session and also persisted through the application.
		getSessionData().addAnswer(new Answer(getSessionData().getId(), practiceField.getName(), answer, true));
		storeAnswer(true, practiceField);
		// With an explanation, showResult fades in the verdict and may advance later; without one,
		// the next element follows at once.
		if (needExplanation) {
			showResult(true, answer, practiceField);
		} else {
			onNextElement();
		}
	}

	@Override
	protected void fillCardData(View card, Element element, int index, List<CoreField> fields) {
		// first fill field labels and values
		ViewGroup layout = (ViewGroup) card.findViewById(getElementLayoutContainerId());
		// Labels and values are filled first so that the practice field's view exists and can be
		// found by its tag.
		fillKnownElementLayout(layout, element, fields);

		// second hide values of practicing field
		SessionData sessionData = getSessionData();
		// INVISIBLE hides the practiced value but keeps its space in the layout.
		View view = card.findViewWithTag(sessionData.getPracticeField(index).getName());
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		// The card's tag holds its practice field for later lookups.
		card.setTag(sessionData.getPracticeField(index));
		resetCard(card);
		listener.onFillCard(card, element);
	}

	protected void resetCard(View card) {
		// The answer panel is restored and the result panel hidden, undoing showResult. The status
		// panel's animation must be cleared, because fillAfter would otherwise keep it faded in.
		card.findViewById(getAnswerPanelElementId()).setVisibility(View.VISIBLE);
		card.findViewById(getAnswerPanelElementId()).clearAnimation();

		card.findViewById(getAnswerResultsStatusPanelElementId()).clearAnimation();
		card.findViewById(getAnswerResultsStatusPanelElementId()).setVisibility(View.GONE);
	}

	protected void showResult(boolean correct, String answer, CoreField field) {
		View card = getCurrentCard();
		TextView resultText = (TextView) card.findViewById(getCorrectAnswerElementId());
		View proceedView = card.findViewById(getNextViewId());
		// A correct answer shows the fixed correct string. A wrong answer shows the text passed
		// in, which wrongAnswer fills with the correct answer.
		if (correct) {
			resultText.setText(getCorrectStringId());
			resultText.setCompoundDrawablesWithIntrinsicBounds(getCorrectDrawable(), 0, 0, 0);
		} else {
			getSessionData().getPracticeField(getSessionData().getIndex());
			resultText.setText(answer);
			resultText.setCompoundDrawablesWithIntrinsicBounds(getIncorrectDrawable(), 0, 0, 0);
		}

		// The animation listener decides whether to auto-advance. With no proceed view, or for a
		// correct answer, onAnimationEnd moves on. For a wrong answer with a proceed view, the
		// listener is removed and the user must tap next.
		if (proceedView == null) {
			fadeIn.setAnimationListener(this);
		} else if (correct) {
			fadeIn.setAnimationListener(this);
			proceedView.setVisibility(View.GONE);
		} else {
			fadeIn.setAnimationListener(null);
			proceedView.setVisibility(View.VISIBLE);
		}

		card.findViewById(getAnswerPanelElementId()).setVisibility(View.GONE);
		View animationBlock = card.findViewById(getAnswerResultsStatusPanelElementId());
		// The panel starts INVISIBLE so it only appears as the fade-in runs.
		animationBlock.setVisibility(View.INVISIBLE);
		animationBlock.startAnimation(fadeIn);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// Only the fade-in advances; other animations are left to the superclass.
		if (animation == fadeIn) {
			onNextElement();
		}
	}

	public void wrongAnswer(String answer, String correctAnswer, CoreField practiceField, boolean needExplanation) {
		getSessionData().addAnswer(new Answer(getSessionData().getId(), practiceField.getName(), answer, false));
		storeAnswer(false, practiceField);
		if (needExplanation) {
			showResult(false, correctAnswer, practiceField);
		} else {
			onNextElement();
		}

		// In vibration mode, a wrong answer also vibrates for 200 ms after being recorded.
		if (Utils.isVibroMode(this)) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	private void storeAnswer(boolean correct, CoreField field) {
		// Persists correctness per session id and field.
		getCoreApp().storeAnswer(getSessionData().getId(), field, correct);
	}

	protected abstract int getNextViewId();

	protected abstract int getUsageTipId();

	protected abstract int getCorrectPercentElementId();

	protected abstract int getProgressElementId();

	protected abstract int getChronometrElementId();

	protected abstract int getCorrectStringId();

	protected abstract int getCorrectDrawable();

	protected abstract int getIncorrectDrawable();

	protected abstract int getCorrectAnswerElementId();

	protected abstract int getAnswerPanelElementId();

	protected abstract int getAnswerResultsStatusPanelElementId();

	protected abstract int getCorrectnessIndicatorImageViewId();

}
