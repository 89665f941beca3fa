/*
 * Supplies quiz data from an SQLite table named DATA, which is filled from the "data" JSON raw
 * resource, and loads media descriptions from the "media" raw resource. It also records each
 * answer through an answers database adapter and builds the order of element ids for a session.
 * getInstance creates one shared object, and the base class calls back into the hooks here for the
 * table name, dataset file, element reader, session cursor and media import. A session runs in
 * plain id order, in shuffled order, or in a smart-study order that ranks ids by weights computed
 * from stored answers.
 */
package com.torrevio.mobile.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrevio.mobile.AnswerWithWeight;
import com.torrevio.mobile.OrderType;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.Question;
import com.torrevio.mobile.media.ElementMedia;
import com.torrevio.mobile.media.Media;
import com.torrevio.mobile.media.MediaField;
import com.torrevio.mobile.strict.Utils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic SQLite-based data source.
 * <p/>
 * Data json is read from the "data" raw resource, and media json from the "media" raw resource.
 */
public class GenericSQLiteDataSource extends BaseSQLiteDataSource {

    /**
     * Table name given to the helper built in createHelper; the session cursor reads it back from
     * the helper, not from this constant.
     */
    private static final String DATA_TABLE_NAME = "DATA";
    private static final String MEDIA_JSON_FILENAME = "media";
    private static final String DATA_JSON_FILENAME = "data";

    private static GenericSQLiteDataSource instance;

    /**
     * Created lazily by getAnswersAdapter and then reused; storeAnswer and setupSmartStudy open it
     * before each use and close it afterwards.
     */
    private AnswersDatabaseAdapter answersAdapter;

    protected GenericSQLiteDataSource(Context context) {
        super(context, false);
    }

    @Override
    protected Cursor getSessionDataCursor(SQLiteDatabase db, String[] sessionFields) {
        // A group stored in preferences limits the rows to those whose group field equals it, and
        // every session cursor is ordered by ascending id.
        String group = Utils.getStringPreference(Preference.GROUP, app);
        String selection = null;
        String[] selectionArgs = null;
        // a blank group means no filtering
        if (!Utils.isBlank(group)) {
            selection = app.getGroupField().getName() + "=?";
            selectionArgs = new String[] { group };
        }
        return db.query(helper.getDataTableName(), sessionFields, selection, selectionArgs, null, null,
                CommonFields.ID.getName() + " ASC");
    }

    @Override
    protected ContentValues buildAnswerRow(boolean correctAnswer, Element element) {
        // Always throws, so any caller that reaches it gets an IllegalStateException instead of a
        // row.
        throw new IllegalStateException("Unreachable code.");
    }

    @Override
    protected BaseSQLiteOpenHelper createHelper(Context context) {
        return new BaseSQLiteOpenHelper(context, getDbName(context), null, datasetVersion) {

            @Override
            public String getDataTableName() {
                return DATA_TABLE_NAME;
            }
        };
    }

    @Override
    protected String getDatasetFileName() {
        return DATA_JSON_FILENAME;
    }

    @Override
    protected ElementReader createElementReader(InputStream is) {
        try {
            // The reader gets the application's data fields, and a JSON parse error is rethrown as
            // an unchecked exception.
            return new JSONElementReader(app, is, app.getDataFields().toArray(new CoreField[0]));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void importMedias() {
        JSONObject jsonDataset = Utils.getJSONObject(Utils.readRawResource(app, MEDIA_JSON_FILENAME));
        JSONArray mediaElements = Utils.getJSONArray(jsonDataset, CommonFields.MEDIA);
        // A missing url prefix defaults to the empty string, and URLs are then kept as written.
        String urlPrefix = jsonDataset.optString(CommonFields.URL_PREFIX.getName(), "");
        Media[] medias = new Media[mediaElements.length()];
        for (int i = 0; i < mediaElements.length(); i++) {
            JSONObject jsonObject = Utils.getJSONObject(mediaElements, i);
            try {
                // Each media URL is rewritten in place as the prefix plus its own value, e.g.
                // prefix "img/" and "a.png" give "img/a.png"; a media object without a URL makes
                // get throw, which becomes an IllegalStateException and stops the import.
                jsonObject.putOpt(MediaField.URL.getName(), urlPrefix + jsonObject.get(MediaField.URL.getName()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            medias[i] = new ElementMedia(new JSONElement(jsonObject));
        }
        // All medias are handed over in one call, after every entry has been built.
        app.getMediaManager().addOrUpdateMedias(medias);
    }

    @Override
    public void storeAnswer(int elementId, CoreField practiceField, boolean correctAnswer) {
        AnswersDatabaseAdapter dbAdapter = getAnswersAdapter();
        try {
            // The row is written only if the adapter opens for writing, and the finally block
            // closes the adapter either way; a right answer is stored as 1 and a wrong one as -1,
            // together with the current time and the practice field name.
            if (dbAdapter.openToWrite()) {
                dbAdapter.insert(System.currentTimeMillis(), elementId, correctAnswer ? 1 : -1,
                        practiceField.getName());
            }
        } finally {
            dbAdapter.close();
        }
    }

    private AnswersDatabaseAdapter getAnswersAdapter() {
        if (answersAdapter == null) {
            answersAdapter = new AnswersDatabaseAdapter(app);
        }
        return answersAdapter;
    }

    @Override
    public SessionData createSessionData() {
        return createSessionData(Utils.getExaminationOrder(app));
    }

    @Override
    public SessionData createSessionData(OrderType orderType) {
        SessionData sessionData;
        // Any order type other than SHUFFLE and SMART_STUDY uses the ids in the order getIds
        // returns them.
        switch (orderType) {
        case SHUFFLE:
            sessionData = app.createSessionData(setupShuffle());
            break;
        case SMART_STUDY:
            sessionData = app.createSessionData(setupSmartStudy());
            break;
        default:
            sessionData = app.createSessionData(getIds());
            break;
        }
        return sessionData;
    }

    private int[] setupShuffle() {
        int[] data = getIds();

        // randomise
        Utils.shuffleArray(data);
        return data;
    }

    private int[] setupSmartStudy() {

        try {
            getAnswersAdapter().openToRead();
            Cursor answers = getAnswersAdapter().getAllAnswers();
            int count = answers.getCount();
            // Zero or one stored answer falls back to a plain shuffle, and the finally block still
            // closes the adapter after that return.
            if (count < 2) {
                answers.close();
                return setupShuffle();
            } else {
                // transforms Cursor to AnswerWithWeight[]
                AnswerWithWeight[] answerArray = new AnswerWithWeight[count];
                answers.moveToFirst();
                for (int i = 0; i < answerArray.length; i++) {
                    answerArray[i] = new AnswerWithWeight(answers);
                    answers.moveToNext();
                }
                // The cursor is closed here and on the short path above; an exception in the loop
                // above leaves it open.
                answers.close();
                // Sorting by answer time makes the first entry the oldest and the last the newest,
                // and these two times are what setWeight receives as t1 and tn.
                Arrays.sort(answerArray, new Comparator<AnswerWithWeight>() {

                    @Override
                    public int compare(AnswerWithWeight object1, AnswerWithWeight object2) {
                        return Long.valueOf(object1.time).compareTo(Long.valueOf(object2.time));
                    }
                });

                long t1 = answerArray[0].time;
                long tn = answerArray[answerArray.length - 1].time;

                int[] allIds = getIds();
                // Every known id gets a Question, so ids that were never answered still take part
                // in the ranking.
                HashMap<Integer, Question> qs = new HashMap<Integer, Question>();
                for (int id : allIds) {
                    qs.put(id, new Question(id));
                }

                for (AnswerWithWeight answer : answerArray) {
                    answer.setWeight(t1, tn);

                    Question question = qs.get(answer.dataId);
                    // Answers whose id is not in the current dataset are skipped.
                    if (question != null) {
                        question.weight += answer.weight;
                    }
                }

                Collection<Question> questions = qs.values();
                Iterator<Question> iterator = questions.iterator();

                // drops questions that are already known well enough
                while (iterator.hasNext()) {
                    Question next = iterator.next();
                    // Only weights strictly above 0.5 are dropped, so a question at exactly 0.5
                    // stays; removing through the values iterator also removes the entry from the
                    // map.
                    if (next.weight > 0.5) {
                        iterator.remove();
                    }
                }

                Question[] sortedQuestions = questions.toArray(new Question[0]);
                // Ascending weight puts the lowest-weighted questions first in the session.
                Arrays.sort(sortedQuestions, new Comparator<Question>() {

                    @Override
                    public int compare(Question question1, Question question2) {
                        return Double.valueOf(question1.weight).compareTo(question2.weight);
                    }
                });

                int[] data = new int[sortedQuestions.length];
                int index = 0;
                for (Question question : sortedQuestions) {
                    data[index++] = question.dataId;
                }
                // If every question was dropped, the session falls back to a shuffle of all ids
                // instead of being empty.
                if (data.length == 0) {
                    data = setupShuffle();
                }
                return data;
            }
        } catch (Exception e) {
            // Any failure while reading or ranking is printed, and the method then returns an
            // empty id array after the adapter is closed.
            e.printStackTrace();
        } finally {
            getAnswersAdapter().close();
        }
        return new int[0];
    }

    /**
     * Instantiates new instance if needed and passes single-instance
     * 
     * @param context
     * @return {@link GenericSQLiteDataSource} instance
     */
    public static synchronized DataSource getInstance(Context context) {
        // Creation is lazy and synchronized: the context from the first call builds the instance,
        // and contexts passed in later calls are ignored.
        if (instance != null) {
            return instance;
        } else {
            instance = new GenericSQLiteDataSource(context);
            return instance;
        }
    }

}
