// Stands in for the SIP/XMPP SDK's Licensing message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Licensing {
  private Licensing() {}
  public static class LicensingApi {
    public static class AccountInfo {
      private String user = "";
      public String getUser() { return user; }
      public AccountInfo setUser(String value) { user = value; return this; }
      private String type = "";
      public String getType() { return type; }
      public AccountInfo setType(String value) { type = value; return this; }
      private boolean enabled = false;
      public boolean getEnabled() { return enabled; }
      public AccountInfo setEnabled(boolean value) { enabled = value; return this; }
      private boolean defaultAccount = false;
      public boolean getDefaultAccount() { return defaultAccount; }
      public AccountInfo setDefaultAccount(boolean value) { defaultAccount = value; return this; }
    }
    public static class LicensingClientSettings {
      private String licenseUrl = "";
      public String getLicenseUrl() { return licenseUrl; }
      public LicensingClientSettings setLicenseUrl(String value) { licenseUrl = value; return this; }
      private String clientVersion = "";
      public String getClientVersion() { return clientVersion; }
      public LicensingClientSettings setClientVersion(String value) { clientVersion = value; return this; }
      private String licenseDocumentLocation = "";
      public String getLicenseDocumentLocation() { return licenseDocumentLocation; }
      public LicensingClientSettings setLicenseDocumentLocation(String value) { licenseDocumentLocation = value; return this; }
      private String brand = "";
      public String getBrand() { return brand; }
      public LicensingClientSettings setBrand(String value) { brand = value; return this; }
      private String user = "";
      public String getUser() { return user; }
      public LicensingClientSettings setUser(String value) { user = value; return this; }
      private String osVersion = "";
      public String getOsVersion() { return osVersion; }
      public LicensingClientSettings setOsVersion(String value) { osVersion = value; return this; }
      private final java.util.List<String> licenseKeys = new java.util.ArrayList<>();
      public java.util.List<String> getLicenseKeysList() { return licenseKeys; }
      public LicensingClientSettings addLicenseKeys(String value) { licenseKeys.add(value); return this; }
      private final java.util.List<AccountInfo> accounts = new java.util.ArrayList<>();
      public java.util.List<AccountInfo> getAccountsList() { return accounts; }
      public LicensingClientSettings addAccounts(AccountInfo value) { accounts.add(value); return this; }
    }
  }
  public static class LicensingEvents {
    public static class ErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public ErrorEvent setErrorText(String value) { errorText = value; return this; }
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
