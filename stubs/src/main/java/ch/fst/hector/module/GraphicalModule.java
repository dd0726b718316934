/*
 * Stand-in for the host application's class: a module shown in a composite of the workspace
 * window, with its settings file, its strings, its colours and font, and its configuration tab.
 */
package ch.fst.hector.module;

import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventReceiver;
import ch.fst.hector.event.EventSender;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class GraphicalModule implements EventReceiver, EventSender {

	protected Composite composite;
	protected PaintListener paintListener;
	private MouseListener mouseListener;
	/** The module is pressed: its name is drawn in selectedColor. */
	protected boolean selected;
	protected Color selectedColor;
	protected Color normalColor;
	protected Color upStateColor;
	protected Color downStateColor;
	protected boolean dynamicPositioningEnabled;

	private final String internalName;
	private final Localizer localizer;
	private GraphicalModuleConfig configuration;
	private ConfigurationTab configurationTab;
	private Font font;
	private Font relativeFont;

	public GraphicalModule(String moduleFileName, String language) {
		internalName = moduleFileName;
		localizer = new Localizer(moduleFileName, language);
	}

	public abstract GraphicalModuleConfig newModuleConfig() throws ConfigLoadingException;

	public abstract ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace);

	protected abstract void registerModuleEvents();

	protected abstract void registerActions();

	public abstract void loadGraphicalModuleConfiguration();

	public abstract void storeGraphicalModuleConfiguration() throws ConfigStoringException;

	public abstract void populateMenuBar(InternalMenuBar menuBar);

	public void activate(WorkSpace workSpace) throws ModuleActivationException {
		try {
			configuration = newModuleConfig();
			loadGraphicalModuleConfiguration();
			composite = new Composite(workSpace.getShell(), SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			initListeners();
			composite.addPaintListener(paintListener);
			setMouseListeners(true);
			composite.addListener(SWT.Resize, event -> forceRepaint());
			buildModuleUI();
			registerModuleEvents();
			registerActions();
			workSpace.getShell().layout();
		} catch (Exception e) {
			throw new ModuleActivationException("Cannot activate " + internalName, e);
		}
	}

	public void desactivate() throws ModuleDesactivationException {
		try {
			EventsManager.unbindReceiver(this);
			unbuildModuleUI();
			composite.dispose();
			if (font != null)
				font.dispose();
			if (relativeFont != null)
				relativeFont.dispose();
			font = relativeFont = null;
		} catch (RuntimeException e) {
			throw new ModuleDesactivationException("Cannot deactivate " + internalName, e);
		}
	}

	protected void initListeners() {
		mouseListener = new MouseAdapter() {
			public void mouseDown(MouseEvent mouseEvent) {
				selected = true;
				redraw();
			}

			public void mouseUp(MouseEvent mouseEvent) {
				selected = false;
				redraw();
			}
		};
	}

	public void buildModuleUI() {
		normalColor = composite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		selectedColor = composite.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	public void unbuildModuleUI() {
		if (upStateColor != null)
			upStateColor.dispose();
		if (downStateColor != null)
			downStateColor.dispose();
		upStateColor = downStateColor = null;
	}

	public void setMouseListeners(boolean enabled) {
		composite.removeMouseListener(mouseListener);
		if (enabled)
			composite.addMouseListener(mouseListener);
	}

	public void enableDynamicPositioning() {
		dynamicPositioningEnabled = true;
	}

	public void disableDynamicPositioning() {
		dynamicPositioningEnabled = false;
	}

	public String getInternalName() {
		return internalName;
	}

	public String getLocalizedName() {
		return localizer.get("name");
	}

	public Localizer getLocalizer() {
		return localizer;
	}

	public GraphicalModuleConfig getConfiguration() {
		return configuration;
	}

	public ConfigurationTab getConfigurationTab() {
		return configurationTab;
	}

	public void setConfigurationTab(ConfigurationTab configurationTab) {
		this.configurationTab = configurationTab;
	}

	public Composite getComposite() {
		return composite;
	}

	public Point getSize() {
		return composite.getSize();
	}

	public int getWidth() {
		return getSize().x;
	}

	public int getHeight() {
		return getSize().y;
	}

	public int getLeft() {
		return composite.getLocation().x;
	}

	public int getTop() {
		return composite.getLocation().y;
	}

	public void redraw() {
		composite.redraw();
	}

	public void redrawModule() {
		redraw();
	}

	public void forceRedraw() {
		redraw();
		composite.update();
	}

	public void forceRepaint() {
		forceRedraw();
	}

	/** Shows or hides the module's children (its items' widgets). */
	public void setChildrenVisibility(boolean visible) {
		for (Control child : composite.getChildren())
			child.setVisible(visible);
	}

	public Color getUpStateColor() {
		return upStateColor;
	}

	public void setUpStateColor(Color color) {
		upStateColor = copy(upStateColor, color);
		redraw();
	}

	public Color getDownStateColor() {
		return downStateColor;
	}

	public void setDownStateColor(Color color) {
		downStateColor = copy(downStateColor, color);
		redraw();
	}

	/** A copy of the colour, to take the place of the previous one, which is disposed of. */
	private Color copy(Color previous, Color color) {
		if (previous != null)
			previous.dispose();
		return new Color(composite.getDisplay(), color.getRGB());
	}

	public Font getFont() {
		return font != null ? font : composite.getDisplay().getSystemFont();
	}

	public void setFont(Font newFont) {
		if (font != null)
			font.dispose();
		font = new Font(composite.getDisplay(), newFont.getFontData());
		forceRepaint();
	}

	/** The module's font, at getDefaultRelFontSize() of the module's height. */
	public Font getRelativeFont() {
		FontData data = getFont().getFontData()[0];
		int points = Math.max(1, Math.round(configuration.getDefaultRelFontSize() * getHeight() * 72
				/ composite.getDisplay().getDPI().y));
		if (relativeFont != null) {
			FontData relativeData = relativeFont.getFontData()[0];
			if (relativeData.getHeight() == points && relativeData.getName().equals(data.getName())
					&& relativeData.getStyle() == data.getStyle())
				return relativeFont;
			relativeFont.dispose();
		}
		relativeFont = new Font(composite.getDisplay(), data.getName(), points, data.getStyle());
		return relativeFont;
	}
}
