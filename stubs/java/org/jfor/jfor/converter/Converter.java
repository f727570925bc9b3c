/*
 * Stand-in for jfor's org.jfor.jfor.converter.Converter (XSL-FO to RTF), which no registry serves.
 * Only the members GenRtf calls. It reads the XSL-FO and writes a plain RTF document with its text:
 * blocks as paragraphs, innermost table rows as rows, region-before/after as header/footer.
 * Images, colours, borders and fonts are ignored.
 */
package org.jfor.jfor.converter;

import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Converter {

	/** Conversion options (none are used). */
	public static class Opt {
	}

	public static Opt createConverterOption() {
		return new Opt();
	}

	/** Converts the XSL-FO read from input into RTF written to output, then flushes and closes output. */
	public Converter(InputSource input, Writer output, Opt option) throws Exception {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			Handler handler = new Handler();
			factory.newSAXParser().parse(input, handler);
			output.write("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Helvetica;}}\n");
			// Paper size and margins are fixed here whatever the XSL-FO's page master declares;
			// jfor takes them from the simple-page-master.
			output.write("\\paperw11906\\paperh16838\\margl567\\margr567\\fs20\n");
			if (handler.header.length() > 0) output.write("{\\header " + handler.header + "}\n");
			if (handler.footer.length() > 0) output.write("{\\footer " + handler.footer + "}\n");
			output.write(handler.body.toString());
			output.write("}\n");
		} finally {
			output.flush();
			output.close();
		}
	}

	private static final String FO = "http://www.w3.org/1999/XSL/Format";
	private static final double TWIPS_PER_MM = 1440 / 25.4;
	private static final Pattern MM = Pattern.compile("\\s*([0-9.]+)\\s*mm\\s*");

	private static class Table {
		List<Double> widths = new ArrayList<Double>();
		boolean allMm = true;
	}

	private static class Row {
		Table table;
		List<String> cells = new ArrayList<String>();
		List<Integer> spans = new ArrayList<Integer>();
		boolean nested;
	}

	private static class Handler extends DefaultHandler {
		StringBuilder header = new StringBuilder(), footer = new StringBuilder(), body = new StringBuilder();
		StringBuilder out;
		StringBuilder text = new StringBuilder();
		boolean space;
		int foreign;
		Deque<Table> tables = new ArrayDeque<Table>();
		Deque<Row> rows = new ArrayDeque<Row>();
		Deque<List<String>> cells = new ArrayDeque<List<String>>();

		public void startElement(String uri, String local, String qName, Attributes atts) {
			if (foreign > 0 || !FO.equals(uri)) {
				foreign++;
				return;
			}
			if (local.equals("static-content")) {
				String flow = atts.getValue("flow-name");
				out = "xsl-region-before".equals(flow) ? header : "xsl-region-after".equals(flow) ? footer : null;
			} else if (local.equals("flow")) {
				out = body;
			} else if (local.equals("block")) {
				flush();
			} else if (local.equals("table")) {
				flush();
				if (!rows.isEmpty()) rows.peek().nested = true;
				tables.push(new Table());
			} else if (local.equals("table-column") && !tables.isEmpty()) {
				Matcher m = MM.matcher(String.valueOf(atts.getValue("column-width")));
				if (m.matches()) tables.peek().widths.add(Double.valueOf(m.group(1)));
				else tables.peek().allMm = false;
			} else if (local.equals("table-row") && !tables.isEmpty()) {
				Row row = new Row();
				row.table = tables.peek();
				rows.push(row);
			} else if (local.equals("table-cell") && !rows.isEmpty()) {
				flush();
				cells.push(new ArrayList<String>());
				String span = atts.getValue("number-columns-spanned");
				rows.peek().spans.add(span == null ? 1 : Math.max(1, Integer.parseInt(span.trim())));
			} else if (local.equals("page-number")) {
				text.append("{\\chpgn}");
				space = false;
			} else if (local.equals("leader")) {
				characters(new char[] { ' ' }, 0, 1);
			}
		}

		public void endElement(String uri, String local, String qName) {
			if (foreign > 0) {
				foreign--;
				return;
			}
			if (local.equals("static-content") || local.equals("flow")) {
				flush();
				out = null;
			} else if (local.equals("block")) {
				flush();
			} else if (local.equals("table-cell") && !cells.isEmpty()) {
				flush();
				rows.peek().cells.add(String.join("\\line ", cells.pop()));
			} else if (local.equals("table-row") && !rows.isEmpty()) {
				Row row = rows.pop();
				if (!row.nested && out != null) writeRow(row);
			} else if (local.equals("table") && !tables.isEmpty()) {
				tables.pop();
			}
		}

		public void characters(char[] ch, int start, int length) {
			if (foreign > 0 || out == null) return;
			for (int i = start; i < start + length; i++) {
				char c = ch[i];
				if (Character.isWhitespace(c)) {
					if (text.length() > 0 && !space) text.append(' ');
					space = true;
					continue;
				}
				space = false;
				if (c == '\\' || c == '{' || c == '}') text.append('\\').append(c);
				else if (c == '\u00A0') text.append("\\~");
				else if (c > 127) text.append("\\u").append((int) (short) c).append('?');
				else text.append(c);
			}
		}

		/** Ends the current run of text: a cell part inside a cell, else a paragraph. */
		private void flush() {
			String t = text.toString();
			if (t.endsWith(" ")) t = t.substring(0, t.length() - 1);
			text.setLength(0);
			space = false;
			if (t.length() == 0) return;
			if (!cells.isEmpty()) cells.peek().add(t);
			else if (out != null) out.append("\\pard ").append(t).append("\\par\n");
		}

		private void writeRow(Row row) {
			int nbCol = 0;
			for (int span : row.spans) nbCol += span;
			List<Double> widths = row.table.widths;
			boolean useMm = row.table.allMm && widths.size() >= nbCol && nbCol > 0;
			out.append("\\trowd\\trgaph70");
			double pos = 0;
			int col = 0;
			for (int span : row.spans) {
				for (int k = 0; k < span; k++, col++) pos += useMm ? widths.get(col) : 190.0 / nbCol;
				out.append("\\cellx").append(Math.round(pos * TWIPS_PER_MM));
			}
			out.append('\n');
			for (String cell : row.cells) out.append("\\pard\\intbl ").append(cell).append("\\cell\n");
			out.append("\\row\n");
		}
	}
}
