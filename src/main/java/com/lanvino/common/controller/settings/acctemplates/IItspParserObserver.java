/*
 * Receives each ITSP parser result; AccountTemplatesProvider implements it as mItspObserver.
 */
package com.lanvino.common.controller.settings.acctemplates;

public interface IItspParserObserver
{
    void onItspResult( EItspParserResult result);
}
