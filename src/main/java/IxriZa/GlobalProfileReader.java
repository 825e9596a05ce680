package IxriZa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class GlobalProfileReader  {


   private String globalProfilePath = null;

   /**
    * A current web server maps the path. Otherwise it is resolved under home, or, when that
    * is null, relative to the working directory.
    */
   public GlobalProfileReader(String home) {
      WebServer webServer = WebServerLocator.getCurrent();
      if (webServer != null) {
         globalProfilePath = webServer.mapPath("~/WEB-INF/RSSBus.xml");
      } else {
         if (home != null) {
            globalProfilePath = new File(home, "WEB-INF/RSSBus.xml").getPath();
         } else {
            globalProfilePath = "WEB-INF/RSSBus.xml";
         }
      }
   }



   /**
    * Loads the global profile entries; errors leave the entries read so far.
    */
   public Hashtable loadProfile()
   {
      // The table is local and starts null, so every call, including each getProfileValue,
      // re-reads and re-parses the file.
      Hashtable globalProfileHash = null;

      if (globalProfileHash == null)
      {
         FileInputStream fis = null;
         try
         {
            // The table exists before reading starts. A missing file yields an empty table, and
            // any Throwable is swallowed, leaving the entries read so far.
            globalProfileHash = new Hashtable();

            if (!StringUtil.isEmpty(globalProfilePath) && new File(globalProfilePath).exists())
            {
               XmlReader xmlReader = new XmlReader(this, this);
               xmlReader.setStrict(true);

               fis = new FileInputStream(globalProfilePath);
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               byte[] buf = new byte[4 * 1024];
               int r = 0;
               while ((r = fis.read(buf)) > 0) baos.write(buf, 0, r);

               xmlReader.load(TextDecoder.decode(baos.toByteArray()));
               String xpath = "/RSSBusGlobalProfile/";
               xmlReader.selectPath(xpath);
               int childCount = xmlReader.current.getChildCount();
               // Children are addressed 1-based. The path is reset to the root after each child,
               // so the next index is taken from the root again.
               for (int i=1; i<=childCount; i++)
               {
                  xmlReader.selectPath(xpath + "[" + i + "]");
                  String profilename = xmlReader.getName();
                  String profilevalue = xmlReader.getValue();
                  // Names are lower-cased, so a later element with the same name in any case
                  // replaces an earlier one.
                  globalProfileHash.put(profilename.toLowerCase(), profilevalue);
                  xmlReader.selectPath(xpath);
               }
            }
         }
         catch (Throwable e)
         { }
         finally
         {
            try {
               if (fis != null) fis.close();
            } catch (Exception e) {}
         }
      }

      return globalProfileHash;
   }

   /**
    * Returns a profile value from the global profile.
    * @param profileName
    * @return profile value
    */
   public String getProfileValue(String profileName)
   {
      // Lookup is case-insensitive. An unknown name gives null, and a null profileName throws.
      return (String)loadProfile().get(profileName.toLowerCase());
   }
}
