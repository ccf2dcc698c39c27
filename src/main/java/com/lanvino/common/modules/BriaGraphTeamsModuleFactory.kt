/*
 * Builds a new TeamsModule from the graph's accounts on each invocation, without shutdown
 * registration.
 */
package com.lanvino.common.modules

import com.lanvino.common.teams.TeamsModule

internal object BriaGraphTeamsModuleFactory : Function0<TeamsModule> {
    override fun invoke() = TeamsModule(BriaGraph.accounts)
}
