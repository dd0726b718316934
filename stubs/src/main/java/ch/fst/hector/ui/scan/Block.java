/*
 * Stand-in for the host application's class: a module's scanning block, made of lines.
 */
package ch.fst.hector.ui.scan;

import ch.fst.hector.module.GraphicalModule;

import java.util.LinkedList;

public class Block {

	private final Topology topology;
	private final GraphicalModule module;
	private final LinkedList<Line> lines = new LinkedList<Line>();

	public Block(Topology topology, GraphicalModule module) {
		this.topology = topology;
		this.module = module;
	}

	public void addScannableItem(Line line) {
		lines.add(line);
	}

	public LinkedList<Line> getLines() {
		return lines;
	}

	public Topology getTopology() {
		return topology;
	}

	public GraphicalModule getModule() {
		return module;
	}
}
