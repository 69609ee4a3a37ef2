/*
 * Gives the DAO implementations two helpers over one RoomDatabase. write wraps a compiled
 * statement in a Completable, and observe wraps a cursor-to-list query in an RxRoom observable.
 * Nothing touches the database until something subscribes.
 */
package com.calvevik.date.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the hand-written DAOs: writes run in a transaction when the Completable is subscribed,
 * reads are Room observables that query again when the table changes.
 */
abstract class BaseDaoImpl {

    private final RoomDatabase database;

    BaseDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    /**
     * A null value goes through bindNull, because bindString expects a real string.
     */
    static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /** An insert when insert is true, else an update or delete. */
    Completable write(final String sql, final Consumer<SupportSQLiteStatement> binder, final boolean insert) {
        return Completable.fromAction(() -> {
            // The binder runs before the transaction opens. try-with-resources closes the
            // statement whether or not the write throws, and without setTransactionSuccessful the
            // transaction rolls back.
            try (SupportSQLiteStatement stmt = database.compileStatement(sql)) {
                binder.accept(stmt);
                database.beginTransaction();
                try {
                    if (insert) {
                        stmt.executeInsert();
                    } else {
                        stmt.executeUpdateDelete();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    <T> Observable<List<T>> observe(final String table, final String sql, final Object[] args,
                                    final Function<Cursor, T> reader) {
        // false means the query runs outside a transaction. The callable runs once on subscribe
        // and again each time the tracker reports a change to the given table.
        return RxRoom.createObservable(database, false, new String[]{table}, () -> {
            List<T> list = new ArrayList<>();
            try (Cursor c = database.query(new SimpleSQLiteQuery(sql, args))) {
                while (c.moveToNext()) {
                    list.add(reader.apply(c));
                }
            }
            return list;
        });
    }
}
