/*
 * Lookup contract for account templates: a generic or provisioned template per account type, lists
 * filtered by account type, template type or both, and single lookups by name or by an account's
 * stored settings. AccountTemplatesProvider implements it and reports changes through the observer
 * set here.
 */
package com.lanvino.common.controller.settings.acctemplates;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;

import java.util.List;

/**
 * Generic account templates provider interface
 */
public interface IAccountTemplatesProvider {
    AccountTemplate getGenericTemplate(EAccountType accType);
    AccountTemplate getProvisionedTemplate(EAccountType accType);
    
    List<AccountTemplate> getAccountTemplates();          
    List<AccountTemplate> getAccountTemplates(EAccountType accType);    
    List<AccountTemplate> getAccountTemplates(EAccountType accType, EAccTemplateType templateType);
    List<AccountTemplate> getAccountTemplates(EAccTemplateType... templateTypes);
    
    AccountTemplate getAccountTemplateByName( String name );        
    AccountTemplate getAccountTemplate( AccountData accData  );
    
    void setAccountTemplatesObserver(IAccountTemplatesObserver observer);

}
