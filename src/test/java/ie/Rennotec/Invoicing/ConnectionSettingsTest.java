package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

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
		File dir = PyxisBasicAccounting.createDirectory();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "Connection.prop")))) {
			out.writeObject(saved);
		}
		Gui.answerDialogs();
		Gui.onEdt(() -> {
			PyxisBasicAccounting form = new PyxisBasicAccounting();
			assertEquals("pyxisdb", form.getDatabaseNameTxt().getText());
			assertEquals("admin", form.getDbUserTxt().getText());
			assertEquals(3307, form.getPortSpin().getValue());
			form.getDatabaseNameTxt().setText("");
			form.createConnectionObject();
		});
		assertTrue(Gui.shown("Please enter a valid database name."));
	}
}
