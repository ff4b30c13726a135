/*
 * Robolectric tests that drive question screens end to end. Cards are written straight into
 * training.db through a second connection, shown in HostActivity, and answered by clicking answer
 * rows and the bottom button. Each test then checks the selection, the stored outcome, the
 * description, the video players and the events it collects from the Bus. In QuestionFragment the
 * first press of the bottom button checks the answer and reveals the description, and a second
 * press leaves the card and posts one QuestionDoneEvent.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixberia.iom_learning_lib.Bus;
import com.ixberia.iom_learning_lib.HostActivity;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.gui.activity.VideoActivity;
import com.ixberia.iom_learning_lib.gui.adapter.QuestionAdapter;
import com.ixberia.iom_learning_lib.gui.entities.Answer;
import com.ixberia.iom_learning_lib.gui.events.QuestionDoneEvent;
import com.ixberia.iom_learning_lib.model.services.TrainingService;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixberia.iom_learning_lib.gui.fragment")
public class QuestionFragmentTest {
    /**
     * setup runs the activity to the resumed state, and the controller is kept so recreate can
     * rebuild it.
     */
    private final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
    private final List<QuestionDoneEvent> events = new ArrayList<>();
    private SQLiteDatabase db;
    private QuestionFragment fragment;

    @Subscribe
    public void onQuestionDone(QuestionDoneEvent event) {
        events.add(event);
    }

    @Before
    public void openStore() {
        // Reading opens the store, which creates its tables.
        assertNull(TrainingService.getInstance().getLearningCard(1));
        // A second connection to the same file as the service: flags 0 opens it read-write, so
        // inserts made here are seen by the service, and the service's updates are seen by
        // storedOutcome.
        db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("training.db").getPath(), null, 0);
        // Registering makes Otto deliver each posted QuestionDoneEvent to onQuestionDone.
        Bus.getInstance().register(this);
    }

    @After
    public void close() {
        // The Bus is a singleton, so unregistering keeps this instance from collecting events
        // after the test.
        Bus.getInstance().unregister(this);
        db.close();
    }

    /**
     * Adds a card whose options are named "right" or "wrong" and numbered by position.
     */
    private long card(String type, long referenceId, String video, String descriptionVideo, boolean... correct) {
        // Every card gets the question 'Which?' and the description '<b>Because</b>', so a test
        // can see the HTML rendered to plain 'Because'.
        db.execSQL("INSERT INTO learning_card (reference_id, type, question, video, description_text, description_video)"
                + " VALUES (?, ?, 'Which?', ?, '<b>Because</b>', ?)", new Object[]{referenceId, type, video, descriptionVideo});
        // last_insert_rowid is per connection, so it returns the row just inserted here.
        final long id = DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
        // For correct = {true, false, true} this adds right0, wrong1 and right2, in that id order.
        for (int i = 0; i < correct.length; i++) {
            db.execSQL("INSERT INTO answer_option (learning_card_id, text, correct) VALUES (?, ?, ?)",
                    new Object[]{id, (correct[i] ? "right" : "wrong") + i, correct[i]});
        }
        return id;
    }

    private void show(QuestionFragment questionFragment) {
        fragment = questionFragment;
        // show replaces any fragment shown before and commits at once, so the field matches the
        // fragment now on screen.
        controller.get().show(fragment);
        ShadowLooper.idleMainLooper();
    }

    private List<Answer> answers() {
        return ((QuestionAdapter) fragment.recyclerView.getAdapter()).getItems();
    }

    private void tap(String... texts) {
        for (String text : texts) {
            for (int i = 0; i < answers().size(); i++) {
                if (answers().get(i).getAnswerOption().getText().equals(text)) {
                    // Row i + 1, because adapter row 0 is the question.
                    fragment.recyclerView.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void press() {
        fragment.bottomButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> selected() {
        return answers().stream().filter(Answer::isSelected).map(answer -> answer.getAnswerOption().getText())
                .collect(Collectors.toList());
    }

    private long storedOutcome(long id) {
        return DatabaseUtils.longForQuery(db, "SELECT answered_correctly FROM learning_card WHERE id = ?",
                new String[]{String.valueOf(id)});
    }

    @Test
    public void singleChoiceKeepsOneSelectionAndMultipleChoiceToggles() {
        // In single choice a second tap moves the selection, so only wrong1 remains.
        show(QuestionFragment.newInstance(card("SINGLE", 0, null, null, true, false)));
        tap("right0", "wrong1");
        assertEquals(List.of("wrong1"), selected());
        assertEquals(View.VISIBLE, fragment.bottomButtonLayout.getVisibility());
        assertEquals(controller.get().getString(R.string.question_check), fragment.bottomButton.getText().toString());

        show(QuestionFragment.newInstance(card("MULTIPLE", 0, null, null, true, false)));
        // Multiple choice toggles: the first taps select both options, the same taps again clear
        // both, and with nothing selected the bottom button is hidden.
        tap("right0", "wrong1");
        assertEquals(2, selected().size());
        tap("right0", "wrong1");
        assertTrue(selected().isEmpty());
        assertEquals(View.GONE, fragment.bottomButtonLayout.getVisibility());
    }

    @Test
    public void checkStoresWhetherExactlyTheRightOptionsAreChosen() {
        // Each card has right0, wrong1 and right2: choosing exactly the two right options stores
        // 1, missing one stores 0, and adding a wrong one stores 0.
        final String[][] choices = {{"right0", "right2"}, {"right0"}, {"right0", "wrong1", "right2"}};
        final long[] outcomes = {1, 0, 0};
        for (int i = 0; i < choices.length; i++) {
            // A new card for each round, so each outcome is read from its own row.
            final long id = card("MULTIPLE", 0, null, null, true, false, true);
            show(QuestionFragment.newInstance(id));
            tap(choices[i]);
            press();
            assertEquals(outcomes[i], storedOutcome(id));
            assertEquals(View.VISIBLE, fragment.descriptionContainer.getVisibility());
            assertEquals("Because", fragment.descriptionText.getText().toString());
        }
    }

    private void recreate() {
        controller.recreate();
        // The fragment manager restores a new fragment instance, so the field is refreshed from
        // it.
        fragment = (QuestionFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkedAnswerAndVisibleTimeSurviveRecreation() {
        final long id = card("SINGLE", 0, null, null, true, false);
        show(QuestionFragment.newInstance(id));
        // Trace: 4000 ms visible before recreation, one saved interval after it, then 2500 ms more
        // before leaving; the event's duration is their sum, 6500 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
        recreate();
        assertEquals(1, fragment.getTimes().size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        tap("right0");
        press();
        // The first press only checks, so nothing is posted yet.
        assertTrue(events.isEmpty());
        recreate();
        // After recreation the checked state remains: the button still shows, and so does the
        // description.
        assertEquals(View.VISIBLE, fragment.bottomButtonLayout.getVisibility());
        assertEquals("Because", fragment.descriptionText.getText().toString());
        // A tap after checking does not change the outcome: the stored value and the event stay
        // correct, and this press posts the event.
        tap("wrong1");
        press();
        assertEquals(1, storedOutcome(id));
        assertEquals(1, events.size());
        assertTrue(events.get(0).correct);
        assertEquals(id, events.get(0).learningCardId);
        // Robolectric's frames add a few ms to the clock.
        assertEquals(6500, events.get(0).duration, 100);
    }

    @Test
    public void failedStoreShowsToastAndFinishes() {
        final long id = card("SINGLE", 0, null, null, true);
        show(QuestionFragment.newInstance(id));
        // The fragment already holds the loaded card, so only the later update finds no row and
        // fails.
        db.delete("learning_card", "id = ?", new String[]{String.valueOf(id)});
        tap("right0");
        press();
        assertTrue(controller.get().isFinishing());
        // The latest toast carries a TextView as its view, so its text is read from that view.
        assertEquals(controller.get().getString(R.string.error_retry),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void checkPlaysDescriptionVideoWhichOpensFullScreen() {
        show(QuestionFragment.newInstance(card("SINGLE", 0, "/videos/question.mp4", "/videos/description.mp4", true)));
        final Player questionPlayer = ((PlayerView) fragment.recyclerView.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.questionVideoView)).getPlayer();
        // The question video starts by itself because autoPlay defaults to true.
        assertTrue(questionPlayer.getPlayWhenReady());
        tap("right0");
        press();
        // Checking pauses the question video and loads the description video.
        assertFalse(questionPlayer.getPlayWhenReady());
        assertEquals("/videos/description.mp4", uri(fragment.descriptionVideoView));

        fragment.fullScreenButton.performClick();
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand.
        final Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        final VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // setContentView placed the PlayerView as the only child of the content frame.
        assertEquals("/videos/description.mp4",
                uri((PlayerView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)));
    }

    private static String uri(PlayerView view) {
        // A plain path is kept as the URI text, so it compares equal to the path given.
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void duelCardIsFoundByReferenceIdAndPostsOnce() {
        // A decoy card with reference 0 is stored first, so finding the second card proves the
        // lookup uses the reference id.
        card("SINGLE", 0, null, null, false);
        card("SINGLE", 77, null, null, true, false);
        show(QuestionDuelFragment.newInstance(77));
        assertEquals(controller.get().getString(R.string.question_next), fragment.bottomButton.getText().toString());
        tap("right0");
        press();
        // The button hides after the first press, so the card can post only once.
        assertEquals(View.GONE, fragment.bottomButton.getVisibility());
        assertEquals(1, events.size());
        // The event carries the reference id 77 rather than the card's row id.
        assertEquals(77, events.get(0).learningCardId);
        assertTrue(events.get(0).correct);
    }
}
