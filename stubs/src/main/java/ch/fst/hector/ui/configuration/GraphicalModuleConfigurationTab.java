/*
 * Stand-in for the host application's class: the configuration tab of a graphical module.
 */
package ch.fst.hector.ui.configuration;

import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public abstract class GraphicalModuleConfigurationTab extends ConfigurationTab {

	private final WorkSpace workSpace;

	public GraphicalModuleConfigurationTab(GraphicalModule configuredModule, ConfigurationCenter configurationCenter,
			Localizer localizer, WorkSpace workSpace) {
		super(configuredModule, configurationCenter, localizer);
		this.workSpace = workSpace;
	}

	/** Stored when the module's settings are. */
	public boolean isStored() {
		return ((GraphicalModule) getConfiguredObject()).getConfiguration().isStored();
	}

	/** An image shipped beside the module's class; it is disposed with the tab. */
	protected Image getModuleImage(String name) {
		try (InputStream input = getConfiguredObject().getClass().getResourceAsStream(name)) {
			Image image = new Image(workSpace.getShell().getDisplay(), input);
			tabComposite.addListener(SWT.Dispose, event -> image.dispose());
			return image;
		} catch (Exception e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
