package ch.fst.keyboard;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Points the user space at a fresh folder, and writes and reads files there.
 */
public abstract class UserSpaceTestCase {

	/** A map of two keys, a char key and an action key, with no description and no grid ratio. */
	static final String SMALL_MAP = "<keyboard><keys>"
			+ "<key name='x' type='char'><chars><normal>x</normal><shift>X</shift><alt/><alt-gr/></chars>"
			+ "<size><width>0.5</width><height>1</height></size><location><left>0</left><top>0</top></location></key>"
			+ "<key name='go' type='action'><action>return</action>"
			+ "<size><width>0.5</width><height>1</height></size><location><left>0.5</left><top>0</top></location></key>"
			+ "</keys></keyboard>";

	@Rule
	public TemporaryFolder userSpace = new TemporaryFolder();

	@Before
	public void pointTheUserSpace() {
		// The rule creates the folder before any @Before method runs. The property must be set
		// before any settings or map is read.
		System.setProperty("hector.userSpace", userSpace.getRoot().getPath());
	}

	void write(String path, String content) throws Exception {
		File file = new File(userSpace.getRoot(), path);
		// Creates the keyboards or modules folder the path needs.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}

	String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(userSpace.getRoot(), path).toPath()), "UTF-8");
	}
}
