/*
 * Keeps an in-memory map of server rooms keyed by Jid. After add, update, remove and replace, it
 * pushes a snapshot of all values to roomsSubject. The subject starts with an empty collection,
 * replays the latest snapshot to each new subscriber, and is serialized so that calls from several
 * threads emit one at a time.
 */
package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.controller.im.v2.Jid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

class ServerRoomsRepoImpl() {
    private val serverRoomsMap: ConcurrentHashMap<Jid, LocalRoomInfo> = ConcurrentHashMap()
    private val roomsSubject: Subject<Collection<LocalRoomInfo>> = BehaviorSubject.createDefault(listOf<LocalRoomInfo>() as Collection<LocalRoomInfo>).toSerialized()

    fun getAllRooms(): Collection<LocalRoomInfo> = serverRoomsMap.values.toList()

    fun get(jid: Jid): LocalRoomInfo? = serverRoomsMap.get(jid)

    fun has(jid: Jid): Boolean = serverRoomsMap.containsKey(jid)

    fun remove(jid: Jid) {
        serverRoomsMap.remove(jid)
        roomsSubject.onNext(getAllRooms())
    }

    fun update(info: LocalRoomInfo) {
        // Removing directly from the map, not through remove(), means add() emits only once.
        serverRoomsMap.remove(info.jid)
        add(info)
    }

    fun replace(list: List<LocalRoomInfo>) {

        for (info in list) {
            // An incoming entry wins unless only the stored one has hasInfo. For example, stored
            // A(true) with incoming A(false) and B keeps the stored A and adds B. Any stored jid
            // missing from the list is then dropped.
            if (info.hasInfo || serverRoomsMap[info.jid]?.hasInfo != true) {
                serverRoomsMap[info.jid] = info
            }
        }

        val deleted: Map<Jid, LocalRoomInfo> = serverRoomsMap.filter { pair ->
            list.find { it.jid ==pair.key } ==null
        }
        for (info in deleted) {
            serverRoomsMap.remove(info.key)
        }
        roomsSubject.onNext(getAllRooms())
    }


    fun getRoomsObservable(): Observable<Collection<LocalRoomInfo>> {
        return roomsSubject
    }

    fun add(info: LocalRoomInfo) {
        val jid: Jid = info.jid
        serverRoomsMap[jid] = info
        roomsSubject.onNext(getAllRooms())
    }

    fun clear() {
        serverRoomsMap.clear()
    }
}
