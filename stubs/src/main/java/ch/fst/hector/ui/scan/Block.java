/*
 * Stand-in for the host application's class: a module's scanning block, made of lines. The host's
 * scanner reads its lines; the topology and the module it belongs to are not kept here.
 */
package ch.fst.hector.ui.scan;

import ch.fst.hector.module.GraphicalModule;

import java.util.LinkedList;

public class Block {

	private final LinkedList<Line> lines = new LinkedList<Line>();

	public Block(Topology topology, GraphicalModule module) {
	}

	public void addScannableItem(Line line) {
		lines.add(line);
	}

	public LinkedList<Line> getLines() {
		return lines;
	}
}
