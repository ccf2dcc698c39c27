package com.lanvino.common.controller.settings.branding;

public enum ETscfSocketTransportType

{
   DEFAULT, /**< Not configured, defaults enforced */
   DATAGRAM_PREFERRED, /**< Datagram UDP preferred */
   DATAGRAM_ONLY, /**< Datagram UDP only */
   STREAM_PREFERRED, /**< Stream TCP preferred */
   STREAM_ONLY; /**< Stream TCP only */
   
   /**
    * Case-insensitive name lookup, so "stream_only" gives STREAM_ONLY; null or an unknown name
    * throws IllegalArgumentException.
    */
   public static ETscfSocketTransportType valueOfIgnoreCase(String val) {
      if (val == null) {
         throw new IllegalArgumentException();
      }
      
      ETscfSocketTransportType[] vals = ETscfSocketTransportType.values();
      for(ETscfSocketTransportType v : vals) {
         if(v.name().equalsIgnoreCase(val)) return v;
      }
      
      throw new IllegalArgumentException();
   }
}
