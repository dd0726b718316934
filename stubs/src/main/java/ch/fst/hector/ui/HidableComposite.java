/*
 * Stand-in for the host application's class: a composite that leaves its parent's grid layout
 * while it is hidden.
 */
package ch.fst.hector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class HidableComposite extends Composite {

	public HidableComposite(Composite parent) {
		super(parent, SWT.NONE);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (getLayoutData() instanceof GridData)
			((GridData) getLayoutData()).exclude = !visible;
	}
}
