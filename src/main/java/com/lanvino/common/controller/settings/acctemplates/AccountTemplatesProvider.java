/*
 * Keeps the in-memory set of account templates read from the ESetting.AccountTemplates setting and
 * answers lookups by account type, template type, name or account data. The constructor loads the
 * stored list and adds generic templates before the others, because addAccountTemplate links each
 * non-generic template to the generic template of its account type; it then creates any missing
 * provisioned template for Sip, Xmpp and SmsApi. Generic and provisioned templates are also
 * indexed per account type in two maps, while mAccountTemplates holds every template in insertion
 * order. ITSP templates come from a lazily built ItspParser whose callback replaces them in the
 * list and notifies the single registered observer.
 */
package com.lanvino.common.controller.settings.acctemplates;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.lanvino.common.controller.settings.core.utils.VisibilitiesHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class AccountTemplatesProvider implements IAccountTemplatesProvider
{   
    /**
     * Tag passed to SettingsLog for errors logged by this class.
     */
    private final static String TAG = "AccountTemplatesProvider";
    
    private ISettings<ESetting> mSettings;
    /**
     * One generic template per account type; adding another generic template for the same type
     * replaces the earlier entry. Non-generic templates look up their generic template here when
     * added, and the ITSP parser receives this same map.
     */
    private Map<EAccountType, AccountTemplate> mGenericTemplates = new EnumMap<EAccountType, AccountTemplate>( EAccountType.class );
    /**
     * One provisioned template per account type, read by getProvisionedTemplate and by
     * initAccountTemplates to decide which provisioned templates to create.
     */
    private Map<EAccountType, AccountTemplate> mProvisionedTemplates = new EnumMap<EAccountType, AccountTemplate>( EAccountType.class );
    /**
     * Every added template of any type, in insertion order; the type-filtered getters scan this
     * list, and Branded and Itsp templates live only here.
     */
    private List<AccountTemplate> mAccountTemplates = new ArrayList<AccountTemplate>();
    /**
     * Created on first use by getItspParser and stays null until an ITSP refresh or check needs
     * it.
     */
    private ItspParser mItspParser;
    /**
     * Single observer that may be null; setting a new one replaces the previous.
     */
    private IAccountTemplatesObserver mAccTemplatesObserver;
    
    public AccountTemplatesProvider(ISettings<ESetting> settings)
    {
        mSettings = settings;
        initAccountTemplates();
    }

    public void initAccountTemplates()
    {
        // The element type is passed explicitly because the list's generic type is erased at run
        // time.
        List<AccountTemplate> templates = mSettings.<AccountTemplate>getList(ESetting.AccountTemplates, AccountTemplate.class);

        // First add generic templates
        for( AccountTemplate at : templates)
        {
            // Generic templates go first: a non-generic template added before the generic one of
            // its account type would be linked to null and logged as an error.
            if( at.getTemplateType() == EAccTemplateType.Generic )
                addAccountTemplate( at );
        }
        
        // Then add all non-generic
        for( AccountTemplate at : templates)
        {
            if( at.getTemplateType() != EAccTemplateType.Generic )
                addAccountTemplate( at );
        }
        
        // If no Provisioned templates in list create new
        if( getProvisionedTemplate( EAccountType.Sip ) == null )
        {
            // Built from the Sip generic template, which is null if the stored list had none; the
            // same steps repeat below for Xmpp and SmsApi.
            AccountTemplate provisionedSipTemplate = new AccountTemplate( "ProvisionedSIP", getGenericTemplate( EAccountType.Sip ));
            // The type must be set before addAccountTemplate, which uses it to put the template
            // into mProvisionedTemplates so later getProvisionedTemplate(Sip) calls find it.
            provisionedSipTemplate.setTemplateType( EAccTemplateType.Provisioned );
            provisionedSipTemplate.setName( "ProvisionedSIP" );
            addAccountTemplate( provisionedSipTemplate );
            
            // Save list to disk
            mSettings.set( ESetting.AccountTemplates, templates );
        }
        if( getProvisionedTemplate( EAccountType.Xmpp ) == null )
        {
            AccountTemplate provisionedXmppTemplate = new AccountTemplate( "ProvisionedXMPP", getGenericTemplate( EAccountType.Xmpp ));
            provisionedXmppTemplate.setTemplateType( EAccTemplateType.Provisioned );
            provisionedXmppTemplate.setName( "ProvisionedXMPP" );
            addAccountTemplate( provisionedXmppTemplate );
            
            // Save list to disk
            mSettings.set( ESetting.AccountTemplates, templates );
        }
        if( getProvisionedTemplate( EAccountType.SmsApi ) == null )
        {
            AccountTemplate provisionedXmppTemplate = new AccountTemplate( "ProvisionedSmsApi", getGenericTemplate( EAccountType.SmsApi ));
            provisionedXmppTemplate.setTemplateType( EAccTemplateType.Provisioned );
            provisionedXmppTemplate.setName( "ProvisionedSmsApi" );
            addAccountTemplate( provisionedXmppTemplate );
            
            // Save list to disk
            mSettings.set( ESetting.AccountTemplates, templates );
        }
    }
    /**
     * Persists only the generic and provisioned templates, generic first in account-type enum
     * order and then provisioned; Branded and Itsp templates held in mAccountTemplates are not
     * written.
     */
    public void saveTemplates()
    {
        List<AccountTemplate> templates = new ArrayList<AccountTemplate>();
        templates.addAll( mGenericTemplates.values() );
        templates.addAll( mProvisionedTemplates.values() );
        
        mSettings.set( ESetting.AccountTemplates, templates );
    }
    /*
     * Locate account template of type 'generic' for given type of account. 
     */
    @Override
    public AccountTemplate getGenericTemplate(EAccountType accType) {
        return mGenericTemplates.get(accType);
    }

    /*
     * Locate account template of type 'provisioned' for given type of account. 
     */
    @Override
    public AccountTemplate getProvisionedTemplate(EAccountType accType) {
        return mProvisionedTemplates.get( accType );
    }
    
    /*
     * Returns all templates in storage.
     */
    @Override
    public List<AccountTemplate> getAccountTemplates() {
        // A new list lets callers add or remove entries without changing mAccountTemplates; the
        // template objects themselves are shared.
        return new ArrayList<AccountTemplate>( mAccountTemplates );
    }


    /*
     * Locate account templates of given account type. 
     */
    @Override
    public List<AccountTemplate> getAccountTemplates(EAccountType accType) {
        List<AccountTemplate> ret = new ArrayList<AccountTemplate>();
        for(AccountTemplate at : mAccountTemplates) {
            if( at.getAccountType() == accType )
                ret.add( at );
        }
        return ret;
    }

    /*
     * Locate account template of given type (regardless of account type). 
     */
    @Override
    public List<AccountTemplate> getAccountTemplates(EAccTemplateType... templateTypes) {
        // When ITSP is enabled and the parser has no templates yet, the parser is asked to
        // refresh; ITSP templates are added by mItspObserver, so they appear in the result below
        // only if that callback has already run.
        if( shouldRefreshItsp(templateTypes) ) {
            getItspParser().refresh();
        }
        
        List<AccountTemplate> ret = new ArrayList<AccountTemplate>();
        for(AccountTemplate at : mAccountTemplates)
        {
            // The break stops at the first matching type, so a template is added once even if the
            // same type is passed twice; with no types the result is empty.
            for( EAccTemplateType templateType : templateTypes )
            {
                if( at.getTemplateType() == templateType )
                {
                    ret.add( at );
                    break;
                }
            }          
        }
        return ret;    
    }

    /*
     * Locate account templates of given account type and of given template type. 
     */
    @Override
    public List<AccountTemplate> getAccountTemplates(EAccountType accType, EAccTemplateType templateType) {
        // Same refresh check as the varargs overload; for any template type other than Itsp it
        // never refreshes.
        if( shouldRefreshItsp(templateType) )
            getItspParser().refresh();

        List<AccountTemplate> ret = new ArrayList<AccountTemplate>();
        for( AccountTemplate at : mAccountTemplates )
        {
            if( at.getAccountType() == accType && at.getTemplateType() == templateType )
                ret.add( at );          
        }
        return ret; 
    }
    
    /*
     * Get account template by unique name. 
     */
    @Override
    public AccountTemplate getAccountTemplateByName( String name ) {
        for( int i = 0; i < mAccountTemplates.size(); i++) {
            // The first template whose name equals the argument wins; a null argument matches
            // nothing and yields null.
            if( mAccountTemplates.get( i ).getName().equals( name ))
                return mAccountTemplates.get( i );
        }
        return null;
    }
    
    @Override
    public AccountTemplate getAccountTemplate( AccountData accData ) {
        // Template type and name are read from the account's own settings and resolved by the
        // private overload below.
        return getAccountTemplate(accData.getType(), 
                (EAccTemplateType)accData.getEnum( EAccountSetting.TemplateType, EAccTemplateType.class), 
                accData.getStr( EAccountSetting.TemplateName ));
    }        
        
    private AccountTemplate getAccountTemplate( EAccountType accType, EAccTemplateType templateType, String templateName ) {

        // Itsp accounts resolve to the generic template of their account type, just like generic
        // accounts.
        if( templateType == EAccTemplateType.Generic
            || templateType == EAccTemplateType.Itsp ) {    

             return getGenericTemplate( accType );

        } else if( templateType == EAccTemplateType.Provisioned )  {
            
            return getProvisionedTemplate( accType );
            
        } else if( templateType == EAccTemplateType.Branded ) {
            
            // Example: with two Branded Sip templates named A and B, name B returns B, while name
            // C finds no match and falls through to the generic Sip template; with exactly one
            // Branded template it is returned whatever the name. Branded is not Itsp, so this call
            // never triggers a refresh.
            List<AccountTemplate> templates = getAccountTemplates( accType, EAccTemplateType.Branded );
            if( templates.size() == 1 ) {
                
                return templates.get( 0);
                
            } else if( templates.size() > 1) {
                
                // Several branded templates: search by given name
                for( int i = 0; i < templates.size(); i++) {
                    if( templates.get( i ).getName().equals( templateName ))
                        return templates.get( i );

                }                
            }
            // If we got here, we don't have proper branded template defined
            // We can return generic one as fallback
            return getGenericTemplate( accType );
        }
        // Reached only for a template type outside the four handled above; the generic template is
        // still returned after logging.
        SettingsLog.e( TAG, "Invalid account template type: " + templateType.name() );
        // If for some reason we got here, just return generic template:
        return getGenericTemplate( accType );
    }
    
    @Override
    public void setAccountTemplatesObserver(IAccountTemplatesObserver observer ) {
        mAccTemplatesObserver = observer;
    }
    
    /**
     * Parser callback: on Success it swaps the old ITSP templates for the parser's current ones,
     * and the result, Success or Failure, is then forwarded to the observer.
     */
    private IItspParserObserver mItspObserver = new IItspParserObserver() {
        @Override
        public void onItspResult( EItspParserResult result ) {

            if( result == EItspParserResult.Success ) {

                // Remove previous ITSP templates
                for( int i = 0; i < mAccountTemplates.size(); i++) {
                    // Removing shifts later entries left, so i is decremented to recheck the same
                    // index; with Itsp entries at 2 and 3, removing 2 moves the other to 2, which
                    // is checked next.
                    if( mAccountTemplates.get( i ).getTemplateType() == EAccTemplateType.Itsp) {
                        mAccountTemplates.remove( i );
                        i--;
                    }
                }
                
                // Add new templates to list
                for(int i = 0; i < getItspParser().getAccountTemplates().size(); i++) {
                    
                    AccountTemplate at = getItspParser().getAccountTemplates().get( i );
                    // Ids follow the position in the parser's list, so three templates get Itsp_0,
                    // Itsp_1 and Itsp_2; addAccountTemplate then links each to its generic
                    // template and appends it.
                    at.setId( "Itsp_" + i);
                    addAccountTemplate(at);
                }                
                // The list-changed event fires only on Success, and before the result callback.
                fireOnAccTemplatesListChanged();
            }

            fireOnItspResult( result );
        }
    };
    
    private ItspParser getItspParser() {

        if(mItspParser == null ) {
            // The parser gets the callback above, the settings and the generic-template map that
            // addAccountTemplate fills.
            mItspParser = new ItspParser( mItspObserver, mSettings, mGenericTemplates );
        }
        return mItspParser;
    }    

    private boolean shouldRefreshItsp(EAccTemplateType... templateTypes) {
        
        // With ESetting.FeatureItsp off, no refresh is requested and this check does not create
        // the parser.
        if( !mSettings.getBool( ESetting.FeatureItsp ) )
            return false;
        
        for( EAccTemplateType templateType : templateTypes )
        {
            if( templateType == EAccTemplateType.Itsp ) {
    
                // A refresh is requested only while the parser holds no templates, so once it has
                // some, later calls reuse them; this check creates the parser if it does not exist
                // yet.
                if(getItspParser().getAccountTemplates() == null ||
                   getItspParser().getAccountTemplates().isEmpty() ) {

                    return true;
                }
            }
        }
        return false;
    }        
    
    /**
     * Adds an account template
     * @param at
     */
    public void addAccountTemplate(AccountTemplate at)
    {
        // Add to local lists:
        if( at.getTemplateType() == EAccTemplateType.Generic ) {
            
            // Visibilities are fixed before storing; the map keeps one generic template per
            // account type, so a second generic template for the same type replaces the first
            // there while both stay in mAccountTemplates.
            VisibilitiesHelper.fixAccountTemplateVisibilities(at);
            mGenericTemplates.put(at.getAccountType(), at);
            // A generic template never points to another generic template.
            at.setGenericTemplate( null ); // we don't need GenericTemplate in generic template ;)
        } 
        else 
        {
            // A missing generic template is only logged; the template is still added, with a null
            // generic link.
            AccountTemplate gat = getGenericTemplate( at.getAccountType());
            if( gat == null )
                SettingsLog.e( TAG, "addAccountTemplates - generic template not defined for account type: " + at.getAccountType().toString() );

            at.setGenericTemplate( gat );
            if( at.getTemplateType() == EAccTemplateType.Provisioned ) {

                // Replaces any earlier provisioned template of the same account type; Branded and
                // Itsp templates are kept only in the list.
                mProvisionedTemplates.put( at.getAccountType(), at );
            }
        }
        // There is no duplicate check: every call appends, whatever the template type.
        mAccountTemplates.add(at);
    }    
        
    public void fireOnAccTemplatesListChanged() {
        
        // Does nothing until an observer is set.
        if(mAccTemplatesObserver != null )
            mAccTemplatesObserver.onAccTemplatesListChanged();        

    }    
    public void fireOnItspResult( EItspParserResult result ) {

        if(mAccTemplatesObserver != null )
            mAccTemplatesObserver.onItspResult(result);
    }    
}
