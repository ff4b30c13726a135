/*
 * A process-wide store of learning cards and their answer options in two SQLite tables. init must
 * run first; until then getInstance returns null. Both lookups go through findLearningCard, which
 * reads one card row, then reads its options and assembles a LearningCard. update writes only the
 * answered_correctly column and turns both a SQL error and a missing row into
 * PersistenceException.
 */
package com.ixberia.iom_learning_lib.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixberia.iom_learning_lib.exception.PersistenceException;
import com.ixberia.iom_learning_lib.model.enums.LearningCardType;
import com.ixberia.iom_learning_lib.model.training.AnswerOption;
import com.ixberia.iom_learning_lib.model.training.LearningCard;
import com.ixberia.iom_learning_lib.model.training.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Learning cards and the outcome of answering them, in the local SQLite store "training.db".
 * Media columns hold file paths.
 */
public class TrainingService {
    private static TrainingService instance;
    private final SQLiteOpenHelper helper;

    private TrainingService(Context context) {
        // Version 1 with no upgrade steps; the tables are created the first time a readable or
        // writable database is requested, not when the helper is built.
        helper = new SQLiteOpenHelper(context, "training.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // type holds the enum constant's name, and answered_correctly stays null until the
                // first update.
                db.execSQL("CREATE TABLE learning_card (id INTEGER PRIMARY KEY, reference_id INTEGER, type TEXT NOT NULL,"
                        + " question TEXT, question_image TEXT, video TEXT, description_text TEXT,"
                        + " description_image TEXT, description_video TEXT, answered_correctly INTEGER)");
                db.execSQL("CREATE TABLE answer_option (id INTEGER PRIMARY KEY, learning_card_id INTEGER NOT NULL"
                        + " REFERENCES learning_card (id), text TEXT, correct INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Called by IOMApplication at start.
     */
    public static void init(Context context) {
        // The application context lives as long as the process, which suits a static instance.
        instance = new TrainingService(context.getApplicationContext());
    }

    public static TrainingService getInstance() {
        return instance;
    }

    /**
     * The card with its answer options, or null when there is none with that id.
     */
    public LearningCard getLearningCard(long id) {
        return findLearningCard("id", id);
    }

    public LearningCard getLearningCardByReferenceId(long referenceId) {
        return findLearningCard("reference_id", referenceId);
    }

    /**
     * Stores whether the card was answered correctly.
     */
    public void update(LearningCard learningCard, boolean correct) throws PersistenceException {
        final ContentValues values = new ContentValues();
        // SQLite has no boolean type, so the value is stored as 1 or 0.
        values.put("answered_correctly", correct);
        try {
            // update returns the number of changed rows; id is the primary key, so the count is 1
            // when the row was stored and 0 when no row has that id.
            if (helper.getWritableDatabase().update("learning_card", values, "id = ?",
                    new String[]{String.valueOf(learningCard.getId())}) == 1) {
                return;
            }
        } catch (SQLException e) {
            throw new PersistenceException("Learning card " + learningCard.getId() + " not stored", e);
        }
        throw new PersistenceException("No learning card " + learningCard.getId(), null);
    }

    /**
     * column comes only from the two lookups above and is joined into the SQL text; the searched
     * value is bound as a parameter.
     */
    private LearningCard findLearningCard(String column, long value) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor card = db.rawQuery("SELECT id, reference_id, type, question, question_image, video, description_text,"
                + " description_image, description_video FROM learning_card WHERE " + column + " = ?",
                new String[]{String.valueOf(value)})) {
            // No match gives null; if several cards share a reference id, only the first row read
            // is used.
            if (!card.moveToFirst()) {
                return null;
            }
            final List<AnswerOption> answerOptions = new ArrayList<>();
            // Ordering by id keeps the options in insertion order, so their positions stay stable
            // between reads.
            try (Cursor option = db.rawQuery("SELECT text, correct FROM answer_option WHERE learning_card_id = ? ORDER BY id",
                    new String[]{card.getString(0)})) {
                while (option.moveToNext()) {
                    answerOptions.add(new AnswerOption(option.getString(0), option.getInt(1) != 0));
                }
            }
            // The indexes follow the SELECT list; valueOf throws IllegalArgumentException for a
            // type text that names no constant.
            return new LearningCard(card.getLong(0), card.getLong(1), LearningCardType.valueOf(card.getString(2)),
                    card.getString(3), media(card, 4), media(card, 5), card.getString(6), media(card, 7),
                    media(card, 8), answerOptions);
        }
    }

    private static Media media(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : new Media(cursor.getString(column));
    }
}
