// Stands in for the SIP/XMPP SDK's Licensing message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Licensing {
  private Licensing() {}
  public static class LicensingApi {
    public static class AccountInfo {
      /**
       * Every setter in these settings classes discards its argument and returns this, so nothing
       * configured here can be read back.
       */
      public AccountInfo setUser(String value) { return this; }
      public AccountInfo setType(String value) { return this; }
      public AccountInfo setEnabled(boolean value) { return this; }
      public AccountInfo setDefaultAccount(boolean value) { return this; }
    }
    public static class LicensingClientSettings {
      public LicensingClientSettings setLicenseUrl(String value) { return this; }
      public LicensingClientSettings setClientVersion(String value) { return this; }
      public LicensingClientSettings setLicenseDocumentLocation(String value) { return this; }
      public LicensingClientSettings setBrand(String value) { return this; }
      public LicensingClientSettings setUser(String value) { return this; }
      public LicensingClientSettings setOsVersion(String value) { return this; }
      public LicensingClientSettings addLicenseKeys(String value) { return this; }
      public LicensingClientSettings addAccounts(AccountInfo value) { return this; }
    }
  }
  public static class LicensingEvents {
    public static class ErrorEvent {
      private String errorText = "";
      /**
       * No setter exists, so errorText is always empty.
       */
      public String getErrorText() { return errorText; }
    }
    public static class ValidateLicensesFailureEvent {
      private int status = 0;
      public int getStatus() { return status; }
      public ValidateLicensesFailureEvent setStatus(int value) { status = value; return this; }
      private int errorCode = 0;
      public int getErrorCode() { return errorCode; }
      public ValidateLicensesFailureEvent setErrorCode(int value) { errorCode = value; return this; }
    }
    public static class ValidateLicensesSuccessEvent {
    }
  }
}
