package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Stand-in for the demo shell's SMS billing activator, which is not rebuilt: a MIDlet that shows
 * the country form h and keeps what the form saves in RMS, one record store a key. It sells
 * nothing: no offer is ever sent or paid.
 */
public final class DemoShellActivator extends MIDlet {
	public final RmsManager rmsManager = new RmsManager();

	public static final class RmsManager {
		public void saveString(String key, String value) {
			try {
				RecordStore store = RecordStore.openRecordStore(key, true);
				byte[] data = value.getBytes("UTF-8");
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
				store.closeRecordStore();
			} catch (Exception e) {
				// RMS unavailable: the choice is not kept.
			}
		}
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(new h(this));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// Closes the shell and hands control back.
	public void releaseExternalApp() {
		notifyDestroyed();
	}
}
