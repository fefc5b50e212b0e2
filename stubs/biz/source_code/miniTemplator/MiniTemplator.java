// Stand-in for the MiniTemplator template engine (not the real one): only the members the app
// calls. Variables are written ${name}; none is set through these members, so each comes out empty.
package biz.source_code.miniTemplator;

import java.io.IOException;
import java.util.ArrayList;

public class MiniTemplator {

	public static class TemplateSpecification {
		public String templateText;
	}

	public static class TemplateSyntaxException extends RuntimeException {
		public TemplateSyntaxException(String msg) {
			super(msg);
		}
	}

	// the template's text between its variables
	private final ArrayList<String> texts = new ArrayList<String>();

	public MiniTemplator(TemplateSpecification spec) throws TemplateSyntaxException, IOException {
		String t = spec.templateText;
		int pos = 0;
		int start;
		while ((start = t.indexOf("${", pos)) >= 0) {
			int end = t.indexOf('}', start);
			if (end < 0 || !t.substring(start + 2, end).trim().matches("[\\w.\\-]+")) {
				throw new TemplateSyntaxException("Invalid variable reference at offset " + start + ".");
			}
			texts.add(t.substring(pos, start));
			pos = end + 1;
		}
		texts.add(t.substring(pos));
	}

	private MiniTemplator(MiniTemplator other) {
		texts.addAll(other.texts);
	}

	public MiniTemplator cloneReset() {
		return new MiniTemplator(this);
	}

	public String generateOutput() {
		StringBuilder out = new StringBuilder();
		for (String s : texts) {
			out.append(s);
		}
		return out.toString();
	}
}
