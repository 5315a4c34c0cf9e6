/*
 * Owns the single SQLite helper of the IM core and the DAOs built over it, each of which reaches
 * the file through this helper. getInstance builds the helper once on the application context,
 * using double-checked locking. onCreate makes ten tables and one index. An upgrade drops every
 * listed table and creates them again, which loses all stored rows. runInTransaction wraps a body
 * in one write transaction, and reset empties every table and can close the connection, using the
 * same lock as creation.
 */
package com.velberia.kim.core.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.Callable

/**
 * The IM core's local store: messages, chats, chat members, send states, queued jobs and multipart
 * uploads under way, in one SQLite file per process. Every statement takes its values as parameters.
 */
class CoreDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * Each DAO is created once here and lives as long as the helper.
     */
    private val messageDao = MessageDao(this)
    private val chatDao = ChatDao(this)
    private val sendStatusDao = SendStatusDao(this)
    private val chatMemberDao = ChatMemberDao(this)
    private val boxDao = BoxDao(this)
    private val quickReplyDao = QuickReplyDao(this)
    private val sendRecordDao = SendRecordDao(this)
    val partsUploadDao = PartsUploadDao(this)
    val partRecordDao = PartRecordDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        // msg_key is UNIQUE. MessageDao.insert depends on this to find an existing row and update
        // it instead of adding a second one.
        db.execSQL(
            "CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_key TEXT NOT NULL UNIQUE, " +
                "local_id TEXT, msg_id TEXT, chat_id TEXT NOT NULL, seq INTEGER NOT NULL DEFAULT 0, sender TEXT, " +
                "ctime INTEGER NOT NULL DEFAULT 0, msg_type INTEGER NOT NULL DEFAULT 0, content TEXT, ext TEXT, " +
                "ref_msg_id TEXT, sending INTEGER NOT NULL DEFAULT 0)"
        )
        // This index serves MessageDao's per-chat queries, which filter on chat_id and filter and
        // sort on ctime.
        db.execSQL("CREATE INDEX messages_chat_time ON messages (chat_id, ctime)")
        // chat_id is the primary key. That key makes ChatDao.upsert's fallback insert ignore a
        // chat that is already stored.
        db.execSQL(
            "CREATE TABLE chats (chat_id TEXT PRIMARY KEY, chat_type INTEGER NOT NULL DEFAULT 0, name TEXT, " +
                "unread INTEGER NOT NULL DEFAULT 0, last_msg_seq INTEGER NOT NULL DEFAULT 0, " +
                "last_msg_time INTEGER NOT NULL DEFAULT 0, last_msg_id TEXT, read_seq INTEGER NOT NULL DEFAULT 0, " +
                "draft TEXT, box_type INTEGER NOT NULL DEFAULT 0, stickied INTEGER NOT NULL DEFAULT 0, " +
                "deleted INTEGER NOT NULL DEFAULT 0, target_biz_uid TEXT, custom_data TEXT, owner TEXT, " +
                "join_approve INTEGER NOT NULL DEFAULT 0, all_send_disabled INTEGER NOT NULL DEFAULT 0, " +
                "admin_add_only INTEGER NOT NULL DEFAULT 0, change_info_constraint INTEGER NOT NULL DEFAULT 0)"
        )
        db.execSQL(
            "CREATE TABLE send_status (msg_id TEXT PRIMARY KEY, chat_id TEXT, status INTEGER NOT NULL, " +
                "progress INTEGER NOT NULL DEFAULT -1, timestamp INTEGER NOT NULL DEFAULT 0)"
        )
        // The composite key allows one row per user in each chat, which ChatMemberDao.upsert
        // replaces on conflict.
        db.execSQL(
            "CREATE TABLE chat_members (chat_id TEXT NOT NULL, user_id TEXT NOT NULL, role INTEGER NOT NULL DEFAULT 0, " +
                "ctime INTEGER NOT NULL DEFAULT 0, state INTEGER NOT NULL DEFAULT 0, custom_data TEXT, " +
                "PRIMARY KEY (chat_id, user_id))"
        )
        db.execSQL(
            "CREATE TABLE offsets (type INTEGER NOT NULL, chat_id TEXT NOT NULL, event_offset INTEGER NOT NULL, " +
                "PRIMARY KEY (type, chat_id))"
        )
        db.execSQL(
            "CREATE TABLE box_settings (box_type INTEGER PRIMARY KEY, action TEXT)"
        )
        db.execSQL(
            "CREATE TABLE jobs (id TEXT PRIMARY KEY, factory_key TEXT NOT NULL, queue TEXT, " +
                "run_attempt INTEGER NOT NULL DEFAULT 0, max_attempts INTEGER NOT NULL, lifespan INTEGER NOT NULL, " +
                "create_time INTEGER NOT NULL, next_run_time INTEGER NOT NULL DEFAULT 0, constraints TEXT, data TEXT)"
        )
        db.execSQL("CREATE TABLE box_reads (box_type INTEGER PRIMARY KEY, last_read_seq INTEGER NOT NULL DEFAULT 0)")
        db.execSQL(
            "CREATE TABLE parts_upload (local_id TEXT PRIMARY KEY, store_key TEXT NOT NULL, upload_id TEXT NOT NULL, " +
                "parts TEXT, uploaded_size INTEGER NOT NULL DEFAULT 0, size INTEGER NOT NULL, part_count INTEGER NOT NULL, " +
                "store_info TEXT)"
        )
        db.execSQL(
            "CREATE TABLE part_records (local_id TEXT NOT NULL, part_number INTEGER NOT NULL, part_offset INTEGER NOT NULL, " +
                "uploaded INTEGER NOT NULL DEFAULT 0, size INTEGER NOT NULL, PRIMARY KEY (local_id, part_number))"
        )
    }

    /**
     * Any upgrade, from any older version, drops all ten tables and recreates them, so local rows
     * are discarded rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (table in TABLES) {
            db.execSQL("DROP TABLE IF EXISTS $table")
        }
        onCreate(db)
    }

    fun messageDao(): MessageDao = messageDao

    /**
     * Returns the same MessageDao as messageDao().
     */
    fun msgDao(): MessageDao = messageDao

    fun chatDao(): ChatDao = chatDao

    fun sendStatusDao(): SendStatusDao = sendStatusDao

    fun chatMemberDao(): ChatMemberDao = chatMemberDao

    fun boxDao(): BoxDao = boxDao

    fun quickReplyDao(): QuickReplyDao = quickReplyDao

    fun sendRecordDao(): SendRecordDao = sendRecordDao

    fun runInTransaction(body: Runnable) {
        runInTransaction(Callable { body.run() })
    }

    /**
     * If the body throws, setTransactionSuccessful is skipped, so endTransaction rolls back every
     * write made in the body and the exception propagates.
     */
    fun <T> runInTransaction(body: Callable<T>): T {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val result = body.call()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    /** Empties every table (the rows of the user who was signed in). */
    fun clearAllTables() {
        // Deletes rows without dropping tables, so the schema and version stay. The deletes are
        // not in one transaction, so each table is emptied on its own.
        val db = writableDatabase
        for (table in TABLES) {
            db.delete(table, null, null)
        }
    }

    companion object {
        private const val NAME = "kim_core.db"
        /**
         * Raising this number makes onUpgrade run on existing installs, which deletes all their
         * stored data.
         */
        private const val VERSION = 2
        private val TABLES = arrayOf("messages", "chats", "send_status", "chat_members", "offsets", "box_settings", "jobs", "box_reads", "parts_upload", "part_records")

        /**
         * Volatile, so the unlocked first read in getInstance sees a fully built helper.
         */
        @Volatile
        private var instance: CoreDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): CoreDatabase {
            // The first check skips the lock once the helper exists. The second check inside the
            // lock stops two threads from each building a helper. applicationContext keeps the
            // helper from holding an Activity.
            return instance ?: synchronized(this) {
                instance ?: CoreDatabase(context.applicationContext).also { instance = it }
            }
        }

        /**
         * Drops the rows of the last user; with closeDb the file is closed and reopened on next use
         * by the same helper, which the repositories and the job store keep: a second helper on
         * the file could create its tables again.
         */
        @JvmStatic
        fun reset(context: Context, closeDb: Boolean) {
            // Uses the same lock as getInstance, so a reset cannot interleave with the first
            // creation. getInstance may build the helper here if none exists yet.
            synchronized(this) {
                val db = getInstance(context)
                db.clearAllTables()
                if (closeDb) {
                    db.close()
                }
            }
        }
    }
}
