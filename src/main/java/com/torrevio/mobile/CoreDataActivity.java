package com.torrevio.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.SessionData;

import java.util.List;

/**
 * Deprecated.
 */
@Deprecated
public abstract class CoreDataActivity extends CoreActivity implements View.OnClickListener,
        Animation.AnimationListener {
    /** Animation duration field. */
    private static final int SLIDE_ANIMATION_DURATION = 400;

    /** Session data. */
    private SessionData sessionData;

    /** Data source. */
    protected DataSource dataSource;

    /** Main layout inflater. */
    protected LayoutInflater inflater;

    /** Flipper viewing data. */
    protected ViewFlipper flipper;

    /**
     * Set from the application in onCreate, so the application class must implement
     * DataActivityListener or the cast fails.
     */
    protected DataActivityListener listener;

    /** Right to left animation. */
    Animation slideInRight;

    /** Left to right animation. */
    Animation slideInLeft;

    /** Left to right animation. */
    Animation slideOutRight;

    /** Right to left animation. */
    Animation slideOutLeft;

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById is called for the header and flipper.
        setContentView(getActivityLayout());
        inflater = getLayoutInflater();

        View header = findViewById(getHeaderElementContainerId());
        inflater.inflate(getHeaderLayout(), (ViewGroup) header);

        dataSource = getCoreApp().getDataSource();
        // The session must exist before onStart, because prepareNext reads it there.
        sessionData = initSessionData(savedInstanceState);
        // The makeInAnimation flag picks the entry side, and the makeOutAnimation flag picks the
        // exit side. All four animations share one duration so paired flips stay in step.
        slideInLeft = AnimationUtils.makeInAnimation(this, true);
        slideInLeft.setDuration(SLIDE_ANIMATION_DURATION);

        slideInRight = AnimationUtils.makeInAnimation(this, false);
        slideInRight.setDuration(SLIDE_ANIMATION_DURATION);

        slideOutLeft = AnimationUtils.makeOutAnimation(this, false);
        slideOutLeft.setDuration(SLIDE_ANIMATION_DURATION);

        slideOutRight = AnimationUtils.makeOutAnimation(this, true);
        slideOutRight.setDuration(SLIDE_ANIMATION_DURATION);

        flipper = (ViewFlipper) findViewById(getFlipperElementId());
        flipper.setAnimation(slideInRight);
        flipper.setAnimateFirstView(true);

        // Only the in-animations have listeners, because onAnimationEnd tells the flip direction
        // by the in-animation that ended.
        slideInRight.setAnimationListener(this);
        slideInLeft.setAnimationListener(this);
        listener = (DataActivityListener) getApplication();
        listener.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the next card when the activity resumes with cards already built, because the
        // data may have changed.
        if (flipper.getChildCount() > 1) {
            prepareNext(false);
        }
    }

    /**
     * Creates new session data or restores existing.
     */
    protected SessionData initSessionData(Bundle savedInstanceState) {
        SessionData sessionData;
        // Restored state comes first, then an intent extra, and only then a new session from the
        // application. That last step throws if the selection is empty.
        if (savedInstanceState != null && savedInstanceState.containsKey("data")) {
            sessionData = (SessionData) savedInstanceState.get("data");
        } else if (getIntent().hasExtra("data")) {
            sessionData = (SessionData) getIntent().getSerializableExtra("data");
        } else {
            sessionData = getCoreApp().createSessionData();
        }
        return sessionData;
    }

    protected void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    /**
     * Event handler.
     *
     * @param animation fired animation
     */
    public void onAnimationEnd(Animation animation) {
        // Compared by identity, so these animation objects must not be replaced after onCreate.
        if (animation == slideInRight) {
            // Next screen flipped in.
            doPostFlipStuff();
            prepareNext(false);
            // With two cards after a forward flip, a third card is made so previous and next can
            // both be prepared.
            if (flipper.getChildCount() == 2) {
                // Prepare previous,
                // need at least 3 views to perform both prev and next animations
                // normally.
                preparePrev();
            }
        } else if (animation == slideInLeft) {
            // Previous screen flipped in.
            doPostFlipStuff();
            preparePrev();
        }
    }

    /** {@inheritDoc} */
    public void onAnimationRepeat(Animation animation) {
        // no-op
    }

    /** {@inheritDoc} */
    public void onAnimationStart(Animation animation) {
        // no-op
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        prepareNext(true);
    }

    /**
     * Starts right -> left flip to show next element.
     */
    protected void onNextElement() {
        // Moves current element index,
        // places current element data into next card,
        // inits next flip,
        // fills previous card with data to launch prev flip.
        if (sessionData.next() == -1) {
            // A return of -1 means the session has no more elements. The flip is not shown, and
            // finishFlip gets the direction instead.
            finishFlip(true);
        } else {
            flipper.setInAnimation(slideInRight);
            flipper.showNext();
        }
    }

    /**
     * Starts left -> right flip to show previous element.
     */
    protected void onPrevElement() {
        // Moves current element index,
        // places previous one to previous card,
        // inits prev flip,
        // fills next card with data to launch next flip.
        if (sessionData.previous() == -1) {
            finishFlip(false);
        } else {
            flipper.setInAnimation(slideInLeft);
            flipper.showPrevious();
        }
    }

    /** Puts previous element data into the previous flip card. */
    private void preparePrev() {
        if (sessionData.hasPreviousElement()) {
            ViewGroup card;
            if (flipper.getChildCount() < 3) {
                card = createCard(flipper, getCardLayout());
            } else {
                // With three rotating cards, the previous card sits at (displayed + 2) % 3. For
                // example, when card 0 is displayed, card 2 is the previous one.
                int pos = (flipper.getDisplayedChild() + 2) % 3;
                card = (ViewGroup) flipper.getChildAt(pos);
            }
            Element data = dataSource.getElement(sessionData.getPreviousId());
            // The position passed is one less than the current index.
            fillCardData(card, data, sessionData.getIndex() - 1, getCoreApp().getDataFields());
        }
    }

    /**
     * Fills next flip card with next element data.
     *
     * @param launchFirst flag indicating if first element should be filled
     */
    private void prepareNext(boolean launchFirst) {
        // Fills a card when there is a next element, or when the flipper is still empty, so a
        // one-element session still shows its only element.
        if (sessionData.hasNextElement() || (!sessionData.hasNextElement()
                && flipper.getChildCount() == 0)) {
            ViewGroup card;
            if (flipper.getChildCount() < 3) {
                card = createCard(flipper, getCardLayout());
            } else {
                // The next card is at (displayed + 1) % 3. For example, when card 2 is displayed,
                // card 0 is the next one.
                int pos = (flipper.getDisplayedChild() + 1) % 3;
                card = (ViewGroup) flipper.getChildAt(pos);
            }
            // When launchFirst is true, the current element goes in, not the next one. onStart
            // uses this to fill the first card.
            Element data = dataSource.getElement(launchFirst ? sessionData.getId()
                    : sessionData.getNextId());
            fillCardData(card, data, launchFirst ? sessionData.getIndex()
                    : sessionData.getIndex() + 1, getCoreApp().getDataFields());
        }
    }

    /**
     * Fill viewer with data.
     *
     * @param card view root group, that should be a parent for the elelemnt layout
     * @param data data that will be used to fill the layout fields
     * @param position position of the data in the flipper
     * @param fieldsToShow fields that should be displayed on the card
     */
    protected void fillCardData(final View card, final Element data, final int position,
            final List<CoreField> fieldsToShow) {
        ViewGroup elementLayout = (ViewGroup) card
                .findViewById(getElementLayoutContainerId());
        fillKnownElementLayout(elementLayout, data, fieldsToShow);
        listener.onFillCard(card, data);
    }

    protected ViewGroup createCard(ViewFlipper flipper, int cardLayoutId) {
        inflater.inflate(cardLayoutId, flipper);

        // inflate with a parent attaches the new card last, so the newly made card is the last
        // child.
        ViewGroup createdCard = (ViewGroup) flipper
                .getChildAt(flipper.getChildCount() - 1);

        ViewGroup elementLayoutContainer = (ViewGroup) createdCard
                .findViewById(getElementLayoutContainerId());
        // The element layout goes into the container inside the card, not into the card root.
        inflater.inflate(getElementLayout(), elementLayoutContainer);
        listener.onCreateCard(this, createdCard);

        return createdCard;
    }

    protected void doPostFlipStuff() {
        listener.onDoPostFlipStuff(this);
    }

    public void finishFlip(boolean nextFlip) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "data", the same key initSessionData reads when restoring.
        outState.putSerializable("data", sessionData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fill data into data element layout.
     *
     * @param dataLayout data layout to fill
     * @param data element data to display
     * @param fieldsToShow fields that should be displayed on a card
     */
    protected void fillKnownElementLayout(ViewGroup dataLayout, Element data,
            List<CoreField> fieldsToShow) {
        if (dataLayout != null) {
            for (CoreField field : fieldsToShow) {
                // Views are found by a tag equal to the field name. Fields with no tagged view are
                // skipped.
                TextView view = (TextView) dataLayout.findViewWithTag(field.getName());
                if (view != null) {
                    if (data.has(field)) {
                        view.setText(getFormattedFieldValue(field, data));
                        view.setVisibility(View.VISIBLE);
                    } else {
                        // Fields with no value are hidden, so empty labels do not take up space.
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * @param field name of the field to show value of
     * @param data user data
     * @return formatted value of the data field
     */
    protected CharSequence getFormattedFieldValue(CoreField field, Element data) {
        // Card text always asks for markup.
        return getCoreApp().getFormattedFieldValue(field, data, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener.onDestroy(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        listener.onClick(this, view);
    }

    /**
     * @return core activity layout element id.
     */
    protected abstract int getActivityLayout();

    /**
     * @return header element id.
     */
    protected abstract int getHeaderElementContainerId();

    /**
     * @return layout of header.
     */
    protected abstract int getHeaderLayout();

    /**
     * @return flipper element id.
     */
    protected abstract int getFlipperElementId();

    /**
     * @return card layout id.
     */
    protected abstract int getCardLayout();

    /**
     * @return element layout id.
     */
    protected abstract int getElementLayout();

    /**
     * @return ID of the element layout container.
     */
    protected abstract int getElementLayoutContainerId();

    /**
     * @return session data.
     */
    public SessionData getSessionData() {
        return sessionData;
    }

    /**
     * @return currently displayed card.
     */
    public ViewGroup getCurrentCard() {
        return (ViewGroup) flipper.getCurrentView();
    }

    /**
     * @return element data attached to the view
     */
    public Element getCurrentElement() {
        return getDataSource().getElement(getSessionData().getId());
    }
}
