/*
 * Response message about a repository. read takes the header and a type, then one of three bodies:
 * 700 fills the attribute list, 703 gives the repository type, and 704 gives the available and
 * default options plus option/depends-on pairs. write sends the header and type, and a body only
 * for type 700. Fields keep their defaults until the matching type is read.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Arrays;

import app.core.IntList;
import game.client.util.CJOZAttributeList;

public class FrameworkResponseRepository extends OZCPResponseAbstract {

	/**
	 * read does not create this list, so setProperty must be called before reading or writing a
	 * type 700 message.
	 */
	protected CJOZAttributeList prop;
	protected int m_repositoryType = -1;
	protected int m_availableOptions = 0;
	protected int m_defaultOption = 0;
	protected IntList m_options;
	protected IntList m_dependsOns;

	public CJOZAttributeList getProperty() {
		return this.prop;
	}

	public void setProperty(CJOZAttributeList prop) {
		this.prop = prop;
	}

	public int GetRepositoryType() {
		return m_repositoryType;
	}

	public int GetAvailableOptions() {
		return m_availableOptions;
	}

	public int GetDefaultOption() {
		return m_defaultOption;
	}

	public IntList GetOptions() {
		return m_options;
	}

	public IntList GetDependsOns() {
		return m_dependsOns;
	}

	protected int type;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public FrameworkResponseRepository() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseRepository");
	}

	// READ : RESPONSE
	public void read(CJDataInputStream pin) throws IOException {
		super.read(pin);

		setType(pin.readInt());
		switch (type) {
			case 700 :
				// The attribute list decodes its own layout from the same stream.
				prop.read(pin);
				break;
			case 703 :
				m_repositoryType = pin.readInt();
				break;
			case 704 :
				m_availableOptions = pin.readInt();
				m_defaultOption = pin.readInt();
				int lCount = pin.readInt();
				if (lCount < 0) {
					throw new IOException("Error: repository option count is negative(" + lCount + ").");
				}
				int[] values = readIntPairs(pin, lCount);
				m_options = new IntList(lCount);
				m_dependsOns = new IntList(lCount);
				// Pairs are stored in server order: the first pair read lands at index 0, e.g.
				// with 3 pairs, values[0..1] go to index 0.
				for (int ii = 0, k = 0; ii < lCount; ++ii, k += 2) {
					m_options.set(ii, values[k]);
					m_dependsOns.set(ii, values[k + 1]);
				}
				break;
		}
	}

	/**
	 * Reads count pairs of ints into one flat array, first value then second. The buffer starts at
	 * no more than 512 pairs and doubles when full, capped at 2*count, so a large claimed count
	 * does not allocate its full size before any data arrives. The result length is exactly
	 * 2*count. For count 1000 the buffer starts at 1024 ints and, after pair 512, grows to
	 * min(2000, 2048) = 2000.
	 */
	private static int[] readIntPairs(CJDataInputStream pin, int count) throws IOException {
		int[] values = new int[Math.min(count, 512) * 2];
		int total = 0;
		for (int i = 0; i < count; i++) {
			if (total + 2 > values.length) {
				long grown = Math.min((long) count * 2, (long) values.length * 2);
				values = Arrays.copyOf(values, (int) Math.min(grown, Integer.MAX_VALUE - 8));
			}
			values[total++] = pin.readInt();
			values[total++] = pin.readInt();
		}
		return values;
	}

	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		switch (this.type) {
			case 700 :
				prop.write(pout);
				break;
			default :
				break;
		}
	}
}
