// Stands in for the SIP/XMPP SDK's Xmppvcard message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppvcard {
  private Xmppvcard() {}
  public static class XmppVCardDetail {
    private final com.rendator.sdk.pb.nano.Xmppvcard.XmppVCardDetail nano = new com.rendator.sdk.pb.nano.Xmppvcard.XmppVCardDetail();
    public com.rendator.sdk.pb.nano.Xmppvcard.XmppVCardDetail getNano() { return nano; }
    public static class Name {
      private String family = "";
      public String getFamily() { return family; }
      public Name setFamily(String value) { family = value; return this; }
      private String given = "";
      public String getGiven() { return given; }
      public Name setGiven(String value) { given = value; return this; }
      private String middle = "";
      public String getMiddle() { return middle; }
      public Name setMiddle(String value) { middle = value; return this; }
      private String prefix = "";
      public String getPrefix() { return prefix; }
      public Name setPrefix(String value) { prefix = value; return this; }
      private String suffix = "";
      public String getSuffix() { return suffix; }
      public Name setSuffix(String value) { suffix = value; return this; }
    }
    public static class Photo {
      private byte[] binval = new byte[0];
      public byte[] getBinval() { return binval; }
      public Photo setBinval(byte[] value) { binval = value; return this; }
    }
    public static class Organization {
      private final java.util.List<String> units = new java.util.ArrayList<>();
      public String getUnits(int index) { return units.get(index); }
      public Organization addUnits(String value) { units.add(value); return this; }
    }
    public static class Telephone {
      private String number = "";
      public String getNumber() { return number; }
      public Telephone setNumber(String value) { number = value; return this; }
      private boolean pref = false;
      public boolean getPref() { return pref; }
      public Telephone setPref(boolean value) { pref = value; return this; }
      private boolean home = false;
      public boolean getHome() { return home; }
      public Telephone setHome(boolean value) { home = value; return this; }
      private boolean work = false;
      public boolean getWork() { return work; }
      public Telephone setWork(boolean value) { work = value; return this; }
      private boolean voice = false;
      public boolean getVoice() { return voice; }
      public Telephone setVoice(boolean value) { voice = value; return this; }
      private boolean fax = false;
      public boolean getFax() { return fax; }
      public Telephone setFax(boolean value) { fax = value; return this; }
      private boolean pager = false;
      public boolean getPager() { return pager; }
      public Telephone setPager(boolean value) { pager = value; return this; }
      private boolean cell = false;
      public boolean getCell() { return cell; }
      public Telephone setCell(boolean value) { cell = value; return this; }
      private boolean video = false;
      public boolean getVideo() { return video; }
      public Telephone setVideo(boolean value) { video = value; return this; }
      private boolean bbs = false;
      public boolean getBbs() { return bbs; }
      public Telephone setBbs(boolean value) { bbs = value; return this; }
      private boolean modem = false;
      public boolean getModem() { return modem; }
      public Telephone setModem(boolean value) { modem = value; return this; }
      private boolean isdn = false;
      public boolean getIsdn() { return isdn; }
      public Telephone setIsdn(boolean value) { isdn = value; return this; }
      private boolean pcs = false;
      public boolean getPcs() { return pcs; }
      public Telephone setPcs(boolean value) { pcs = value; return this; }
    }
    public static class Email {
      private String userid = "";
      public String getUserid() { return userid; }
      public Email setUserid(String value) { userid = value; return this; }
      private boolean pref = false;
      public boolean getPref() { return pref; }
      public Email setPref(boolean value) { pref = value; return this; }
      private boolean home = false;
      public boolean getHome() { return home; }
      public Email setHome(boolean value) { home = value; return this; }
      private boolean work = false;
      public boolean getWork() { return work; }
      public Email setWork(boolean value) { work = value; return this; }
      private boolean internet = false;
      public boolean getInternet() { return internet; }
      public Email setInternet(boolean value) { internet = value; return this; }
      private boolean x400 = false;
      public boolean getX400() { return x400; }
      public Email setX400(boolean value) { x400 = value; return this; }
    }
    private String jid = "";
    public String getJid() { return jid; }
    public XmppVCardDetail setJid(String value) { jid = value; return this; }
    private String formattedname = "";
    public String getFormattedname() { return formattedname; }
    public XmppVCardDetail setFormattedname(String value) { formattedname = value; return this; }
    private Name name;
    public Name getName() { return name != null ? name : new Name(); }
    public XmppVCardDetail setName(Name value) { name = value; return this; }
    private Photo photo;
    public Photo getPhoto() { return photo != null ? photo : new Photo(); }
    public XmppVCardDetail setPhoto(Photo value) { photo = value; return this; }
    private Organization organization;
    public Organization getOrganization() { return organization != null ? organization : new Organization(); }
    public XmppVCardDetail setOrganization(Organization value) { organization = value; return this; }
    private String url = "";
    public String getUrl() { return url; }
    public XmppVCardDetail setUrl(String value) { url = value; return this; }
    private String cpCollab = "";
    public String getCpCollab() { return cpCollab; }
    public XmppVCardDetail setCpCollab(String value) { cpCollab = value; return this; }
    private final java.util.List<Telephone> telephoneList = new java.util.ArrayList<>();
    public java.util.List<Telephone> getTelephoneListList() { return telephoneList; }
    public XmppVCardDetail addTelephoneList(Telephone value) { telephoneList.add(value); return this; }
    private final java.util.List<Email> emailList = new java.util.ArrayList<>();
    public java.util.List<Email> getEmailListList() { return emailList; }
    public XmppVCardDetail addEmailList(Email value) { emailList.add(value); return this; }
  }
  public static class XmppVCardStateInfo {
    private int xmppAccountHandle = 0;
    public int getXmppAccountHandle() { return xmppAccountHandle; }
    public XmppVCardStateInfo setXmppAccountHandle(int value) { xmppAccountHandle = value; return this; }
    private int xmppVCardHandle = 0;
    public int getXmppVCardHandle() { return xmppVCardHandle; }
    public XmppVCardStateInfo setXmppVCardHandle(int value) { xmppVCardHandle = value; return this; }
  }
  public static class XmppVCardEvents {
    public static class ErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public ErrorEvent setErrorText(String value) { errorText = value; return this; }
    }
    public static class VCardFetchedEvent {
      private String jid = "";
      public String getJid() { return jid; }
      public VCardFetchedEvent setJid(String value) { jid = value; return this; }
      private XmppVCardDetail detail;
      public XmppVCardDetail getDetail() { return detail != null ? detail : new XmppVCardDetail(); }
      public VCardFetchedEvent setDetail(XmppVCardDetail value) { detail = value; return this; }
    }
    public static class VCardOperationResultEvent {
    }
  }
  public static class XmppVCardJsonEvents {
    public static class XmppVCardStateEvent {
      private final java.util.List<XmppVCardStateInfo> xmppVCardStateInfos = new java.util.ArrayList<>();
      public java.util.List<XmppVCardStateInfo> getXmppVCardStateInfos() { return xmppVCardStateInfos; }
      public XmppVCardStateEvent addXmppVCardStateInfos(XmppVCardStateInfo value) { xmppVCardStateInfos.add(value); return this; }
    }
  }
}
