/*
 * Keeps one ImDatabase open for the current settings owner and replaces it when the owner changes.
 * Init opens the database for the current owner, seeds a BehaviorProcessor with it and registers
 * the owner observer. On each owner callback, handleOwnerChanged runs on imExecutor: it skips an
 * unchanged owner, otherwise opens the new file, closes the old one and emits the new instance.
 * Readers use current for the latest instance, or getFlowable to be told about each swap.
 */
package com.lanvino.common.controller.im.storiodb

import android.app.Application
import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.Log
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import java.util.concurrent.Executor

/**
 * Wrapper for ImDatabase to react when settings.Owner is changed
 * Creates proper database, using application context and settings.Owner
 */
class OwnedImDatabase(private val application: Application, private val settings: Settings, private val imExecutor: Executor) {

    private var owner: String
    /**
     * Volatile so that threads reading current see the instance assigned on the executor thread.
     */
    @Volatile
    private var db: ImDatabase
    private val dbProcessor: FlowableProcessor<ImDatabase>

    /**
     * Held in a field so the observer stays reachable for as long as this object lives.
     */
    private val settingsOwnerObserver = object : ISettingsOwnerObserver {
        override fun onOwnerChanged() {
            handleOwnerChanged()
        }
    }

    init {
        // toSerialized lets onNext be called from init and from the executor thread without the
        // calls overlapping.
        val myDbProcessor = BehaviorProcessor.create<ImDatabase>().toSerialized()!!
        owner = settings.owner
        Log.i("OwnedImDatabase", "Creating database for: $owner")
        db = ImDatabase.create(application, owner)
        myDbProcessor.onNext(db)

        dbProcessor = myDbProcessor

        settings.attachWeakOwnerObserver(settingsOwnerObserver)
    }

    private fun handleOwnerChanged() {
        imExecutor.execute {
            val newOwner = settings.owner
            if (newOwner == owner) {
                Log.i("OwnedImDatabase", "Same owner: $newOwner")
                return@execute
            }
            Log.i("OwnedImDatabase", "Owner change, creating database for: $newOwner")
            // db is reassigned before the old instance is closed. Callers that took the old
            // reference earlier may still hold a closed database.
            val oldDb = db
            owner = newOwner
            db = ImDatabase.create(application, owner)
            oldDb.close()
            dbProcessor.onNext(db)
        }
    }

    val current: ImDatabase
        get() = db

    /**
     * The BehaviorProcessor replays the latest database to each new subscriber, then emits one
     * item per owner swap.
     */
    fun getFlowable(): Flowable<ImDatabase> {
        return dbProcessor
    }
}
