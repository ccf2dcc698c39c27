// Stands in for the SIP/XMPP SDK's Xmppvcard message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppvcard {
  private Xmppvcard() {}
  /**
   * Every field of the detail has only a getter, so a stub instance always holds empty strings,
   * empty lists and default sub-messages.
   */
  public static class XmppVCardDetail {
    private final com.rendator.sdk.pb.nano.Xmppvcard.XmppVCardDetail nano = new com.rendator.sdk.pb.nano.Xmppvcard.XmppVCardDetail();
    public com.rendator.sdk.pb.nano.Xmppvcard.XmppVCardDetail getNano() { return nano; }
    public static class Name {
      private String family = "";
      public String getFamily() { return family; }
      private String given = "";
      public String getGiven() { return given; }
      private String middle = "";
      public String getMiddle() { return middle; }
      private String prefix = "";
      public String getPrefix() { return prefix; }
      private String suffix = "";
      public String getSuffix() { return suffix; }
    }
    public static class Photo {
      private byte[] binval = new byte[0];
      public byte[] getBinval() { return binval; }
    }
    public static class Organization {
      private final java.util.List<String> units = new java.util.ArrayList<>();
      public java.util.List<String> getUnitsList() { return units; }
    }
    public static class Telephone {
      private String number = "";
      public String getNumber() { return number; }
      private boolean pref = false;
      public boolean getPref() { return pref; }
      private boolean home = false;
      public boolean getHome() { return home; }
      private boolean work = false;
      public boolean getWork() { return work; }
      private boolean voice = false;
      public boolean getVoice() { return voice; }
      private boolean fax = false;
      public boolean getFax() { return fax; }
      private boolean pager = false;
      public boolean getPager() { return pager; }
      private boolean cell = false;
      public boolean getCell() { return cell; }
      private boolean video = false;
      public boolean getVideo() { return video; }
      private boolean bbs = false;
      public boolean getBbs() { return bbs; }
      private boolean modem = false;
      public boolean getModem() { return modem; }
      private boolean isdn = false;
      public boolean getIsdn() { return isdn; }
      private boolean pcs = false;
      public boolean getPcs() { return pcs; }
    }
    public static class Email {
      private String userid = "";
      public String getUserid() { return userid; }
      private boolean pref = false;
      public boolean getPref() { return pref; }
      private boolean home = false;
      public boolean getHome() { return home; }
      private boolean work = false;
      public boolean getWork() { return work; }
      private boolean internet = false;
      public boolean getInternet() { return internet; }
      private boolean x400 = false;
      public boolean getX400() { return x400; }
    }
    private String jid = "";
    public String getJid() { return jid; }
    private String formattedname = "";
    public String getFormattedname() { return formattedname; }
    private Name name;
    /**
     * Returns a new empty Name on each call, because nothing can set name here; protobuf returns
     * its shared default instance for an unset field.
     */
    public Name getName() { return name != null ? name : new Name(); }
    private Photo photo;
    public Photo getPhoto() { return photo != null ? photo : new Photo(); }
    private Organization organization;
    public Organization getOrganization() { return organization != null ? organization : new Organization(); }
    private String url = "";
    public String getUrl() { return url; }
    private String cpCollab = "";
    public String getCpCollab() { return cpCollab; }
    private final java.util.List<Telephone> telephoneList = new java.util.ArrayList<>();
    /**
     * These lists are mutable and are returned directly, where protobuf returns unmodifiable
     * lists.
     */
    public java.util.List<Telephone> getTelephoneListList() { return telephoneList; }
    private final java.util.List<Email> emailList = new java.util.ArrayList<>();
    public java.util.List<Email> getEmailListList() { return emailList; }
  }
  public static class XmppVCardStateInfo {
    private int xmppAccountHandle = 0;
    public int getXmppAccountHandle() { return xmppAccountHandle; }
    private int xmppVCardHandle = 0;
    public int getXmppVCardHandle() { return xmppVCardHandle; }
  }
  public static class XmppVCardEvents {
    public static class ErrorEvent {
    }
    public static class VCardFetchedEvent {
      private String jid = "";
      public String getJid() { return jid; }
      private XmppVCardDetail detail;
      public XmppVCardDetail getDetail() { return detail != null ? detail : new XmppVCardDetail(); }
    }
    public static class VCardOperationResultEvent {
    }
  }
  public static class XmppVCardJsonEvents {
    public static class XmppVCardStateEvent {
      private final java.util.List<XmppVCardStateInfo> xmppVCardStateInfos = new java.util.ArrayList<>();
      public java.util.List<XmppVCardStateInfo> getXmppVCardStateInfos() { return xmppVCardStateInfos; }
    }
  }
}
