/*
 * Stand-in for the host application's class: the scanning topology that the scanning blocks of
 * the modules belong to. The scanner itself is not part of this stand-in.
 */
package ch.fst.hector.ui.scan;

public class Topology {
}
