package com.torrevio.mobile.datasource;

import com.torrevio.mobile.Answer;
import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.session.SessionDataListener;

import java.io.Serializable;
import java.util.Set;

/**
 * Position, answers and timing of one session over a fixed list of element ids.
 */
public interface BaseSessionData extends Serializable {

	/**
	 * The current element position within the session data.
	 * 
	 * @return current element position of the session data
	 */
	int getIndex();

	/**
	 * The element ID identifying the current element.
	 * 
	 * @return ID of the current element
	 */
	int getId();

	/**
	 * Sets the current position within the session data. An exception may be thrown when the specified index is outside of the range from <tt>0</tt>
	 * to <tt>size() - 1</tt> depending on the actual data source implementation.
	 * 
	 * @param i
	 * @throws IndexOutOfBoundsException
	 */
	void setIndex(int i);

	/**
	 * Moves to the previous element within the session data.
	 * 
	 * @return ID of the previous element.
	 */
	int previous();

	/**
	 * @return ID of the previous element
	 */
	int getPreviousId();

	/**
	 * Moves to the next element within the session data.
	 * 
	 * @return ID of the next element
	 */
	int next();

	/**
	 * @return ID of the next element
	 */
	int getNextId();

	/**
	 * Gets the data ids.
	 * 
	 * @return data of this dataset
	 */
	int[] getData();

	/**
	 * The number of elements within the session data.
	 * 
	 * @return size of the session data
	 */
	int getSize();

	/**
	 * @return set of answers given so far
	 */
	Set<Answer> getAnswers();

	/**
	 * Starts this session, sets its start timestamp.
	 */
	void start();

	/**
	 * Finishes this session, sets its stop timestamp.
	 */
	void stop();

	/**
	 * @return total time in ms required to finish this session data
	 */
	long getTimeRequired();

	/**
	 * Adds an answer.
	 * 
	 * @param answer
	 */
	void addAnswer(Answer answer);

	/**
	 * Milliseconds of elapsed real time since boot at start, or 0 before start.
	 */
	long getStartTime();

	/**
	 * Reduces the size of this data set to a maximum of numberOfQuestions for quiz.
	 * 
	 * @param numberOfQuestions
	 * @param app
	 */
	void trimForQuiz(int numberOfQuestions, CoreApplication<CoreField> app);

	/**
	 * The field practiced for the element at the given index in this session.
	 */
	CoreField getPracticeField(int index);

	/**
	 * Number of answers counted as correct so far.
	 */
	int getCorrectAnswers();

	/**
	 * Number of answers counted as wrong so far.
	 */
	int getWrongAnswers();

	/**
	 * True when moving forward from the current position is possible.
	 */
	boolean hasNextElement();

	/**
	 * True when moving back from the current position is possible.
	 */
	boolean hasPreviousElement();

	/**
	 * Listeners are notified of position changes and of the stop.
	 */
	void registerListener(SessionDataListener sessionDataListener);
}
