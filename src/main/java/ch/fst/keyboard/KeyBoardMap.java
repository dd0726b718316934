/*
 * Reads and edits a keyboard map held as an XML configuration, where each key under the keys node
 * carries a type attribute, either char or action children, and size and location children holding
 * relative floats. The constructor stores the path first because getConfigName and getConfigSpace
 * derive the file name and space from it, then initializes and reloads. Positioning reads split a
 * slash key into a child and grandchild name, and every key lookup goes through
 * getPositionableItem by name attribute. The informations node holds the grid ratio, from which
 * the horizontal and vertical grid steps are derived, and per-language descriptions.
 */
package ch.fst.keyboard;

import ch.fst.hector.config.Config;
import ch.fst.hector.config.PositionableConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.RelRectangle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class offers a flat file access to a keyboard map. This keyboard map is an xml structure stored under the
 * "keyboards" directory.
 * 
 * The format of a keyboard map is like this:
 * 
 * 
 * 
 * <keyboard>
 *   <keys>
 *     <key name="..." type="...">
 *       <chars> (char keys)
 *         <normal>...</normal>
 *         <shift>...</shift>
 *         <alt-gr>...</alt-gr>
 *         <alt>...</alt>
 *       </chars>
 *       <action> (action keys)
 *         type name
 *       </action>
 *       <size>
 *         <width>0,0</width>
 *         <height>0,0</height>
 *       </size>
 *       <location>
 *         <left>0,0</left>
 *         <top>0,0</top>
 *       </location>
 *     </key>
 *     ...
 *   </keys>
 *   <informations>
 *     <description>
 *     	<fr>Exemple de description du clavier</fr>
 *     </description>
 *     <gridRatio>2</gridRatio> (if <= 1, grid action is switched off and no visual grid is displayed on the screen)
 *   </informations>
 * </keyboard>
 * 
 * 
 */

public class KeyBoardMap extends Config implements PositionableConfig
{
    private static String informationsNodeName = "informations";

    private static String gridRatioNodeName = "gridRatio";
    private static String descriptionNodeName = "description";

    private String keyBoardMapPath;
    /**
     * Multiplier applied only to the vertical grid step, so a vertical cell is five times the
     * horizontal step.
     */
    private int hvRatio = 5;

    /**
     * Creates or loads a KeyBoardMap in a given space.
     * 
     * @param keyBoardMapPath
     *            The space of the KeyBoardMap (of the form [user:|default:]&lt;FileName&gt;).
     * @throws ConfigLoadingException
     */
    public KeyBoardMap(String keyBoardMapPath) throws ConfigLoadingException
    {
        // Assigned before doInitialization and reload so that getConfigName and getConfigSpace
        // already see the path when they are called.
        this.keyBoardMapPath = keyBoardMapPath;
        doInitialization();
        reload();
    }

    public float getPositioning(Node parentNode, String key) throws ConfigLoadingException
    {
        try
        {
            // The key must contain a slash and only the first one splits it, e.g. "location/left"
            // reads child "location" and then its float child "left"; with no slash indexOf gives
            // -1 and substring throws.
            int sepPos = key.indexOf('/');
            return getChildNodeFloatValue(getChildNode(parentNode, key.substring(0, sepPos)), key.substring(sepPos + 1));
        }
        catch (UnknownNodeException une)
        {
            throw new ConfigLoadingException("Key not reachable: " + key + " for node: " + parentNode, une);
        }
    }

    public float getPositioning(String itemName, String key) throws ConfigLoadingException
    {
        try
        {
            return getPositioning(getPositionableItem(itemName), key);
        }
        catch (UnknownNodeException une)
        {
            throw new ConfigLoadingException("Key not reachable for key: " + itemName + ": " + key, une);
        }
    }

    public RelRectangle getPositioning(Node parentNode) throws ConfigLoadingException
    {
        // Arguments go in the order left, top, width, height, each read by its own lookup, so one
        // missing node fails the whole rectangle with ConfigLoadingException.
        return new RelRectangle(
                getPositioning(parentNode, "location/left"), getPositioning(parentNode, "location/top"),
                getPositioning(parentNode, "size/width"), getPositioning(parentNode, "size/height"));
    }

    public void setPositioning(Node parentNode, String key, float size) throws ConfigStoringException
    {
        try
        {
            // The float is written in String.valueOf form, e.g. 0.05f becomes "0.05".
            setText(parentNode, key, String.valueOf(size));
        }
        catch (UnknownNodeException une)
        {
            throw new ConfigStoringException(parentNode + "/" + key, une);
        }
    }

    public void setPositioning(String itemName, String key, float size) throws ConfigStoringException
    {
        try
        {
            setPositioning(getPositionableItem(itemName), key, size);
        }
        catch (UnknownNodeException une)
        {
            throw new ConfigStoringException(getPositionableItemType() + ": " + itemName + ": " + key, une);
        }
    }

    public void setPositioning(Node parentNode, RelRectangle dimensions) throws ConfigStoringException
    {
    }

    /**
     * The trailing '' keeps concat at two or more arguments when the name has no quote; for the
     * name O'Neil the expression becomes concat('O', "'", 'Neil', ''). No match throws
     * UnknownNodeException, which hasKey and removeKey turn into false or a no-op.
     */
    public Node getPositionableItem(String itemName) throws UnknownNodeException
    {
        // Selects the key whose name attribute equals itemName. The name is given to concat() in
        // single-quoted pieces, with each single quote between double quotes.
        return getNode(getKeysNode(), getPositionableItemType() + "[@name = concat('" + itemName.replace("'", "', \"'\", '") + "', '')]");
    }

    public String getPositionableItemType()
    {
        return "key";
    }

    /**
     * Adds size before location, matching the layout shown in the class comment.
     */
    public void createPositions(Node parentNode, double defaultWidth, double defaultHeight, double defaultLeft,
            double defaultTop)
    {
        Node sizeItem = addItem(parentNode, "size");
        setNodeText(addItem(sizeItem, "width"), String.valueOf(defaultWidth));
        setNodeText(addItem(sizeItem, "height"), String.valueOf(defaultHeight));
        Node positionItem = addItem(parentNode, "location");
        setNodeText(addItem(positionItem, "left"), String.valueOf(defaultLeft));
        setNodeText(addItem(positionItem, "top"), String.valueOf(defaultTop));
    }

    public void createPositions(String expression, double defaultWidth, double defaultHeight, double defaultLeft,
            double defaultTop) throws UnknownNodeException
    {
        createPositions(getNode(expression), defaultWidth, defaultHeight, defaultLeft, defaultTop);
    }

    public NodeList getPositionablesList()
    {
        return getNodeList(getKeysNode(), getPositionableItemType());
    }

    public String[] getPositionablesNames()
    {
        return getValuesList(getKeysNode(), getPositionableItemType() + "/@name");
    }

    public Node createKey(boolean isChar)
    {
        Element newKeyNode = addItem(getKeysNode(), getPositionableItemType());
        // The type attribute and the children created below must agree: char keys get a chars
        // node, action keys an action node.
        addAttribute(newKeyNode, "type", isChar ? Key.charTypeName : Key.actionTypeName);
        if (isChar)
            createKeyCharAttributes(newKeyNode);
        else
            createKeyActionAttributes(newKeyNode);
        // New keys are 0.05 wide and 0.1 high and sit at left 0.05, top 0.05, in the same relative
        // units that the positioning getters read.
        createPositions(newKeyNode, .05, 0.1, .05, .05);
        return newKeyNode;
    }

    public void createKeyCharAttributes(Node keyNode)
    {
        Node charsItem = addItem(keyNode, Key.charsNodeName);
        addItem(charsItem, Key.normalNodeName);
        addItem(charsItem, Key.shiftNodeName);
        addItem(charsItem, Key.altNodeName);
        addItem(charsItem, Key.altgrNodeName);
    }

    public void createKeyActionAttributes(Node keyNode)
    {
        addItem(keyNode, Key.actionNodeName);
    }

    /**
     * Unknown names are ignored, so removing the same key twice is harmless.
     */
    public void removeKey(String keyName)
    {
        try
        {
            removeItem(getPositionableItem(keyName));
        }
        catch (UnknownNodeException e)
        {
            // unknown key: nothing to remove
        }
    }

    public boolean hasKey(String keyName)
    {
        try
        {
            getPositionableItem(keyName);
            return true;
        }
        catch (UnknownNodeException exception)
        {
            return false;
        }
    }

    private Node getKeysNode()
    {
        // Resolves to the "keys" node under the root and creates it on first use, so listing keys
        // on an empty map gives no entries instead of failing.
        return getChildNodeOrCreate(getRootNode(), getPositionableItemType() + "s");
    }

    public String getRootItemName()
    {
        return "keyboard";
    }

    protected String getConfigPath()
    {
        return "keyboards/" + getConfigName() + "." + CONFIG_EXTENSION;
    }

    protected String getConfigName()
    {
        // Drops everything up to the first colon, e.g. "user:azerty" gives "azerty" and the path
        // "keyboards/azerty." plus the extension; with no colon indexOf is -1 and the whole string
        // is kept.
        return keyBoardMapPath.substring(keyBoardMapPath.indexOf(':') + 1);
    }

    /**
     * Only the prefix "user:" selects the user space. Any other prefix, or no prefix, falls back to
     * the default space.
     */
    protected int getConfigSpace()
    {
        return keyBoardMapPath.startsWith("user:") ? USER_SPACE : DEFAULT_SPACE;
    }

    protected void saveAs(String newPath) throws ConfigStoringException, ConfigLoadingException
    {
        // The path changes first, so from here on getConfigName, getConfigPath and getConfigSpace
        // answer for the new location.
        keyBoardMapPath = newPath;
        doInitialization();
        // Every language's description is overwritten with the new name after the colon, e.g.
        // saving as "user:my_kb" sets each one to "my_kb".
        for (int i = 0; i < Localizer.languages.length; i++)
            setDescription(
                    Localizer.languages[i],
                    newPath.substring(newPath.indexOf(':') + 1));
        // The description edits come before store so that the written file already contains them.
        revokeStored();
        store();
    }

    private Node getInformationsNode()
    {
        return getChildNodeOrCreate(getRootNode(), informationsNodeName);
    }

    private Node getDescriptionNode()
    {
        return getChildNodeOrCreate(getInformationsNode(), descriptionNodeName);
    }

    public int getGridSizeRatio()
    {
        try
        {
            return getChildNodeIntValue(getInformationsNode(), gridRatioNodeName);
        }
        catch (UnknownNodeException une)
        {
            // A missing gridRatio node yields 1, which gridEnabled treats as switched off.
            return 1;
        }
    }

    public void setGridSizeRatio(int ratio)
    {
        setNodeText(getChildNodeOrCreate(getInformationsNode(), gridRatioNodeName), Integer.toString(ratio));
        revokeStored();
    }

    public boolean gridEnabled()
    {
        if (getGridSizeRatio() > 1) return true;
        return false;
    }

    public double getVerticalGridRatio()
    {
        // For example, ratio 2 gives a horizontal step of 0.5 and a vertical one of 0.5 * 5 = 2.5;
        // the default ratio 1 gives 1 and 5.
        return 1d / this.getGridSizeRatio() * hvRatio;
    }

    public double getHorizontalGridRatio()
    {
        return 1d / this.getGridSizeRatio();
    }

    public String getDescription(String language)
    {
        try
        {
            return getChildNodeValue(getDescriptionNode(), language);
        }
        catch (UnknownNodeException une)
        {
            // A description missing for the requested language comes back as an empty string
            // rather than an error.
            return "";
        }
    }

    public void setDescription(String language, String description)
    {
        setNodeText(getChildNodeOrCreate(getDescriptionNode(), language), description);
        revokeStored();
    }
}
