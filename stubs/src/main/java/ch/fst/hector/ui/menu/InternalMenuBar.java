/*
 * Stand-in for the host application's class: the menu bar that modules may populate. The keyboard
 * adds nothing to it, so it holds nothing here.
 */
package ch.fst.hector.ui.menu;

public class InternalMenuBar {
}
