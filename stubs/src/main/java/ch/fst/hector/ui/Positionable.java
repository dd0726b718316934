/*
 * Stand-in for the host application's type: an item placed in a module, ordered by a position
 * along one dimension.
 */
package ch.fst.hector.ui;

public interface Positionable extends Comparable<Positionable> {

	int getUniDimensionalPosition();
}
