package ch.fst.keyboard;

import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.HilitionData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.ScannableGraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.ui.RelPoint;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.scan.Block;
import ch.fst.hector.ui.scan.Item;
import ch.fst.hector.ui.scan.Line;
import ch.fst.hector.ui.scan.Topology;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Scannable keyboard module whose items are Key objects. It maps hilition values to keys, so
 * events from the text zone or scanner light up the matching keys, and it builds a scanning block
 * of lines from the key positions.
 */
public class VirtualKeyBoard extends ScannableGraphicalModule<Key> {

	static Logger logger = Logger.getLogger(VirtualKeyBoard.class);
	
	// Le clavier virtuel supporte les modifiers suivants:
	public static final int NORMAL = 0;
	public static final int SHIFT = 1;
	public static final int ALT = 2;
	public static final int ALT_GR = 4;
	public static final int CTRL = 8;
	public static final int COMMAND = 16;
	public static final int CAPSLOCK = 32;
	
	// Liste des SPECIALKEYs pouvant avoir des séparateurs à droite.
	public static final String[] separators = {"delete","return", "space", "tabulation"}; 
	// Liste des SPECIALKEYs actives pour le ventilis (remplissage de name et de action).
	public static final String[] actions = {"alt", "alt-gr", "command", "arrow-bottom", "arrow-left", 
		"arrow-right", "arrow-top", "caps-lock", "ctrl", "escape", "shift", separators[0], separators[1],
		separators[2], separators[3]};
	
	protected Color gridColor;
	
	private KeyBoardMap currentKeyBoardMap;
	private int modifiers;
	
	private boolean editingKeys;	// Clavier en mode édition	
	private Hashtable<String, Key> keysBinds; // Hashtable associant les values de hilition avec les keys.
	
	// bit qui indique que le fichier de configuration de l'agencement des touches a changé.
	private boolean keysConfigModifiedState; 
	// bit qui indique que le fichier de layout a été modifié.
	private boolean keyboardMapModifiedState;
	
	private MouseMoveListener editingMouseMoveListener;
	
	public VirtualKeyBoard(String moduleFileName, String language) {
		super(moduleFileName, language);
	}

	@Override
	public VKBConfig newModuleConfig() throws ConfigLoadingException {
		return new VKBConfig(getInternalName());
	}

	public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
		return new VKBConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
	}
	
	@Override
	public void activate(WorkSpace workSpace) throws ModuleActivationException {
		super.activate(workSpace);
		// Created on activation and disposed on deactivation. drawGrid must only run between these
		// two calls.
		gridColor = new Color(composite.getDisplay(), 192, 192, 192);
	}

	@Override
	public void desactivate() throws ModuleDesactivationException {
		super.desactivate();
		gridColor.dispose();
	}

	@Override
	public VKBConfigurationTab getConfigurationTab() {
		return (VKBConfigurationTab)super.getConfigurationTab();
	}

	@Override
	public void buildModuleUI() {
		if (logger.isDebugEnabled()) {
			logger.debug("Building virtualKeyBoard.");
		}
		super.buildModuleUI();
		
		loadColors();

		// Chargement des touches.
		loadKeys();
	}

	@Override
	public void unbuildModuleUI() {
		// keysBinds is only created by loadKeys. Calling this before buildModuleUI has run at
		// least once would fail on null.
		keysBinds.clear();
		super.unbuildModuleUI();
	}

	public void receive(String senderName, EventData data) {
		/*
		 * Réactions possibles du clavier virtuel aux événements
		 */
		if (data instanceof HilitionData) {
			HilitionData scanData = (HilitionData) data;
			if (scanData.getOnState()) {
				hiliteKeysWithValues(scanData.getHilitionInfos());
			} else {
				unhiliteAllKeys();
			}
		} else if (data instanceof SynchronisationData) {
			unhiliteAllKeys();
			// A synchronisation event clears any hilite before the key widgets are shown or
			// hidden.
			setChildrenVisibility(((SynchronisationData) data).getState());
		} else if (data instanceof ContactorData) {
			updateItemsDisabled((ContactorData) data);
		}
	}
	
	protected void registerModuleEvents() {
		/*
		 * Events possibles sur lesquels réagit le clavier virtuel
		 */
		EventsManager.bindReceiver("textZone", this, HilitionData.class);
		EventsManager.bindReceiver("scanner", this, HilitionData.class);
		EventsManager.bindReceiver("triggersManager", this, ContactorData.class);
	}

	protected void registerActions() {
	}
	
	@Override
	public VKBConfig getConfiguration() {
		return (VKBConfig)super.getConfiguration();
	}

	public void loadGraphicalModuleConfiguration() {
		// Chargement de la map des touches, puis des couleurs et des touches si l'UI existe.
		loadKeyBoardMap();
		// Colours and keys need a live composite. Before the UI is built, only the map is loaded,
		// and buildModuleUI loads the rest later.
		if (this.composite != null && !this.composite.isDisposed()) {
			loadColors();
			reloadKeys();
		}
	}

	public void storeGraphicalModuleConfiguration() throws ConfigStoringException {
		// Store des couleurs.
		storeColors();
		
		// Parcours de toutes les touches pour déclencher leur stockage.
		storeKeys();

		// Sauvegarde de la map des touches seulement si c'est un fichier en écriture.
		if (getKeyBoardMap().isWritable())
			getKeyBoardMap().store();
	}

	public Block getScanningBlock(Topology hectorTopology, int mode) {
		// Construction et initialisation du block de scanning (basé sur notre module).
		Block scanningBlock = new Block(hectorTopology, this);

		// Initialisation des paramètres de scanning.
		currentScanningMode = mode;
		
		/* Pour un balayage en largeur d'abord on demande :
		 * - un trie par ordre croissant des tops.
		 * - puis on procède à une scannabilisation de la liste :
		 * 	. les filtres scanability seront appliqués aux touches par le déclenchement
		 * 		du balayage entre les différentes touches.
		 * 	. on créé une ligne quand le top de la touche courrante est inférieur à celui
		 * 		de la touche précédente ou sinon tant qu'elle a le même top.
		 */
		// Trie des touches par ordre croissant de tops.
		if (logger.isDebugEnabled()) {
			logger.debug("Beginning keys sorting...");
		}
		// Sorts items in place using Key's natural ordering. This also changes the order that
		// later iterations over items see.
		Collections.sort(items);
		if (logger.isDebugEnabled()) {
			logger.debug("Keys sorting terminated.");
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(items);
		}
		
		// Création des Lines.
		ListIterator<Key> keysIterator = items.listIterator();
		Line currentLine = null;
		// Starts at 0 because the null check on currentLine already opens the first line. For
		// later keys it holds the previous key's position.
		int lastItemPosition = 0;
		while (keysIterator.hasNext()) {
			Key currentKey = keysIterator.next();
			
			int currentItemPosition;
			// Mode 0 groups keys by top and mode 1 by left. Any other mode gives -1 for every key,
			// so the whole keyboard becomes a single line, because -1 is never below the previous
			// -1.
			if (mode == 0) {	
				currentItemPosition = currentKey.getTop();
			} else if (mode == 1) {
				currentItemPosition = currentKey.getLeft();
			} else {
				currentItemPosition = -1;
			}
			
			// Si la position de la touche courrante est inférieure à celle de la touche précédente
			// ou si c'est la première touche de la liste alors on créé une nouvelle ligne.
			if (lastItemPosition > currentItemPosition
				|| currentLine == null) {
				// Nouvelle ligne.
				currentLine = new Line(scanningBlock);
				scanningBlock.addScannableItem(currentLine);
			} 
			
			// Ajout de la touche dans la ligne courante.
			currentLine.addScannableItem(new Item(currentLine, currentKey));
			
			// Mémorisation de la position de la touche courante.
			lastItemPosition = currentItemPosition;
		}

		return scanningBlock;
	}
	
	public void populateMenuBar(InternalMenuBar menubar) {
	}
	
	void doPaint(GC gc) {
		Point moduleSize = getSize();
		
		// Affichage du text du module.
		Point textSize = gc.stringExtent(getLocalizedName());

		if (editingKeys) {
			drawGrid(gc);
		} else {
			gc.setForeground(selected ? selectedColor : normalColor);
			gc.drawText(getLocalizedName(), (moduleSize.x - textSize.x) / 2, (moduleSize.y - textSize.y) / 2);
		}
		
		// Dessin du cadre par dessus tout.
		gc.drawRectangle(0, 0, moduleSize.x - 1, moduleSize.y - 1);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		editingMouseMoveListener = new MouseMoveListener() {
			public void mouseMove(MouseEvent mouseEvent) {
				mouseMoveInCurrentKey(mouseEvent);
			}
		};
			
		paintListener = new PaintListener() {
			public void paintControl(PaintEvent pe) {
				doPaint(pe.gc);
			}
		};
		
	}
	
	protected double verticalGridRatio() {
		return getKeyBoardMap().getVerticalGridRatio();
	}

	protected double horizontalGridRatio() {
		return getKeyBoardMap().getHorizontalGridRatio();
	}

	protected void drawGrid(GC gc) {
		if (getKeyBoardMap().gridEnabled()) {
			// Grille.
			gc.setForeground(gridColor);
			// With a ratio of 0.25, 1 / 0.25 = 4 lines are drawn, at 25%, 50%, 75% and 100% of the
			// width. The last one falls on the right border.
			for (int i = 1; i <= 1 / horizontalGridRatio(); i++) {
				int position = (int) (getWidth() * i * horizontalGridRatio());
				gc.drawLine(position, 0, position, getHeight());
			}
			for (int i = 1; i <= 1 / verticalGridRatio(); i++) {
				int position = (int) (getHeight() * i * verticalGridRatio());
				gc.drawLine(0, position, getWidth(), position);
			}
			gc.setForeground(normalColor);
		}
	}

	protected void setMouseEditListeners(boolean editing) {
		// Normal mouse listeners are removed while editing and restored afterwards, so a click
		// never does both things at once.
		super.setMouseListeners(!editing);
		if (editing)
			composite.addMouseMoveListener(editingMouseMoveListener);
		else
			composite.removeMouseMoveListener(editingMouseMoveListener);
	}
	
	protected void mouseMoveInCurrentKey(MouseEvent mouseEvent) {
		RelPoint mousePosition = new RelPoint(mouseEvent.x, mouseEvent.y, getSize());
		if (logger.isDebugEnabled()) {
			logger.debug("Mouse move in keyboard: absolute: " + mousePosition);
		}
		// Rétransmition à la Key courrante.
		if (Key.selectedKey != null && mouseEvent.stateMask == SWT.BUTTON1)
			Key.selectedKey.mouseMoveInKey(mousePosition);
	}
	
	public void loadKeyBoardMap() {
		try {
			// If loading fails, the previous map and its modified flag are kept, and only the
			// error is logged.
			currentKeyBoardMap = new KeyBoardMap(getConfiguration().getKeyBoardMapPath());
			keyboardMapModifiedState = false;
		} catch (ConfigLoadingException cle) {
			Utils.logError(logger, cle);
		}
	}

	public void setModifier(int modifier) {
		// Replaces the whole bit mask with the given value. Unlike unsetModifier, it does not add
		// a bit to the mask.
		modifiers = modifier;
		redrawModule();
	}
	
	public void unsetModifier(int modifier) {
		modifiers = Utils.unsetBit(modifiers, modifier);
		redrawModule();
	}
	
	public int getModifiers() {
		return modifiers;
	}

	public boolean modifierIsSet(int modifier) {
		return Utils.bitIsSet(modifiers, modifier);
	}
	
	public void resetModifiers() {
		// Caps lock stays latched. While it is set, no modifier is cleared, including SHIFT or
		// CTRL set alongside it.
		if (modifiers != NORMAL && !modifierIsSet(CAPSLOCK)) {
			modifiers = NORMAL;
			this.redraw();
		}
	}
	
	public void setKeysEditing(boolean enabled) {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting keys editing...");
		}
		// Does nothing when the state is unchanged or the composite is disposed. A repaint is
		// still forced in both cases.
		if (editingKeys != enabled && !this.composite.isDisposed()) {
			if (logger.isDebugEnabled()) {
				logger.debug((enabled ? "Enabling" : "Disabling") + " virtual keyboard keys editing...");
			}
			Iterator<Key> keysIterator = items.iterator();
			while (keysIterator.hasNext()) {
				if (enabled)
					keysIterator.next().enableDynamicPositioning();
				else
					keysIterator.next().disableDynamicPositioning();
			}
			editingKeys = enabled;
			// Dynamic positioning of the module is off while its keys are being edited, and back
			// on when editing ends.
			dynamicPositioningEnabled = !editingKeys;
			setMouseEditListeners(enabled);
			if (enabled) {
				// Clears the static selection so that mouse drags are not applied to a key
				// selected before editing began.
				Key.selectedKey = null;
			}
		}
		this.forceRepaint();
	}
	
	public void reloadKeys() {
		if (logger.isDebugEnabled()) {
			logger.debug("Reloading keyboard keys from scratch.");
		}
		Iterator<Key> keysIterator = items.iterator();
		// Every key is unbuilt before the list is cleared, so none of their widgets are left
		// behind. loadKeys then rebuilds the keys and the bindings from the current map.
		while (keysIterator.hasNext()) {
			keysIterator.next().unbuild();
		}
		items.clear();
		loadKeys();
		this.redraw();
	}

	public void storeKeys() {
		Iterator<Key> keys = items.iterator();
		while (keys.hasNext()) {
			Key crtKey = keys.next();
			crtKey.store(getKeyBoardMap());
		}
		keysConfigModifiedState = false;
	}

	public void setFrontMostKey(Key key) {
		key.getComposite().moveAbove(null);
	}

	public void editKey(Key key) {
		getConfigurationTab().setEditedKey(key);
	}

	/**
	 * Char keys bind their NORMAL, SHIFT, ALT and ALT_GR characters. Other keys bind only their
	 * action name.
	 */
	public void registerKeyBindings(Key keyToRegister) {
		if (keyToRegister.isChar()) {
			addKeyBinding(keyToRegister.getKeyChar(VirtualKeyBoard.NORMAL), keyToRegister);
			addKeyBinding(keyToRegister.getKeyChar(VirtualKeyBoard.SHIFT), keyToRegister);
			addKeyBinding(keyToRegister.getKeyChar(VirtualKeyBoard.ALT), keyToRegister);
			addKeyBinding(keyToRegister.getKeyChar(VirtualKeyBoard.ALT_GR), keyToRegister);
		} else {
			addKeyBinding(keyToRegister.getKeyAction(), keyToRegister);
		}
	}
	
	public void unRegisterKeyBindings(Key keyToUnRegister) {
		if (keyToUnRegister.isChar()) {
			removeKeyBinding(keyToUnRegister.getKeyChar(VirtualKeyBoard.NORMAL), keyToUnRegister);
			removeKeyBinding(keyToUnRegister.getKeyChar(VirtualKeyBoard.SHIFT), keyToUnRegister);
			removeKeyBinding(keyToUnRegister.getKeyChar(VirtualKeyBoard.ALT), keyToUnRegister);
			removeKeyBinding(keyToUnRegister.getKeyChar(VirtualKeyBoard.ALT_GR), keyToUnRegister);
		} else {
			removeKeyBinding(keyToUnRegister.getKeyAction(), keyToUnRegister);
		}
	}

	public void addKey(boolean isChar) {
		// Création d'une nouvelle node <positionable> dans la keyboard map.
		Node newKeyNode = getKeyBoardMap().createKey(isChar);
		
		// Et chargement de la touche.
		Key newKey = loadKey(newKeyNode);
		
		// Passage de la nouvelle touche au premier plan pour qu'elle soit rendue par dessus les autres.
		newKey.enableDynamicPositioning();
		setFrontMostKey(newKey);
		
		// Édition de la nouvelle touche.
		editKey(newKey);
		
		// Activation du flag de modification des touches.
		setKeysConfigModified();
	}

	public void removeKey(Key keyToRemove) {
		// Dé-enregistrement des événements de hilition.
		unRegisterKeyBindings(keyToRemove);
		
		// Suppression de la Key de la liste des items (scannables).
		items.remove(keyToRemove);

		// Suppression de la touche de la keyboardMap et auto-destruction.
		keyToRemove.remove(getKeyBoardMap());
		
		this.redraw();
		
		// Activation du flag de modification des touches.
		setKeysConfigModified();
	}
	
	// Clavier courrant.
	public KeyBoardMap getKeyBoardMap() {
		return currentKeyBoardMap;
	}

	/**
	 * Si le contenu du clavier vient à changer (ajout/suppression de touches) alors
	 * on indique que ce clavier est à sauver.
	 */
	public void setKeysConfigModified() {
		keysConfigModifiedState = true;
	}
	
	public boolean keysConfigModified() {
		return keysConfigModifiedState;
	}
	
	// Flag de modification du fichier layout.
	public void setKeyboardMapModified() {
		keyboardMapModifiedState = true;
	}

	public boolean keyboardMapModified() {
		return keyboardMapModifiedState;
	}

	protected void loadKeys() {
		// Builds a new binding table on every load, so bindings from keys that were unbuilt
		// earlier are dropped. This must run before any loadKey call, because addKeyBinding
		// dereferences keysBinds.
		keysBinds = new Hashtable<String, Key>();
		
		NodeList keysNodes = getKeyBoardMap().getPositionablesList();
		
		for (int i = 0; i < keysNodes.getLength(); i++) {
			loadKey(keysNodes.item(i));
		}
		
		keysConfigModifiedState = false;
	}
	
	/**
	 * Chargement d'une nouvelle Key depuis un noeud.
	 */
	private Key loadKey(Node keyNode) {
		Key newKey = new Key(this, keyNode);
		
		// Ajout dans la liste générale des items.
		items.addFirst(newKey);	
		
		registerKeyBindings(newKey);
		
		return newKey;
	}

	private void addKeyBinding(String keyValue, Key key) {
		// The first key registered for a value keeps it, and later keys with the same character or
		// action are ignored. Empty strings are never bound, so a key with no ALT or ALT_GR
		// character adds no entry for it.
		if (keyValue.length() > 0 && !keysBinds.containsKey(keyValue))
			keysBinds.put(keyValue, key);
	}
	
	private void removeKeyBinding(String keyValue, Key key) {
		// Removes the entry only when it belongs to this key. A value held by another key because
		// it was registered first stays bound.
		if (keysBinds.get(keyValue) == key)
			keysBinds.remove(keyValue);
	}
	
	private void loadColors() {
		// Disposes the previous SWT colours before replacing them, so that reloading does not leak
		// native resources.
		if (upStateColor != null)
			upStateColor.dispose();
		upStateColor = UIFactory.web2Color(composite.getDisplay(), getConfiguration().getDefaultColor("normalColor"));
		if (downStateColor != null)
			downStateColor.dispose();
		downStateColor = UIFactory.web2Color(composite.getDisplay(), getConfiguration().getDefaultColor("pressedColor"));
	}

	private void storeColors() {
		if (upStateColor != null)
			getConfiguration().setDefaultColor("normalColor", UIFactory.color2Web(upStateColor));
		if (downStateColor != null)
			getConfiguration().setDefaultColor("pressedColor", UIFactory.color2Web(downStateColor));
	}
	
	private void hiliteKeysWithValues(LinkedList<String> keysValues) {
		Iterator<String> keysValuesIterator = keysValues.iterator();
		
		while (keysValuesIterator.hasNext()) {
			Key scannedKey = keysBinds.get(keysValuesIterator.next());
			
			// Values with no bound key are skipped. Keys that were not listed are left in their
			// current state, because nothing is reset here.
			if (scannedKey != null) {
				scannedKey.setDownState(true);
			}
		}
	}
	
	private void unhiliteAllKeys() {
		// Clears both the disabled state and the pressed state of every key. Hilition then always
		// starts from a neutral keyboard.
		setItemsDisabled(false);
		
		Iterator<Key> keysIterator = items.iterator();
		while (keysIterator.hasNext()) {
			keysIterator.next().setDownState(false);
		}
	}

}
