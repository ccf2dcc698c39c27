/*
 * Callbacks for a change to the account template list and for each ITSP parser result.
 */
package com.lanvino.common.controller.settings.acctemplates;

public interface IAccountTemplatesObserver {
    void onAccTemplatesListChanged();
    void onItspResult(EItspParserResult result);
}
