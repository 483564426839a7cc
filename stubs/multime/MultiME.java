package multime;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Stand-in for the MultiME runtime that hosts the game's classes in a shared shell. It only
 * remembers which classes announced themselves and has no commands of its own.
 */
public final class MultiME {
	private static final Vector loaded = new Vector();

	public static void classLoaded(String name) {
		if (!loaded.contains(name)) {
			loaded.addElement(name);
		}
	}

	// The runtime handles none of the form's commands, so the form handles them itself.
	public static boolean previewCommandAction(Displayable displayable, Command command, Displayable current) {
		return false;
	}
}
