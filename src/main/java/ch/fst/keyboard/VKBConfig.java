/*
 * Reads and writes the virtual keyboard module's settings: a colors node holding named colors as
 * web color text, and a keyboard node whose text is the keyboard map path. Both nodes are created
 * under the root on first access, so a getter never fails because a parent node is missing.
 */
package ch.fst.keyboard;

import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;

import org.w3c.dom.Node;

/**
 * Virtual keyboard configuration file. Offers an access to the color nodes and to the keyboard node.
 * 
 * 
 */

public class VKBConfig extends GraphicalModuleConfig
{
    static String defaultNormalColor = "DDDDDD";
    static String defaultPressedColor = "999999";

    /**
     * Creates a configuration file access object.
     * 
     * @param configName
     *            The name of the configuration file.
     * @throws ConfigLoadingException
     */
    public VKBConfig(String configName) throws ConfigLoadingException
    {
        super(configName);
    }

    public float getDefaultRelFontSize()
    {
        return 0.05f;
    }

    private Node getColorsNode()
    {
        return getChildNodeOrCreate(getRootNode(), "colors");
    }

    private Node getKeyboardNode()
    {
        return getChildNodeOrCreate(getRootNode(), "keyboard");
    }

    public String getDefaultColor(String nodeName)
    {
        try
        {
            return getValue(getChildNode(getColorsNode(), nodeName));
        }
        catch (UnknownNodeException une)
        {
            // Only "normalColor" falls back to DDDDDD; any other missing color name gets 999999,
            // not just the pressed color.
            return ("normalColor".equals(nodeName) ? defaultNormalColor : defaultPressedColor);
        }
    }

    public void setDefaultColor(String nodeName, String webColor)
    {
        // Creates the named color node if it is missing and replaces its text otherwise.
        setNodeText(getChildNodeOrCreate(getColorsNode(), nodeName), webColor);
    }

    public String getKeyBoardMapPath()
    {
        return getValue(getKeyboardNode());
    }

    public void setKeyBoardMapPath(String path)
    {
        setNodeText(getKeyboardNode(), path);
    }
}
