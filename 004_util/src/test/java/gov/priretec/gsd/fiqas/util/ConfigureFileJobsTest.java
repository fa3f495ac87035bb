/*
 * Reads settings from a JSON file whose name is given once to the process-wide ConfigureFile.
 * Because its state is static, reflection resets the private fields before and after each test, so
 * the test order does not matter.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.config.ConfigureFile;

class ConfigureFileJobsTest {

	@TempDir
	Path tmp;

	/** ConfigureFile holds one configuration per process: start and leave each test with none. */
	@BeforeEach
	@AfterEach
	void forgetConfiguration() throws Exception {
		// These three static fields hold the whole state; if one were left set, a later
		// setFileName could fail.
		for (String name : new String[] {"locked", "fileName", "jsonObj"}) {
			Field field = ConfigureFile.class.getDeclaredField(name);
			field.setAccessible(true);
			// The lock goes back to false; the file name and the parsed object are cleared to
			// null.
			field.set(null, name.equals("locked") ? Boolean.FALSE : null);
		}
	}

	@Test
	void settingsReadFromTheNamedJsonFileOnce() throws Exception {
		Path file = tmp.resolve("settings.json");
		Files.writeString(file, "{\"cacheDir\": \"/data/cache\", \"radius\": 3}");
		ConfigureFile.setFileName(file.toString());
		// Values are read back through the parsed object with their JSON types: radius as an int,
		// cacheDir as a string.
		assertEquals(3, ConfigureFile.getJsonObj().getInt("radius"));
		assertEquals("/data/cache", ConfigureFile.getJsonObj().getString("cacheDir"));
		assertEquals(file.toString(), ConfigureFile.getFileName());
		// Once a file has been named and read, naming another one throws instead of replacing it.
		assertThrows(RuntimeException.class, () -> ConfigureFile.setFileName("other.json"));
	}
}
