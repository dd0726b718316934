package ch.fst.keyboard;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.PositionableConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.CharData;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.ui.Margins;
import ch.fst.hector.ui.Positionable;
import ch.fst.hector.ui.RelPoint;
import ch.fst.hector.ui.RelRectangle;
import ch.fst.hector.ui.TextButton;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.keyboard.exceptions.KeyPositionLoadingException;
import ch.fst.keyboard.exceptions.KeyPositionStoringException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;

/**
 * A key.
 * 
 */
public class Key extends TextButton implements Positionable {
	static Logger logger = Logger.getLogger(Key.class);

	/** Action node name. */
	static String actionNodeName = "action";
	/** Characters node name. */
	static String charsNodeName = "chars";
	/** Normal node name. */
	static String normalNodeName = "normal";
	/** Shift node name. */
	static String shiftNodeName = "shift";
	/** Alt node name. */
	static String altNodeName = "alt";
	/** AltGr node name. */
	static String altgrNodeName = "alt-gr";
	/** Indicates this key is a char. */
	static String charTypeName = "char";
	/** Indicates this key is an action. */
	static String actionTypeName = "action";

	/** Current mouse position in key. */
	static RelPoint startMousePosition;
	/** Initial dimensions of key. */
	static RelRectangle startDimensions;
	/** Current key positioning mode. */
	static int positioningMode = 0;
	/** Selected key. */
	static Key selectedKey;

	/** Key attribute flag. */
	static int ATTRIBUTE = 1;
	/** Key position flag. */
	static int POSITION = 2;

	/** Dimension of key. */
	RelRectangle dimensions;
	/** Indicate that dynamic positioning is enabled. */
	boolean dynamicPositioningEnabled;
	/**
	 * Stored items. <code>ATTRIBUTE</code> and <code>POSITION</code> are bit
	 * flags.
	 */
	int stored;
	/** Mouse listener for position edition. */
	MouseListener editingMouseListener;
	/** Mouse move listener for position edition. */
	MouseMoveListener editingMouseMoveListener;
	/** Parent virtual keyboard. */
	private VirtualKeyBoard virtualKeyBoard;
	/** Normal character. */
	private String normal;
	/** Shifted character. */
	private String shift;
	/** Alted character. */
	private String alt;
	/** AltGr'ed character. */
	private String altgr;
	/** Indicate whether key is a character or an action. */
	private boolean isChar;
	/** Key action. */
	private String action;
	/** Key node in keyboard map. */
	private Node keyNode;

	/**
	 * Constructor.
	 * 
	 * @param virtualKeyBoard
	 *            Virtual keyboard.
	 * @param keyNode
	 *            Key node.
	 */
	public Key(VirtualKeyBoard virtualKeyBoard, Node keyNode) {
		super(virtualKeyBoard.getComposite());
		this.virtualKeyBoard = virtualKeyBoard;
		this.keyNode = keyNode;
		initSpecificListeners();
		loadAttributes();
		loadPositions(this.virtualKeyBoard.getKeyBoardMap());
	}

	/**
	 * Based on an action modifier, updates the <code>modifiers</code> field of
	 * the virtual keyboard. If the specified entry is already set, then un-set
	 * it. If it isn't, then set it.
	 * 
	 * @param vkb
	 *            Virtual keyboard .
	 * @param action
	 *            Action name.
	 */
	public static void setModifierFromAction(VirtualKeyBoard vkb, String action) {
		int modifier = action2Modifier(action);

		if (vkb.modifierIsSet(modifier)) {
			vkb.unsetModifier(modifier);
		} else {
			vkb.setModifier(modifier);
		}
	}

	/**
	 * Converts an action name into an absolute modifier code. If the action
	 * name is unknown (or doesn't correspond to a modifier) then 0 is returned
	 * (0 is the code for a normal keyboard state.)
	 * 
	 * @param action
	 *            Action name.
	 * 
	 * @return The corresponding modifier or 0 is the name is unknown.
	 * 
	 */
	public static int action2Modifier(String action) {

		if (action.equals("alt")) {
			return VirtualKeyBoard.ALT;
		}
		if (action.equals("alt-gr")) {
			return VirtualKeyBoard.ALT_GR;
		}
		if (action.equals("shift")) {
			return VirtualKeyBoard.SHIFT;
		}
		if (action.equals("caps-lock")) {
			return VirtualKeyBoard.CAPSLOCK;
		}
		if (action.equals("command")) {
			return VirtualKeyBoard.COMMAND;
		}
		if (action.equals("ctrl")) {
			return VirtualKeyBoard.CTRL;
		}
		return VirtualKeyBoard.NORMAL;
	}

	/**
	 * @see Widget#finalize()
	 */
	@Override
	public void finalize() {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Memory of key '").append(
					getKeyValue()).append("' released.").toString());
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Positionable#enableDynamicPositioning()
	 */
	public void enableDynamicPositioning() {
		if (!dynamicPositioningEnabled) {
			composite.setVisible(true);
			disableAction();
			composite.addMouseListener(editingMouseListener);
			composite.addMouseMoveListener(editingMouseMoveListener);
			dynamicPositioningEnabled = true;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Positionable#disableDynamicPositioning()
	 */
	public void disableDynamicPositioning() {
		if (dynamicPositioningEnabled) {
			composite.removeMouseListener(editingMouseListener);
			composite.removeMouseMoveListener(editingMouseMoveListener);
			enableAction();
			composite.setVisible(false);
			composite.setCursor(null);
			dynamicPositioningEnabled = false;
		}
	}

	/**
	 * Loads positioning information from a node in a configuration.
	 * 
	 * @param positionableConfig
	 *            Configuration.
	 * @param node
	 *            Node.
	 */
	public void loadPositions(PositionableConfig positionableConfig, Node node) {
		if (!isStored(POSITION)) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Loading positions of key ")
						.append(getKeyValue()).toString());
			}
			try {
				dimensions = positionableConfig.getPositioning(node);
			} catch (ConfigLoadingException ce) {
				// A key whose positions cannot be read is placed as a new key is.
				dimensions = new RelRectangle(.05, .05, .05, .1);
				WindowsManager.displayErrorBox(virtualKeyBoard.getLocalizer(),
						new KeyPositionLoadingException(getKeyValue(), ce));
			}
			setStored(POSITION);
		}
	}

	/**
	 * Loads positioning information from the keyboard configuration.
	 * 
	 * @param positionableConfig
	 *            Configuration.
	 */
	public void loadPositions(PositionableConfig positionableConfig) {
		loadPositions(positionableConfig, keyNode);
	}

	/**
	 * Stores positioning information to the given node in a configuration.
	 * 
	 * @param positionableConfig
	 *            Configuration.
	 * @param node
	 *            Node.
	 */
	public void storePositions(PositionableConfig positionableConfig, Node node) {
		if (!isStored(POSITION)) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Storing positions of key ")
						.append(getKeyValue()).toString());
			}
			try {
				positionableConfig.setPositioning(node, "location/left",
						(float) dimensions.x);
				positionableConfig.setPositioning(node, "location/top",
						(float) dimensions.y);
				positionableConfig.setPositioning(node, "size/width",
						(float) dimensions.width);
				positionableConfig.setPositioning(node, "size/height",
						(float) dimensions.height);
				setStored(POSITION);
			} catch (ConfigStoringException ce) {
				WindowsManager.displayErrorBox(virtualKeyBoard.getLocalizer(),
						new KeyPositionStoringException(getKeyValue(), ce));
			}
		}
	}

	/**
	 * Stores positioning information to the keyboard configuration.
	 * 
	 * @param positionableConfig
	 *            Configuration.
	 */
	public void storePositions(PositionableConfig positionableConfig) {
		storePositions(positionableConfig, keyNode);
	}

	/**
	 * @see TextButton#getText()
	 */
	protected String getText() {
		return getKeyValue();
	}

	/**
	 * Tells whether the given positioning mode bit is set in the current
	 * positioning mode.
	 * 
	 * @param mode
	 *            Positioning mode bit.
	 * 
	 * @return <code>true</code> if the bit is set.
	 */
	public boolean isInPositioningMode(int mode) {
		return Utils.bitIsSet(positioningMode, mode);
	}

	/**
	 * @see Positionable#getParentWidth()
	 */
	public int getParentWidth() {
		return virtualKeyBoard.getWidth();
	}

	/**
	 * @see Positionable#getParentHeight()
	 */
	public int getParentHeight() {
		return virtualKeyBoard.getHeight();
	}

	/**
	 * @see Positionable#getWidth()
	 */
	public int getWidth() {
		return dimensions.absWidth(getParentWidth());
	}

	/**
	 * @see Positionable#getHeight()
	 */
	public int getHeight() {
		return dimensions.absHeight(getParentHeight());
	}

	/**
	 * @see TextButton#getSize()
	 */
	public Point getSize() {
		return new Point(getWidth(), getHeight());
	}

	/**
	 * @see Positionable#getLeft()
	 */
	public int getLeft() {
		return dimensions.absX(getParentWidth());
	}

	/**
	 * @see Positionable#getTop()
	 */
	public int getTop() {
		return dimensions.absY(getParentHeight());
	}

	/**
	 * @see TextButton#getLocation()
	 */
	public Point getLocation() {
		return new Point(getLeft(), getTop());
	}

	/**
	 * Moves this object.
	 * 
	 * @param mouseMovement
	 *            New location.
	 */
	public void move(RelPoint mouseMovement) {

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Move of ").append(mouseMovement)
					.append(" (").append(
							mouseMovement.absolute(virtualKeyBoard.getSize()))
					.append(")").toString());
		}

		dimensions.x = Utils.limited(sticked(startDimensions.x
				+ mouseMovement.x, virtualKeyBoard.horizontalGridRatio()), 0.0,
				1.0 - startDimensions.width);
		dimensions.y = Utils.limited(sticked(startDimensions.y
				+ mouseMovement.y, virtualKeyBoard.verticalGridRatio()), 0.0,
				1.0 - startDimensions.height);
		revokeStored(POSITION);
		redraw();
	}

	/**
	 * Resizes this object.
	 * 
	 * @param mouseMovement
	 *            New dimension.
	 */
	public void resize(RelPoint mouseMovement) {
		if (isInPositioningMode(8)) {
			horizontalResize(mouseMovement.x);
		}
		if (isInPositioningMode(2)) {
			verticalResize(mouseMovement.y);
		}
		revokeStored(POSITION);
		GC gc = new GC(composite.getShell());
		gc.setFont(getFont());
		updateAndRedraw(gc);
		gc.dispose();
	}

	/**
	 * @see Comparable#compareTo(T)
	 */
	public int compareTo(Positionable otherKey) {
		return Integer.valueOf(getUniDimensionalPosition()).compareTo(
				Integer.valueOf(otherKey.getUniDimensionalPosition()));
	}

	/**
	 * Computes the position to see if it is before or after another object.
	 * 
	 * @return Position.
	 */
	public int getUniDimensionalPosition() {

		if (virtualKeyBoard.getScanningMode() == 0) {
			return getLeft() * getParentHeight() + getTop();
		}
		return getTop() * getParentWidth() + getLeft();
	}

	/**
	 * @see Action#doAction()
	 */
	public void doAction() {

		Hector.exec(new Runnable() {

			public void run() {
				executeAction();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Action#hilite(boolean)
	 */
	public void hilite(boolean state) {
		setDownState(state);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Speakable#getSpeakable()
	 */
	public String getSpeakable() {
		return getKeyValue();
	}

	/**
	 * @see TextButton#downColor()
	 */
	protected Color downColor() {
		return virtualKeyBoard.getDownStateColor();
	}

	/**
	 * @see TextButton#upColor()
	 */
	protected Color upColor() {
		return virtualKeyBoard.getUpStateColor();
	}

	/**
	 * @see TextButton#getFont()
	 * @see VirtualKeyBoard#getRelativeFont()
	 */
	protected Font getFont() {
		return virtualKeyBoard.getRelativeFont();
	}

	/**
	 * Key string representation.
	 */
	@Override
	public String toString() {
		return getKeyValue();
	}

	/**
	 * Loads the key action or characters from the keyboard map.
	 */
	private void loadAttributes() {

		if (!isStored(ATTRIBUTE)) {
			KeyBoardMap keyBoardMap = virtualKeyBoard.getKeyBoardMap();

			try {
				setKeyType(keyBoardMap.getValue(keyNode, "@type").equals(
						charTypeName));
				if (isChar()) {
					Node charsNode = keyBoardMap.getChildNode(keyNode,
							charsNodeName);
					setKeyChar(VirtualKeyBoard.NORMAL, keyBoardMap
							.getChildNodeValue(charsNode, normalNodeName));
					setKeyChar(VirtualKeyBoard.SHIFT, keyBoardMap
							.getChildNodeValue(charsNode, shiftNodeName));
					setKeyChar(VirtualKeyBoard.ALT, keyBoardMap
							.getChildNodeValue(charsNode, altNodeName));
					setKeyChar(VirtualKeyBoard.ALT_GR, keyBoardMap
							.getChildNodeValue(charsNode, altgrNodeName));
				} else {
					setKeyAction(keyBoardMap.getChildNodeValue(keyNode,
							actionNodeName));
				}
				setStored(Key.ATTRIBUTE);
			} catch (UnknownNodeException une) {
				Utils.logError(logger, new StringBuilder(
						"Error while configuring the key: ").append(
						getKeyValue()).toString(), une);
			}
		}
	}

	/**
	 * Stores the key action or characters in the keyboard map.
	 */
	private void storeAttributes() {

		if (!isStored(ATTRIBUTE)) {
			KeyBoardMap keyBoardMap = virtualKeyBoard.getKeyBoardMap();

			try {
				keyBoardMap.setText(keyNode, "@type", isChar() ? charTypeName
						: actionTypeName);
				if (isChar()) {
					keyBoardMap.removeItem(keyNode, actionNodeName);

					Node charsNode = keyBoardMap.getChildNodeOrCreate(keyNode,
							charsNodeName);
					keyBoardMap.setNodeText(keyBoardMap.getChildNodeOrCreate(
							charsNode, normalNodeName),
							getKeyChar(VirtualKeyBoard.NORMAL));
					keyBoardMap.setNodeText(keyBoardMap.getChildNodeOrCreate(
							charsNode, shiftNodeName),
							getKeyChar(VirtualKeyBoard.SHIFT));
					keyBoardMap.setNodeText(keyBoardMap.getChildNodeOrCreate(
							charsNode, altNodeName),
							getKeyChar(VirtualKeyBoard.ALT));
					keyBoardMap.setNodeText(keyBoardMap.getChildNodeOrCreate(
							charsNode, altgrNodeName),
							getKeyChar(VirtualKeyBoard.ALT_GR));
				} else {
					keyBoardMap.removeItem(keyNode, charsNodeName);

					keyBoardMap.setNodeText(keyBoardMap.getChildNodeOrCreate(
							keyNode, actionNodeName), getKeyAction());
				}
				setStored(Key.ATTRIBUTE);
			} catch (UnknownNodeException une) {
				Utils.logError(logger, new StringBuilder(
						"Error while configuring the key: ").append(
						getKeyValue()).toString(), une);
			}
		}
	}

	/**
	 * Initializes listeners for position edition.
	 */
	private void initSpecificListeners() {

		this.editingMouseListener = new MouseAdapter() {

			public void mouseDown(MouseEvent mouseEvent) {
				selectThisKey();
			}

			public void mouseUp(MouseEvent mouseEvent) {
				unselectKey();
			}
		};

		this.editingMouseMoveListener = new MouseMoveListener() {

			public void mouseMove(MouseEvent mouseEvent) {
				handleMouseMoveEvent(mouseEvent);
			}
		};
	}

	/**
	 * Handles mouse move event.
	 * 
	 * @param mouseEvent
	 *            Event.
	 */
	void handleMouseMoveEvent(MouseEvent mouseEvent) {
		if (virtualKeyBoard.getKeyBoardMap().isWritable()) {
			if (mouseEvent.stateMask == SWT.BUTTON1) {
				mouseMoveInKey(absoluteMouse(mouseEvent));
			} else if (mouseEvent.stateMask == 0) {
				resetKeyEditingState(mouseEvent);
			}
		}
	}

	/**
	 * Sets this key has selected.
	 */
	void selectThisKey() {
		virtualKeyBoard.editKey(this);
		selectedKey = this;
		virtualKeyBoard.setFrontMostKey(this);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Mouse click in key: ").append(
					getKeyValue()).toString());
		}
	}

	/**
	 * Unselects this key.
	 */
	void unselectKey() {
		selectedKey = null;
	}

	/**
	 * Reset key editing state.
	 * 
	 * @param mouseEvent
	 *            Mouse event.
	 */
	private void resetKeyEditingState(MouseEvent mouseEvent) {
		startMousePosition = null;
		startDimensions = null;
		positioningMode = mouseEvent.widget == composite ? Margins
				.getZoneRelativePosition(
						((Control) mouseEvent.widget).getBounds(), mouseEvent.x,
						mouseEvent.y, 5) : -1;
		setMousePointer();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Mouse move in key (up): ").append(
					getKeyValue()).append(" relative: ").append(mouseEvent.x)
					.append(",").append(mouseEvent.y).append(" absolute: ")
					.append(absoluteMouse(mouseEvent)).toString());
		}
	}

	/**
	 * Returns the absolute mouse position, given a mouse event. That is, the
	 * position relative to the whole virtual keyboard, by contrast to the
	 * position relative to this particular key.
	 * 
	 * @param mouseEvent
	 *            Mouse event.
	 * 
	 * @return Mouse position.
	 */
	private RelPoint absoluteMouse(MouseEvent mouseEvent) {
		Control control = (Control) mouseEvent.widget;
		Point location = control.getLocation();

		return new RelPoint(location.x + mouseEvent.x, location.y + mouseEvent.y,
				getParentWidth(), getParentHeight());
	}

	/**
	 * Mouse move in this key.
	 * 
	 * @param mousePosition
	 *            Mouse position.
	 */
	protected void mouseMoveInKey(RelPoint mousePosition) {

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Mouse move in key (down): ").append(
					getKeyValue()).append(" position: ").append(mousePosition)
					.toString());
		}
		if (startMousePosition == null) {
			startMousePosition = mousePosition;
			startDimensions = new RelRectangle(this.dimensions);
		} else if (selectedKey != null) {
			RelPoint mouseMovement = mousePosition
					.subtract(startMousePosition);
			if (positioningMode == 0) {
				selectedKey.move(mouseMovement);
			} else {
				selectedKey.resize(mouseMovement);
			}
			forceWholeRedraw();
		}
	}

	/**
	 * Returns the minimum size of this key: 15 pixels in each direction,
	 * relative to the keyboard size, and no less than one grid cell when a
	 * grid is used.
	 * 
	 * @return Minimum size.
	 */
	private RelPoint minSize() {
		RelPoint calculated = new RelPoint(15.0, 15.0, virtualKeyBoard.getSize());
		if (virtualKeyBoard.horizontalGridRatio() < 1.0) {
			return new RelPoint(Utils.limited(calculated.x,
					virtualKeyBoard.horizontalGridRatio(), 1.0), Utils.limited(
					calculated.y, virtualKeyBoard.verticalGridRatio(), 1.0));
		}
		return calculated;
	}

	/**
	 * Horizontal resize.
	 * 
	 * @param mouseMovement
	 *            Mouse movement.
	 */
	private void horizontalResize(double mouseMovement) {

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Horizontal resize of ").append(
					mouseMovement).append(" (").append(
					(int) (mouseMovement * getParentWidth())).append(")")
					.toString());
		}
		if (isInPositioningMode(4)) {
			leftResize(mouseMovement);
		} else {
			rightResize(mouseMovement);
		}
	}

	/**
	 * Vertical resize.
	 * 
	 * @param mouseMovement
	 *            Mouse movement.
	 */
	private void verticalResize(double mouseMovement) {

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Vertical resize of ").append(
					mouseMovement).append(" (").append(
					(int) (mouseMovement * getParentHeight())).append(")")
					.toString());
		}
		if (isInPositioningMode(1)) {
			topResize(mouseMovement);
		} else {
			bottomResize(mouseMovement);
		}
	}

	/**
	 * Left resize.
	 * 
	 * @param mouseMovement
	 *            Mouse movement.
	 */
	private void leftResize(double mouseMovement) {
		double currentWidth = startDimensions.width;
		double currentRight = startDimensions.x + currentWidth;
		double gridSize = virtualKeyBoard.horizontalGridRatio();

		dimensions.width = Utils.limited(sticked(currentWidth - mouseMovement,
				gridSize), minSize().x, currentRight);
		dimensions.x = currentRight - dimensions.width;
	}

	/**
	 * Right resize.
	 * 
	 * @param mouseMovement
	 *            Mouse movement.
	 */
	private void rightResize(double mouseMovement) {
		double currentLeft = startDimensions.x;
		double currentWidth = startDimensions.width;
		double gridSize = virtualKeyBoard.horizontalGridRatio();

		dimensions.width = Utils.limited(sticked(currentWidth + mouseMovement,
				gridSize), minSize().x, 1.0 - currentLeft);
	}

	/**
	 * Top resize.
	 * 
	 * @param mouseMovement
	 *            Mouse movement.
	 */
	private void topResize(double mouseMovement) {
		double currentHeight = startDimensions.height;
		double currentBottom = startDimensions.y + currentHeight;
		double gridSize = virtualKeyBoard.verticalGridRatio();

		dimensions.height = Utils.limited(sticked(currentHeight
				- mouseMovement, gridSize), minSize().y, currentBottom);
		dimensions.y = currentBottom - dimensions.height;
	}

	/**
	 * Bottom resize.
	 * 
	 * @param mouseMovement
	 *            Mouse movement.
	 */
	private void bottomResize(double mouseMovement) {
		double currentTop = startDimensions.y;
		double currentHeight = startDimensions.height;
		double gridSize = virtualKeyBoard.verticalGridRatio();

		dimensions.height = Utils.limited(sticked(currentHeight
				+ mouseMovement, gridSize), minSize().y, 1.0 - currentTop);
	}

	/**
	 * Given a value and a grid size ratio, truncates the value down to the
	 * grid. A ratio of 1 or more means no grid.
	 * 
	 * @param value
	 *            Value to round.
	 * @param gridSize
	 *            Grid size ratio: 1/100 means 100 boxes horizontally.
	 * 
	 * @return Rounded value.
	 */
	private double sticked(final double value, final double gridSize) {

		if (gridSize < 1.0) {
			double mask = 1.0 / gridSize;

			return (int) (mask * value) / mask;
		}
		return value;
	}

	/**
	 * Execute key action.
	 */
	protected void executeAction() {
		if (isChar()) {
			EventsManager.sendEvent(virtualKeyBoard, new CharData(
					getKeyValue().length() > 0 ? getKeyValue().charAt(0)
							: '\u0000', true));
			virtualKeyBoard.resetModifiers();
		} else {
			if ("tabulation space return delete arrow-left arrow-right arrow-bottom arrow-top"
					.indexOf(action) > -1) {
				EventsManager.sendEvent(virtualKeyBoard, new EditData(action));
			} else {
				setModifierFromAction(virtualKeyBoard, action);
			}
		}
	}

	/**
	 * Returns the absolute location of a key. That is, its position relative to
	 * the application frame, by contrast to its position relative to the
	 * virtual keyboard.
	 * 
	 * @return Absolute location.
	 */
	protected Point getAbsoluteKeyLocation() {
		int left = getLeft() + virtualKeyBoard.getLeft();
		int top = getTop() + virtualKeyBoard.getTop();

		return new Point(left, top);
	}

	/**
	 * Set mouse pointer.
	 */
	protected void setMousePointer() {

		if (isInPositioningMode(8) && isInPositioningMode(2)) {
			if (isInPositioningMode(4) ^ isInPositioningMode(1)) {
				composite.setCursor(DIAGONAL_CURSOR_UP);
			} else {
				composite.setCursor(DIAGONAL_CURSOR_DOWN);
			}
		} else if (isInPositioningMode(8)) {
			composite.setCursor(HORIZONTAL_CURSOR);
		} else if (isInPositioningMode(2)) {
			composite.setCursor(VERTICAL_CURSOR);
		} else {
			composite.setCursor(MOVE_CURSOR);
		}
	}

	/**
	 * Force whole redraw.
	 */
	protected void forceWholeRedraw() {
		virtualKeyBoard.forceRedraw();
	}

	/**
	 * Returns the key value.
	 * 
	 * @return The key value.
	 */
	public String getKeyValue() {
		if (isChar) {
			return getKeyChar(virtualKeyBoard.getModifiers());
		} else {
			return getActionName();
		}
	}

	/**
	 * Returns the action name in the current language.
	 * 
	 * @return Action name.
	 */
	public String getActionName() {

		if (getKeyAction() != null && !getKeyAction().isEmpty()) {
			try {
				return virtualKeyBoard.getLocalizer().getValue(
						new StringBuilder("ui/actions/").append(getKeyAction())
								.toString());
			} catch (UnknownNodeException une) {
				if (logger.isDebugEnabled()) {
					logger.debug(une);
				}
			}
		}
		return getKeyAction();
	}

	/**
	 * Returns the character corresponding to the current keyboard state.
	 * 
	 * @param modifier
	 *            Keyboard modifier.
	 * 
	 * @return The current character.
	 */
	public String getKeyChar(int modifier) {

		if (Utils.bitIsSet(modifier, VirtualKeyBoard.ALT_GR)) {
			return altgr;
		} else {
			if (Utils.bitIsSet(modifier, VirtualKeyBoard.ALT)) {
				return alt;
			} else {
				if (Utils.bitIsSet(modifier, VirtualKeyBoard.SHIFT)
						|| Utils.bitIsSet(modifier, VirtualKeyBoard.CAPSLOCK)) {
					return shift;
				} else {
					return normal;
				}
			}
		}
	}

	/**
	 * Sets a character for the current keyboard state.
	 * 
	 * @param modifier
	 *            Keyboard modifier.
	 * @param value
	 *            Keyboard character.
	 */
	public void setKeyChar(int modifier, String value) {

		if (Utils.bitIsSet(modifier, VirtualKeyBoard.ALT_GR)) {
			this.altgr = value;
		} else {
			if (Utils.bitIsSet(modifier, VirtualKeyBoard.ALT)) {
				this.alt = value;
			} else {
				if (Utils.bitIsSet(modifier, VirtualKeyBoard.SHIFT)
						|| Utils.bitIsSet(modifier, VirtualKeyBoard.CAPSLOCK)) {
					this.shift = value;
				} else {
					this.normal = value;
				}
			}
		}
		revokeStored(ATTRIBUTE);
	}

	/**
	 * Returns the action for this key.
	 * 
	 * @return The action name.
	 */
	public String getKeyAction() {
		return this.action;
	}

	/**
	 * Sets the action for this key.
	 * 
	 * @param value
	 *            The action name.
	 */
	public void setKeyAction(String value) {
		this.action = value;
		revokeStored(ATTRIBUTE);
	}

	/**
	 * Returns <code>true</code> if this key is a character.
	 * 
	 * @return <code>true</code> if this key is a character.
	 */
	public boolean isChar() {
		return isChar;
	}

	/**
	 * Sets the key type.
	 * 
	 * @param isChar
	 *            Set to <code>true</code> if key is a character.
	 */
	public void setKeyType(boolean isChar) {
		this.isChar = isChar;
		revokeStored(ATTRIBUTE);
	}

	/**
	 * Removes this key from the keyboard configuration.
	 * 
	 * @param keyBoardMap
	 *            Keyboard map.
	 */
	public void remove(KeyBoardMap keyBoardMap) {
		keyBoardMap.removeItem(keyNode);
		unbuild();
	}

	/**
	 * Stores current key state.
	 * 
	 * @param keyboardMap
	 *            Keyboard map.
	 */
	public void store(KeyBoardMap keyboardMap) {
		storePositions(keyboardMap, keyNode);
		storeAttributes();
	}

	/**
	 * Loads the current key settings.
	 * 
	 * @param keyboardMap
	 *            Keyboard map.
	 */
	public void load(KeyBoardMap keyboardMap) {
		loadPositions(keyboardMap, keyNode);
		loadAttributes();
	}

	/**
	 * Memento features.
	 */

	/**
	 * Indicates the stored state of an item.
	 * 
	 * @param item
	 *            Item, one of <code>ATTRIBUTE</code> or <code>POSITION</code>.
	 * @return <code>true</code> if item is unchanged.
	 */
	public boolean isStored(int item) {
		return Utils.bitIsSet(stored, item);
	}

	public void revokeStored(int item) {
		stored = Utils.unsetBit(stored, item);
		virtualKeyBoard.setKeysConfigModified();
	}

	public void setStored(int item) {
		stored = Utils.setBit(stored, item);
	}
}
