// Stands in for the SIP/XMPP SDK's Genbandsopi message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Genbandsopi {
  private Genbandsopi() {}
  public static class AddressBookEntry {
    private String nickName = "";
    public String getNickName() { return nickName; }
    /**
     * Null is stored as given here, and the getter then returns null; a generated protobuf builder
     * setter throws NullPointerException on null.
     */
    public AddressBookEntry setNickName(String value) { nickName = value; return this; }
    private String firstName = "";
    public String getFirstName() { return firstName; }
    public AddressBookEntry setFirstName(String value) { firstName = value; return this; }
    private String lastName = "";
    public String getLastName() { return lastName; }
    public AddressBookEntry setLastName(String value) { lastName = value; return this; }
    private String email = "";
    public String getEmail() { return email; }
    public AddressBookEntry setEmail(String value) { email = value; return this; }
    private String photoURL = "";
    public String getPhotoURL() { return photoURL; }
    public AddressBookEntry setPhotoURL(String value) { photoURL = value; return this; }
    private String group = "";
    public String getGroup() { return group; }
    public AddressBookEntry setGroup(String value) { group = value; return this; }
    private boolean buddy = false;
    public boolean getBuddy() { return buddy; }
    public AddressBookEntry setBuddy(boolean value) { buddy = value; return this; }
    private String primaryContact = "";
    public String getPrimaryContact() { return primaryContact; }
    public AddressBookEntry setPrimaryContact(String value) { primaryContact = value; return this; }
    private String home = "";
    public String getHome() { return home; }
    public AddressBookEntry setHome(String value) { home = value; return this; }
    private String business = "";
    public String getBusiness() { return business; }
    public AddressBookEntry setBusiness(String value) { business = value; return this; }
    private String mobile = "";
    public String getMobile() { return mobile; }
    public AddressBookEntry setMobile(String value) { mobile = value; return this; }
    private String pager = "";
    public String getPager() { return pager; }
    public AddressBookEntry setPager(String value) { pager = value; return this; }
    private String fax = "";
    public String getFax() { return fax; }
    public AddressBookEntry setFax(String value) { fax = value; return this; }
  }
  public static class GenbandSopiClientSettings {
    private String username = "";
    public String getUsername() { return username; }
    public GenbandSopiClientSettings setUsername(String value) { username = value; return this; }
    private String password = "";
    public String getPassword() { return password; }
    public GenbandSopiClientSettings setPassword(String value) { password = value; return this; }
    private String userAgent = "";
    public String getUserAgent() { return userAgent; }
    public GenbandSopiClientSettings setUserAgent(String value) { userAgent = value; return this; }
    private String serverUrl = "";
    public String getServerUrl() { return serverUrl; }
    public GenbandSopiClientSettings setServerUrl(String value) { serverUrl = value; return this; }
    /**
     * The flag is ignored and nothing is stored, so this call has no effect in this stub.
     */
    public GenbandSopiClientSettings ignoreCertValidation(boolean value) { return this; }
  }
  public static class AddressBookUpdatedEvent {
    private final java.util.List<AddressBookEntry> addressEntries = new java.util.ArrayList<>();
    /**
     * The live backing list is returned, so callers can add to it or clear it; a built protobuf
     * message returns an unmodifiable list.
     */
    public java.util.List<AddressBookEntry> getAddressEntriesList() { return addressEntries; }
    public AddressBookUpdatedEvent addAddressEntries(AddressBookEntry value) { addressEntries.add(value); return this; }
  }
  public static class SearchGlobalAddressBookResultEvent {
    private final java.util.List<AddressBookEntry> addressBookEntry = new java.util.ArrayList<>();
    public java.util.List<AddressBookEntry> getAddressBookEntryList() { return addressBookEntry; }
    public SearchGlobalAddressBookResultEvent addAddressBookEntry(AddressBookEntry value) { addressBookEntry.add(value); return this; }
  }
  public static class GenbandSopiEvents {
    public static class GetAuthorizedUsers {
    }
    public static class GetBannedUsers {
    }
    public static class GetPoliteBlockedUsers {
    }
    public static class GlobalAddressBookSearchResult {
      private SearchGlobalAddressBookResultEvent searchGlobalAddressBookResultEvent;
      /**
       * When the field is unset, a fresh empty event is made on every call and not kept, so
       * changes made to it are lost.
       */
      public SearchGlobalAddressBookResultEvent getSearchGlobalAddressBookResultEvent() { return searchGlobalAddressBookResultEvent != null ? searchGlobalAddressBookResultEvent : new SearchGlobalAddressBookResultEvent(); }
      public GlobalAddressBookSearchResult setSearchGlobalAddressBookResultEvent(SearchGlobalAddressBookResultEvent value) { searchGlobalAddressBookResultEvent = value; return this; }
    }
    public static class PersonalAddressBookGroupsUpdated {
    }
    public static class PersonalAddressBookUpdated {
      private AddressBookUpdatedEvent addressBookUpdatedEvent;
      public AddressBookUpdatedEvent getAddressBookUpdatedEvent() { return addressBookUpdatedEvent != null ? addressBookUpdatedEvent : new AddressBookUpdatedEvent(); }
      public PersonalAddressBookUpdated setAddressBookUpdatedEvent(AddressBookUpdatedEvent value) { addressBookUpdatedEvent = value; return this; }
    }
    public static class onErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public onErrorEvent setErrorText(String value) { errorText = value; return this; }
    }
  }
}
