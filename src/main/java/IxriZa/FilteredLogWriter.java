package IxriZa;

/**
 * Collects log lines and matches certificates against the configured filters.
 */


public class FilteredLogWriter implements FilterResultLog {

   private StringBuffer out;

   private byte[] certDer;

   private String filterGroup;

   private String cADN;

   private String ruleName;


   private String nameFilter;

   private String groupFilter;

   private String caDNFilter;

   private String keyFilter;

   /**
    * Sets the filters; an empty filter is not applied. The log starts empty.
    */
   public FilteredLogWriter(String nameFilter, String groupFilter, String caDNFilter, String keyFilter) {
      this.nameFilter = nameFilter;
      this.groupFilter = groupFilter;
      this.caDNFilter = caDNFilter;
      this.keyFilter = keyFilter;
      reset();
   }

   public String getLog() {
      return out.toString();
   }

   public void reset() {
      out = new StringBuffer();
   }

   /**
    * Records the filter result and marks it when the configured filters match.
    *
    * @param certDer the DER encoded certificate
    * @param filterName the rule name
    * @param filterGroup the filter group
    * @param cADN the distinguished name of the CA
    * @param result result[0] is set to true when all configured filters match; left unchanged if already true
    */
   @Override
   public void filterResult(byte[] certDer, String filterName, String filterGroup, String cADN, boolean[] result) {
      // The certificate and names are stored on every call, even when result[0] is already true or
      // a filter does not match.
      this.certDer = certDer;
      this.ruleName = filterName;
      this.filterGroup = filterGroup;
      this.cADN = cADN;
      if (result[0]) {
         // already set
         return;
      }
      // Empty filters count as unset, and with none set the result is left alone.
      if (groupFilter.length() == 0 && caDNFilter.length() == 0 &&
              nameFilter.length() == 0 && keyFilter.length() == 0) {
         // no filter configured
         return;
      }
      // Each set filter must equal its value exactly, case-sensitively. The first mismatch returns
      // with result[0] still false.
      if (nameFilter.length() != 0 && (!nameFilter.equals(filterName))) {
         return;
      }
      if (groupFilter.length() != 0 && (!groupFilter.equals(filterGroup))) {
         return;
      }
      if (caDNFilter.length() != 0 && (!caDNFilter.equals(cADN))) {
         return;
      }
      if (keyFilter.length() != 0) {
         try {
            X509Cert cert = new X509Cert(certDer);
            String thumbPrint = cert.getThumbprint();
            if (!(keyFilter.equals(thumbPrint))) {
               return;
            }
         }
             catch (SshException x) {
            // a certificate that cannot be decoded does not match
            return;
         }
      }
      result[0] = true;
   }

   /**
    * Appends a line to the log.
    * @param text text to add to the log
    */
   @Override
   public void writeLine(String text) {
      // Each line ends in CRLF.
      out.append(text + "\r\n");
   }


}
