/*
 * Stand-in for the host application's text zone: shows what the keyboard types and applies its
 * edit actions; a physical key pressed in it sends HilitionData as "textZone".
 */
package ch.fst.hector;

import ch.fst.hector.event.EventReceiver;
import ch.fst.hector.event.EventSender;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.CharData;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.HilitionData;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class TextZone implements EventReceiver, EventSender {

	private final StyledText text;

	public TextZone(Composite parent) {
		text = new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.heightHint = 80;
		text.setLayoutData(layoutData);
		text.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent keyEvent) {
				LinkedList<String> values = new LinkedList<String>();
				values.add(String.valueOf(keyEvent.character));
				EventsManager.sendEvent(TextZone.this, new HilitionData(true, values));
			}

			public void keyReleased(KeyEvent keyEvent) {
				EventsManager.sendEvent(TextZone.this, new HilitionData(false, new LinkedList<String>()));
			}
		});
	}

	public String getInternalName() {
		return "textZone";
	}

	public void receive(String senderName, EventData data) {
		if (data instanceof CharData) {
			char character = ((CharData) data).getCharacter();
			if (character != '\u0000') {
				type(String.valueOf(character));
			}
		} else if (data instanceof EditData) {
			String action = ((EditData) data).getAction();
			if (action.equals("space")) {
				type(" ");
			} else if (action.equals("return")) {
				type(text.getLineDelimiter());
			} else if (action.equals("tabulation")) {
				type("\t");
			} else if (action.equals("delete")) {
				text.invokeAction(ST.DELETE_PREVIOUS);
			} else if (action.equals("arrow-left")) {
				text.invokeAction(ST.COLUMN_PREVIOUS);
			} else if (action.equals("arrow-right")) {
				text.invokeAction(ST.COLUMN_NEXT);
			} else if (action.equals("arrow-top")) {
				text.invokeAction(ST.LINE_UP);
			} else if (action.equals("arrow-bottom")) {
				text.invokeAction(ST.LINE_DOWN);
			}
		}
	}

	private void type(String typed) {
		int caret = text.getCaretOffset();
		text.insert(typed);
		text.setCaretOffset(caret + typed.length());
	}
}
