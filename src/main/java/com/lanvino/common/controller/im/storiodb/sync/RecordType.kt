/*
 * Lists the two kinds of record a sync request can point at. ImSyncDao's joins compare stored rows
 * against the literal name 'IM'.
 */
package com.lanvino.common.controller.im.storiodb.sync

/**
 * Kind of record a sync request points at; stored by name, so renaming a constant breaks rows
 * already saved.
 */
enum class RecordType {
    IM,
    CONVERSATION
}
