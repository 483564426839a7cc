package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The country form h in its stand-in shell. */
public class ShellTest {

	@Test
	public void okSavesTheChosenCountry() throws Exception {
		Host.startHeadless();
		// The store is fresh, so the country record store exists only if OK creates it.
		Host.install();
		h form = new h(new DemoShellActivator());
		ChoiceGroup countries = (ChoiceGroup) form.get(0);
		assertEquals(67, countries.size());
		int ukraine = 0;
		while (!countries.getString(ukraine).equals("UKRAINE")) ukraine++;
		countries.setSelectedIndex(ukraine, true);
		Field ok = h.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		form.commandAction((Command) ok.get(form), form);
		// With false, openRecordStore throws if the store is absent, and the first record of a new
		// store has id 1.
		RecordStore store = RecordStore.openRecordStore("country", false);
		assertEquals("UKRAINE", new String(store.getRecord(1), "UTF-8"));
		store.closeRecordStore();
	}
}
