package common.a;

import java.io.IOException;

/**
 * Stand-in for the product's cipher of report parameters and paths, which is not part of this
 * code. Nothing is ever decoded: c() answers false, so a parameter keeps its value, and h() refuses.
 */
public class a_2 {

	public a_2 a() {
		return this;
	}

	public a_2 b() {
		return this;
	}

	public a_2 b(String text) {
		return this;
	}

	public a_2 e(String text) {
		return this;
	}

	public a_2 f(String key) {
		return this;
	}

	public a_2 g(String text) {
		return this;
	}

	/** Whether the value was decoded: never. */
	public boolean c() {
		return false;
	}

	public String d() {
		throw new UnsupportedOperationException("the parameter cipher is not available");
	}

	public String h(String path) throws IOException {
		throw new IOException("the path cipher is not available");
	}
}
