/*
 * Sets a default JSON object on ConfigureFile and reads a key back through getJsonObj. Both calls
 * are static, so the default stays in place for later tests in the same JVM.
 */
package gov.priretec.gsd.fiqas.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ConfigureFileTest {

    @Test
    void defaultJsonObjectIsCopied() {
        ConfigureFile.setDefaultJsonObj(new JSONObject("{\"cacheDir\":\"/data\"}"));
        assertEquals("/data", ConfigureFile.getJsonObj().getString("cacheDir"));
    }
}
