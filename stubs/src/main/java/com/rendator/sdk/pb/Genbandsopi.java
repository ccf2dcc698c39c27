// Stands in for the SIP/XMPP SDK's Genbandsopi message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Genbandsopi {
  private Genbandsopi() {}
  public static class AddressBookEntry {
  }
  public static class GenbandSopiClientSettings {
  }
  public static class GenbandSopiEvents {
    public static class GetAuthorizedUsers {
    }
    public static class GetBannedUsers {
    }
    public static class GetPoliteBlockedUsers {
    }
    public static class GlobalAddressBookSearchResult {
    }
    public static class PersonalAddressBookGroupsUpdated {
    }
    public static class PersonalAddressBookUpdated {
    }
    public static class onErrorEvent {
    }
  }
}
