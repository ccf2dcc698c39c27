/*
 * Rx mapping step from raw search text to QueryFilter's tokens. Being an object, one instance
 * serves every stream that uses it.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.uireusable.dataprovider.QueryFilter
import io.reactivex.functions.Function

object ChatRoomMembersPresenterQueryTokensMapper : Function<String, QueryFilter.QueryTokens> {

    /**
     * Turns each raw search string into query tokens used to filter the members.
     */
    override fun apply(it: String): QueryFilter.QueryTokens =  QueryFilter.getQueryTokens(it)
}
