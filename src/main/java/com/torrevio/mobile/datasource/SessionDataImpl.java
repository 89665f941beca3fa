/*
 * Holds a session's ordered element ids and a cursor into them through the inherited index; next
 * and previous move the cursor and return -1 at either end. trimForQuiz narrows the ids once to a
 * shuffled quiz subset and sets up the answer set and the per-position practice fields, so it must
 * run before addAnswer, getAnswers or getPracticeField. addAnswer updates the inherited right and
 * wrong counters and notifies the listeners that can still be reached.
 */
package com.torrevio.mobile.datasource;

import com.torrevio.mobile.Answer;
import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.session.SessionDataListener;
import com.torrevio.mobile.strict.Utils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of {@link BaseSessionData}
 *
 */
public class SessionDataImpl extends BaseSessionDataImpl implements SessionData {

    private static final long serialVersionUID = -1524360740142960551L;

    private Set<Answer> answers;
    private int[] data;
    /**
     * testFields[j] is the practice field for data[j], and trimForQuiz rebuilds both arrays
     * together.
     */
    private CoreField[] testFields;
    private boolean trimmed;


    /**
     * Constructor.
     */
    public SessionDataImpl(int[] data) {
        super();
        this.data = data;
    }

    /**
     * Shuffles the session data and keeps at most quizSize elements that have
     * the practice field, remembering the practice field for each of them.
     * Trimming happens only once.
     */
    @Override
    public void trimForQuiz(int quizSize, CoreApplication<CoreField> coreApplication) {
        if (!trimmed) {
            Utils.shuffleArray(data);
            Map<Integer, CoreField> quizData = new HashMap<Integer, CoreField>();
            DataSource dataSource = coreApplication.getDataSource();
            // Stops once quizSize ids are collected or the data runs out, and skips elements that
            // lack non-blank content in the practice field; a repeated id counts once because the
            // map is keyed by id. E.g. ten ids, quizSize 3 and five eligible ids keep the first
            // three eligible ids after the shuffle.
            for (int i = 0; i < data.length && quizData.size() < quizSize; i++) {
                Element element = dataSource.getElement(data[i]);
                CoreField practiceField = Utils.getPracticeField(coreApplication);
                if (element.has(practiceField)) {
                    quizData.put(data[i], practiceField);
                }
            }
            data = new int[quizData.size()];
            int i = 0;
            for (Integer id : quizData.keySet()) {
                data[i] = id;
                i++;
            }
            // The map's key order is not the shuffled order, so the kept ids are shuffled again.
            Utils.shuffleArray(data);
            answers = new HashSet<Answer>();
            testFields = new CoreField[data.length];
            for (int j = 0; j < data.length; j++) {
                testFields[j] = quizData.get(data[j]);
            }
            // Set only after all arrays are rebuilt, so every later call leaves the session
            // unchanged.
            trimmed = true;
        }
    }

    @Override
    public int getId() {
        return data[index];
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public int next() {
        if (hasNextElement()) {
            setIndex(index + 1);
            return data[index];
        } else {
            return -1;
        }
    }

    @Override
    public int getNextId() {
        return hasNextElement() ? data[index + 1] : -1;
    }

    @Override
    public int previous() {
        if (hasPreviousElement()) {
            setIndex(index - 1);
            return data[index];
        } else {
            return -1;
        }
    }

    @Override
    public int getPreviousId() {
        return hasPreviousElement() ? data[index - 1] : -1;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean hasNextElement() {
        // With empty data, length - 1 is -1, so there is never a next element.
        return index < (data.length - 1);
    }

    @Override
    public boolean hasPreviousElement() {
        return index > 0;
    }

    @Override
    public Set<Answer> getAnswers() {
        return Collections.unmodifiableSet(answers);
    }

    @Override
    public CoreField getPracticeField(int index) {
        // The parameter is a position in data, not an id, and it shadows the inherited index.
        return testFields[index];
    }

    @Override
    public void addAnswer(Answer answer) {
        // The counters rise on every call, even when an equal answer is already in the set.
        if (answer.isRight()) {
            correctAnswers++;
        } else {
            wrongAnswers++;
        }
        answers.add(answer);
        for (WeakReference<SessionDataListener> listenerRef : getListeners().values()) {
            SessionDataListener listener = listenerRef.get();
            // Listeners whose references have been cleared are skipped, not removed.
            if (listener != null) {
                listener.onSessionDataAnswer(answer);
            }
        }
    }

    /**
     * @return session data
     */
    @Override
    public int[] getData() {
        // Returns the internal array itself, so any change the caller makes changes the session
        // order.
        return data;
    }
}
