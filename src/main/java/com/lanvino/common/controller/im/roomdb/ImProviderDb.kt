/*
 * Declares the Room database for the ChatRoom and Message tables at schema version 7, exposes one
 * DAO per table, and defines one migration for each version step from 1 to 7. When allMigrations
 * is given to the Room builder, Room chains the steps for an older file: a database at version 3
 * runs 3→4, 4→5, 5→6 and 6→7 in turn. After migrating, Room checks that the tables match the
 * entity classes, so each step must leave the exact columns and indexes those classes expect.
 */
package com.lanvino.common.controller.im.roomdb

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomTypeConverters
import com.lanvino.common.controller.im.roomdb.entities.ChatTypeConverters
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageTypeConverters
import com.lanvino.common.sqlite.getColumns
import com.lanvino.common.util.Log

/**
 * The version must equal the end version of the last migration, or Room finds no upgrade path to
 * it.
 */
@Database(entities = [ChatRoom::class, Message::class], version = 7, exportSchema = false)
@TypeConverters(ChatRoomTypeConverters::class, ChatTypeConverters::class, MessageTypeConverters::class)
abstract class ImProviderDb : RoomDatabase() {
    abstract val chatRoomDao: ChatRoomDao
    abstract val messageDao: MessageDao

    companion object {
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite needs a default when adding a NOT NULL column, so every existing row gets
                // chatType -10.
                database.execSQL("ALTER TABLE messages  ADD COLUMN chatType INTEGER default -10 NOT NULL")
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS keeps this step from failing when chats already exists; the table
                // is dropped again in 5→6.
                database.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `participants` TEXT NOT NULL, `accountID` TEXT NOT NULL, `modTime` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
            }
        }

        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE messages  ADD COLUMN xmppThreadIdValid TEXT default `` NOT NULL")
            }
        }

        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("ImProviderDb", "Create new table.")
                // The messages table is rebuilt because SQLite's ALTER TABLE cannot drop or
                // redefine columns. Only the ten columns listed in the copy survive, so
                // xmppThreadIdValid from 3→4 is left behind.
                database.execSQL(
                    """CREATE TABLE new_Messages (
                        id INTEGER PRIMARY KEY NOT NULL,
                        chatId INTEGER NOT NULL, 
                        chatType INTEGER NOT NULL, 
                        status INTEGER NOT NULL,
                        creationTime INTEGER NOT NULL, 
                        modificationTime INTEGER NOT NULL, 
                        text TEXT NOT NULL, 
                        externalId TEXT NOT NULL, 
                        read INTEGER NOT NULL, 
                        remoteAddress TEXT NOT NULL
                        )"""
                )
                Log.d("ImProviderDb", "Move data.")
                database.execSQL(
                    """
INSERT INTO new_Messages (id, chatId, chatType, status, creationTime, modificationTime, text, externalId, read, remoteAddress) 
SELECT                    id, chatId, chatType, status, creationTime, modificationTime, text, externalId, read, remoteAddress FROM Messages"""
                )
                Log.d("ImProviderDb", "Drop old table.")
                // SQLite table names ignore case, so Messages and messages are the same table, and
                // it must be gone before the rename can take its name.
                database.execSQL("DROP TABLE Messages")
                Log.d("ImProviderDb", "Rename table.")
                database.execSQL("ALTER TABLE new_Messages RENAME TO messages")
                Log.d("ImProviderDb", "Creating messages index.")
                // Dropping the old table also dropped its indexes, so the unique index on
                // externalId is created on the renamed table. From here on, a second message with
                // the same externalId fails to insert.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_messages_externalId ON messages (externalId)")
                Log.d("ImProviderDb", "End.")
            }
        }

        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("ImProviderDb", "Start.")
                Log.d("ImProviderDb", "Drop chats table.")
                database.execSQL("DROP TABLE chats")

                val roomsColumns = database.getColumns("rooms")

                // The rooms table is rebuilt only while it still has an isPrivateRoom column;
                // otherwise it is left as it is.
                if (roomsColumns.contains("isPrivateRoom")) {
                    Log.d("ImProviderDb", "Detected isPrivateRoom column, starting fixup.")

                    Log.d("ImProviderDb", "Dropping table.")
                    // No rows are copied, so every stored room is lost.
                    database.execSQL("DROP TABLE rooms")

                    Log.d("ImProviderDb", "Creating new rooms table with proper schema.")
                    database.execSQL("CREATE TABLE rooms (\n" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                            "type INTEGER NOT NULL, \n" +
                            "chatKey TEXT NOT NULL, \n" +
                            "jid TEXT NOT NULL, \n" +
                            "name TEXT NOT NULL, \n" +
                            "description TEXT NOT NULL, \n" +
                            "owners TEXT NOT NULL, \n" +
                            "members TEXT NOT NULL, \n" +
                            "invited TEXT NOT NULL, \n" +
                            "password TEXT NOT NULL, \n" +
                            "color INTEGER NOT NULL, \n" +
                            "accountId TEXT NOT NULL, \n" +
                            "publicRoom INTEGER NOT NULL, \n" +
                            "modTime INTEGER NOT NULL, \n" +
                            "creationTime INTEGER NOT NULL, \n" +
                            "state TEXT NOT NULL, \n" +
                            "joinTime INTEGER NOT NULL, \n" +
                            "topic TEXT NOT NULL, \n" +
                            "notificationsLevel TEXT NOT NULL, \n" +
                            "isOpen INTEGER NOT NULL, \n" +
                            "isModerated INTEGER NOT NULL, \n" +
                            "isPersistent INTEGER NOT NULL, \n" +
                            "roomCreator TEXT NOT NULL, \n" +
                            "anonymousMode TEXT NOT NULL)"
                    )

                    Log.d("ImProviderDb", "Clearing messages table.")
                    // Messages are emptied as well, so no message keeps a chatId pointing at a
                    // room from the dropped table.
                    database.execSQL("DELETE FROM Messages")
                } else {
                    Log.d("ImProviderDb", "Column isPrivateRoom not detected.")
                }
                Log.d("ImProviderDb", "End.")
            }
        }

        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("ImProviderDb", "Start.")
                // Existing rows get isFileUpload 0, and filePath is nullable, so old rows hold
                // NULL there.
                database.execSQL("ALTER TABLE messages ADD COLUMN isFileUpload INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE messages ADD COLUMN filePath TEXT")
                Log.d("ImProviderDb", "End.")
            }
        }

        /**
         * Room keys migrations by their start and end versions, so the list order only helps
         * reading. The getter builds a new list on each access.
         */
        val allMigrations: List<Migration>
            get() = listOf(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7
            )
    }
}
