/*
 * Keeps all data elements in memory and supplies the id arrays that drive practice sessions.
 * getIds yields either every id or those in the group chosen in preferences; createSessionData
 * orders them as stored, shuffles them, or, for smart study, ranks them by past answers from the
 * answers database. storeAnswer writes one row per answer into that database through a lazily
 * created adapter, which smart study also reads. Text and field filters scan the element list and
 * return matching ids, and getElement serves single elements from a cache filled on first use.
 */
package com.torrevio.mobile.datasource;

import android.app.ProgressDialog;
import android.database.Cursor;

import com.torrevio.mobile.AnswerWithWeight;
import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.OrderType;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.Question;
import com.torrevio.mobile.strict.Utils;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Base <code>DataSource</code> implementation that keeps data elements in memory. Getting data elements depends on
 * getElements method. Answers are stored in the answers database, right ones with weight 1 and wrong ones with
 * weight -1.
 */
@Deprecated
public abstract class AbstractInMemoryDataSource extends BaseDataSource implements DataSource {

    private static final int FILTERED_RESULT_MAX_SIZE = 100;

    /**
     * Filled once by getElement and read by position, so it has to line up with ids.
     */
    private Element[] readCache;
    private AnswersDatabaseAdapter dbAdapter;

    /**
     * Every element id; getElement searches it by binary search, so it must be sorted ascending
     * and in the same order as the getElements list.
     */
    protected int[] ids;

    /**
     * Returns {@link Element} list
     */
    abstract protected List<Element> getElements();

    abstract protected CoreApplication<CoreField> getApplicationContext();

    /**
     * Gets data element id array respecting group settings
     * 
     * @return data element id array
     */
    protected int[] getIds() {

        CoreApplication<CoreField> application = getApplicationContext();
        String group = Utils.getStringPreference(Preference.GROUP, application);

        int[] ids;

        if (Utils.isBlank(group)) {
            // A copy, so callers such as setupShuffle can reorder the result without changing the
            // ids field.
            ids = new int[this.ids.length];
            System.arraycopy(this.ids, 0, ids, 0, this.ids.length);
        } else {
            ids = filterElements(application.getGroupField(), group);
        }

        return ids;
    }

    @Override
    public Iterator<Element> getElements(final CoreField sortField) {
        List<Element> collection = getElements();
        if (sortField != null) {
            Collections.sort(collection, new Comparator<Element>() {

                private Boolean intField;

                @Override
                public int compare(Element lhs, Element rhs) {

                    // The field type is checked on the first comparison and kept for the rest of
                    // the sort.
                    if (intField == null) {
                        intField = sortField.getType() == FieldType.INT;
                    }

                    int result;

                    if (intField) {
                        Integer left = lhs.getInt(sortField);
                        Integer right = rhs.getInt(sortField);
                        result = left.compareTo(right);
                    } else {
                        String left = lhs.getString(sortField);
                        String right = rhs.getString(sortField);
                        result = left.compareTo(right);
                    }

                    return result;
                }
            });
        }
        return collection.iterator();
    }

    @Override
    public int getSize() {
        return ids.length;
    }

    @Override
    public int[] filterElements(CoreField field, String expected) {
        int size = getSize();
        List<Element> collection = getElements();

        // Sized to the total element count, the most matches one field can produce.
        IntBuffer filtered = IntBuffer.allocate(size);

        for (Element data : collection) {
            String actual = data.getString(field);
            // Matching is exact and case-sensitive; an element whose value is null never matches,
            // since expected is the receiver.
            if (expected.equals(actual)) {
                filtered.put(data.getInt(CommonFields.ID));
            }
        }

        int[] result = new int[filtered.position()];

        filtered.position(0);
        filtered.get(result);

        return result;
    }

    @Override
    public int[] filterElements(String text, List<CoreField> fields, ProgressDialog dialog) {
        IntBuffer filtered = IntBuffer.allocate(FILTERED_RESULT_MAX_SIZE);
        List<Element> collection = getElements();

        int count = 0;
        for (Element data : collection) {
            // Progress is the index of the element about to be checked, starting at 0.
            dialog.setProgress(count++);

            StringBuilder content = new StringBuilder();
            for (CoreField key : fields) {
                if (data.has(key)) {
                    // Values of the fields the element has are joined with spaces so the
                    // similarity test sees them as one text.
                    content.append(data.getString(key)).append(" ");
                }
            }
            if (Utils.isContainsSimilarWords(content.toString(), text)) {
                filtered.put(data.getInt(CommonFields.ID));
                // Scanning stops once FILTERED_RESULT_MAX_SIZE (100) ids are collected, so later
                // matches are not returned.
                if (!filtered.hasRemaining()) {
                    break;
                }
            }
        }

        int[] result = new int[filtered.position()];

        filtered.position(0);
        filtered.get(result, 0, result.length);

        return result;
    }

    @Override
    public void storeAnswer(int dataId, CoreField practicedField, boolean correct) {

        AnswersDatabaseAdapter adapter = getDBAdapter();

        try {
            if (adapter.openToWrite()) {
                // Each answer row holds the current time, the element id, weight 1 for right or -1
                // for wrong, and the practiced field's name.
                adapter.insert(System.currentTimeMillis(), dataId, correct ? 1 : -1, practicedField.getName());
            }
        } finally {
            // Closed even if opening fails. The adapter object itself is kept and reused through
            // getDBAdapter.
            adapter.close();
        }
    }

    private AnswersDatabaseAdapter getDBAdapter() {

        if (dbAdapter == null) {
            dbAdapter = new AnswersDatabaseAdapter(getApplicationContext());
        }

        return dbAdapter;
    }

    @Override
    public SessionData createSessionData() {
        // The order comes from the user's examination-order setting.
        return createSessionData(Utils.getExaminationOrder(getApplicationContext()));
    }

    @Override
    public SessionData createSessionData(OrderType orderType) {

        CoreApplication<CoreField> application = getApplicationContext();

        SessionData data;

        switch (orderType) {

        case SHUFFLE:
            data = application.createSessionData(setupShuffle());
            break;

        case SMART_STUDY:
            data = application.createSessionData(setupSmartStudy());
            break;

        // Any other order type keeps the ids in getIds order.
        default:
            data = application.createSessionData(getIds());
            break;

        }

        return data;
    }

    /**
     * Gets data element id array and shuffles it
     * 
     * @return shuffled data element id array
     */
    private int[] setupShuffle() {
        int[] ids = getIds();
        Utils.shuffleArray(ids);
        return ids;
    }

    private int[] setupSmartStudy() {

        int[] ids;

        try {
            // The adapter is closed in the finally block on every path, including the early
            // returns that fall back to shuffling.
            getDBAdapter().openToRead();

            Cursor cursor = getDBAdapter().getAllAnswers();

            int size = cursor.getCount();

            // With fewer than two stored answers there is no time span to weight against, so a
            // plain shuffle is used.
            if (size < 2) {
                cursor.close();
                return setupShuffle();
            }

            AnswerWithWeight[] answers = new AnswerWithWeight[size];

            cursor.moveToFirst();

            for (int i = 0, mi = answers.length; i < mi; i++) {
                answers[i] = new AnswerWithWeight(cursor);
                cursor.moveToNext();
            }

            cursor.close();

            // Oldest answer first, so the first and last entries give the earliest and latest
            // answer times.
            Arrays.sort(answers, new Comparator<AnswerWithWeight>() {

                @Override
                public int compare(AnswerWithWeight lhs, AnswerWithWeight rhs) {
                    Long rhsTime = rhs.time;
                    Long lhsTime = lhs.time;
                    return lhsTime.compareTo(rhsTime);
                }
            });

            long epochTime = answers[0].time;
            long epochMaxTime = answers[answers.length - 1].time;

            int[] dataIds = getIds();

            HashMap<Integer, Question> questions = new HashMap<Integer, Question>();

            // Only ids in the current group get a Question; answers for other elements are skipped
            // by the null check below.
            for (int i = 0, mi = dataIds.length; i < mi; i++) {
                questions.put(dataIds[i], new Question(dataIds[i]));
            }

            for (AnswerWithWeight answer : answers) {
                answer.setWeight(epochTime, epochMaxTime);

                Question question = questions.get(answer.dataId);

                if (question != null) {
                    question.weight += answer.weight;
                }
            }

            Collection<Question> collection = questions.values();
            Iterator<Question> iterator = collection.iterator();

            while (iterator.hasNext()) {
                Question question = iterator.next();
                // Questions whose accumulated weight ends above 0.5 are dropped; one at 0.6 goes,
                // one at 0.5 stays.
                if (question.weight > 0.5) {
                    iterator.remove();
                }
            }

            Question[] elements = collection.toArray(new Question[0]);

            // Lowest weight first, so the least mastered elements lead the session; one at -1.0
            // comes before one at 0.3.
            Arrays.sort(elements, new Comparator<Question>() {

                @Override
                public int compare(Question lhs, Question rhs) {
                    return Double.valueOf(lhs.weight).compareTo(rhs.weight);
                }
            });

            ids = new int[elements.length];
            int i = 0;

            for (Question question : elements) {
                ids[i++] = question.dataId;
            }

            // If every question was dropped, a shuffle of all ids is used so the session is not
            // empty.
            if (ids.length == 0) {
                return setupShuffle();
            }

            return ids;

        } catch (Exception e) {
            // Any failure while reading or ranking answers gives an empty id array.
            e.printStackTrace();
            return new int[0];
        } finally {
            getDBAdapter().close();
        }
    }

    /**
     * Gets data element by id. This implementation caches all data after the first element read
     * 
     * @param id data element id
     * @return data element
     */
    @Override
    public Element getElement(int id) {

        if (readCache == null) {
            // The array is sized from getSize, i.e. ids.length; the list is expected to hold one
            // element per id in ids order.
            readCache = getElements().toArray(new Element[getSize()]);
        }

        // The position of the id in the sorted ids array is used as the index into readCache.
        int index = Arrays.binarySearch(ids, id);
        return readCache[index];
    }

    @Override
    public String getLocale() {
        // Returns the device's default language code, such as "en".
        return Locale.getDefault().getLanguage();
    }
}
