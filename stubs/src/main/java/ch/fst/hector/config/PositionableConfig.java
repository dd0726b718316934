/*
 * Stand-in for the host application's type: a configuration that holds the positions of
 * positionable items.
 */
package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.ui.RelRectangle;

import org.w3c.dom.Node;

public interface PositionableConfig {

	RelRectangle getPositioning(Node node) throws ConfigLoadingException;

	void setPositioning(Node node, String key, float size) throws ConfigStoringException;
}
