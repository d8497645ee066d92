/*
 * Checks that the settings form PyxisBasicAccounting fills its fields from a DBConnectionObject
 * serialized into Connection.prop in the program's directory. It also checks that the form refuses
 * an empty database name and stays empty when that file cannot be deserialized.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionSettingsTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	@Test
	public void savedSettingsFillTheFormAndAnEmptyNameIsRefused() throws Exception {
		DBConnectionObject saved = new DBConnectionObject();
		saved.setDbName("pyxisdb");
		saved.setDbUser("admin");
		saved.setDbPassword("secret");
		saved.setServerPort(3307);
		saved.setServerURL("192.168.001.010");
		// The file goes into the folder createDirectory returns and is written before the form is
		// built, because the form's fields are expected to hold the values as soon as it is
		// constructed.
		File dir = PyxisBasicAccounting.createDirectory();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "Connection.prop")))) {
			out.writeObject(saved);
		}
		// The refusal dialog is then answered by Gui and its message kept, so shown can find the
		// text afterwards.
		Gui.answerDialogs();
		Gui.onEdt(() -> {
			PyxisBasicAccounting form = new PyxisBasicAccounting();
			assertEquals("pyxisdb", form.getDatabaseNameTxt().getText());
			assertEquals("admin", form.getDbUserTxt().getText());
			assertEquals(3307, form.getPortSpin().getValue());
			assertEquals("192.168.001.010", form.getIpFormattedTxt().getText());
			form.getDatabaseNameTxt().setText("");
			form.createConnectionObject();
		});
		assertTrue(Gui.shown("Please enter a valid database name."));
	}

	@Test
	public void unreadableSettingsLeaveTheFormEmpty() throws Exception {
		// Plain text in place of a serialized object, so reading the settings fails and the name
		// field must stay empty.
		Files.write(new File(PyxisBasicAccounting.createDirectory(), "Connection.prop").toPath(), "not settings".getBytes());
		Gui.onEdt(() -> assertEquals("", new PyxisBasicAccounting().getDatabaseNameTxt().getText()));
	}
}
