/*
 * Holds one process-wide configuration in static state behind synchronized methods. The
 * configuration is either a file name, whose content is parsed as JSON on first request, or a JSON
 * object supplied directly. The first call to setFileName, setJsonObj, getFileName or getJsonObj
 * sets locked. After that, defaults are ignored and setters throw, so any setter must run before
 * the first read.
 */
package gov.priretec.gsd.fiqas.util.config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class ConfigureFile {

   /**
    * Once true, it is never reset to false in the shown code.
    */
   private static boolean locked = false;
   private static String fileName = null;
   private static JSONObject jsonObj = null;

   public synchronized static void setDefaultFileName(String name) {
      if (!locked) {
         fileName = name;
      }
   }

   public synchronized static void setFileName(String name) {
      if (locked) {
         if (fileName != null)
            throw new RuntimeException(
                  "Unable to set configuration file name, previously set or getFileName() previously called");
         else
            throw new RuntimeException(
                  "Unable to set configuration file name, previously set or getJsonObj() previously called");
      } else {
         fileName = name;
         locked = true;
      }
   }

   public synchronized static String getFileName() {
      locked = true;
      if ((fileName == null) || (fileName.isEmpty()))
         throw new RuntimeException("No config file name was provided to begin requested");
      return fileName;
   }

   public synchronized static void setDefaultJsonObj(JSONObject obj) {
      if (!locked) {
         // Copies through a JSON text round trip, so later changes to the caller's object are not
         // seen; setJsonObj keeps the caller's reference instead.
         jsonObj = new JSONObject(obj.toString());
      }
   }

   public synchronized static void setJsonObj(JSONObject obj) {
      if (locked) {
         if (fileName != null)
            throw new RuntimeException(
                  "Unable to set configuration file name, previously set or getFileName() previously called");
         else
            throw new RuntimeException(
                  "Unable to set configuration file name, previously set or getJsonObj() previously called");
      } else {
         jsonObj = obj;
         locked = true;
      }
   }

   public synchronized static JSONObject getJsonObj() {
      locked = true;
      // The file is read at most once, because the parsed object is cached and later edits to the
      // file are not picked up. An object supplied directly takes precedence over the file name.
      if ((jsonObj == null) && (fileName != null) && (!fileName.isEmpty())) {
         try {
            byte[] encoded = Files.readAllBytes(Paths.get(fileName));
            String jsonString =  new String(encoded, StandardCharsets.UTF_8);
            jsonObj = new JSONObject(jsonString);
         } catch (Exception e) {
            // Read failures and parse failures both end here, and the message carries only the
            // file name.
            throw new RuntimeException(String.format(
                  "Unable to read cofiguration file (%s)", fileName));
         }
      }
      if (jsonObj == null)
         throw new RuntimeException("No json object was provided to begin requested");
      return jsonObj;
   }
}
