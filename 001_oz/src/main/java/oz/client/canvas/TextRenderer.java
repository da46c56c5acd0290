/*
 * Draws and measures strings whose characters the base font may not all display, placing each
 * glyph at caller-supplied advances and handling bidirectional text. buildRuns scans a string for
 * characters the base font cannot show, groups them into CodePage runs that each carry a fallback
 * font name, and caches the list in runCache keyed by the string; drawing, measuring and position
 * computation all read that cache and switch between the base or reference font for gaps and the
 * named font for runs. drawString splits right-to-left and mixed text with java.text.Bidi and
 * passes each segment to a draw routine. That routine lays out a GlyphVector, rewrites its glyph
 * positions from the advances, and returns the new pen position so segments chain. Mode 0 advances
 * along x only, and mode 2 advances along a baseline rotated by angle; fontFor(1) returns
 * referenceFont, which stays null until setReferenceFont is called.
 */
package oz.client.canvas;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.JavaVersion;
import app.core.LocaleCodes;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.b.font.Codepage;
import oz.b.font.FontFallback;
import oz.client.FontLoader;
import oz.client.Point2;

public class TextRenderer {
	//---------
	//	Java
	//---------
	public final boolean javaNineOrLater;
	public final boolean openJdk;

	//	Fonts
	private final Map runCache;
	/**
	 * Type 0 font, and the font buildRuns tests displayability against.
	 */
	private final Font baseFont;
	/**
	 * Type 1 font; fontFor(1) returns it and drawString uses it throughout.
	 */
	private Font referenceFont;
	/**
	 * Lazily built Dialog fonts carrying baseFont's style, size and transform; dialogRefFont has
	 * the reference font's size instead.
	 */
	private Font dialogFont, dialogRefFont;
	/**
	 * When true, non-ASCII characters are drawn one at a time rotated -90 degrees, and their width
	 * is measured as the font's ascent.
	 */
	private final boolean perCharRotation;
	/**
	 * Zero-size template; rotationForChar and charAscent derive it at the current style and size
	 * before measuring.
	 */
	private final Font measureFont;
	
	public TextRenderer(Font font, boolean usePerCharRotatedFontRendering) {
		runCache = new StringMap();
		baseFont = font;
		referenceFont = null;
		dialogFont = dialogRefFont = null;
		// Size 0 here is harmless because every use first calls deriveFont with the graphics
		// font's size.
		measureFont = new Font("굴림", Font.PLAIN, 0);
		perCharRotation = usePerCharRotatedFontRendering;
		javaNineOrLater = JavaVersion.majorVersion() >= 9;
		openJdk = JavaVersion.isOpenJdk();
	}
	
	/**
	 * Returns a font named name with the style, size and transform of the Dialog font for the type
	 * (0 for base size, otherwise reference size); asking for "dialog" in any letter case returns
	 * the cached Dialog font itself.
	 */
	private Font deriveNamedFont(int type, String name) {
		Font tempRefFont = type == 0 ? dialogFont : dialogRefFont;		
		if (tempRefFont == null) {
			// The Font constructor gives an identity transform, so the base transform is copied on
			// with deriveFont.
			dialogFont = new Font("Dialog", baseFont.getStyle(), baseFont.getSize());
			dialogFont = dialogFont.deriveFont(baseFont.getTransform());
			if (referenceFont != null) {
				// The reference-size variant can only be built once a reference font exists.
				dialogRefFont = dialogFont.deriveFont((float)referenceFont.getSize());
			}
			tempRefFont = type == 0 ? dialogFont : dialogRefFont;
		}
		// Any other name is rebuilt at the chosen Dialog font's style, size and transform.
		if (!name.equalsIgnoreCase("dialog")) {
			tempRefFont = new Font(name, tempRefFont.getStyle(), tempRefFont.getSize()).deriveFont(tempRefFont.getTransform());
		} 
		return tempRefFont;
	}
	
	/**
	 * Picks a font for a single character: the Dialog font for control characters, otherwise a
	 * name from the Codepage tables, applied at the Dialog font's style, size and transform.
	 */
	private Font fontForChar(int type, char c) {
		Font tempRefFont = type == 0 ? dialogFont : dialogRefFont;
		String fontName = "Dialog";
		// Control characters below 32 skip the codepage lookup.
		if (c < 32) {
			return tempRefFont;
		}
		if (tempRefFont == null) {
			dialogFont = new Font("Dialog", baseFont.getStyle(), baseFont.getSize());
			dialogFont = dialogFont.deriveFont(baseFont.getTransform());
			if (referenceFont != null) {
				dialogRefFont = dialogFont.deriveFont((float)referenceFont.getSize());
			}
			tempRefFont = type == 0 ? dialogFont : dialogRefFont;
		}
		Codepage cp = Codepage.getInstance();
		// The code is resolved against the default locale's codepage; a negative code means no
		// mapping, and the name comes from the character itself.
		int codepage = LocaleCodes.codePageOf(Locale.getDefault());
		int code = cp.resolveCode(c, codepage);
		if (code >= 0) {
			String font = cp.nameOfCodepoint(code);
			// An empty font name for the code also falls back to the per-character name.
			if (OZ.isNullOrEmptyText(font)) {
				fontName = cp.nameOfChar(c);
			} else {
				// The mapped font is used only if it can actually display c; style 0 is
				// Font.PLAIN.
				Font derived = FontLoader.getDerivedFont(font, 0, tempRefFont.getSize());
				if (!derived.canDisplay(c)) {
					fontName = cp.nameOfChar(c);
				} else {
					fontName = derived.getFontName();
				}			
			}
		} else {
			fontName = cp.nameOfChar(c);
		}
		return new Font(fontName, tempRefFont.getStyle(), tempRefFont.getSize()).deriveFont(tempRefFont.getTransform());
	}
	
	/**
	 * Type 0 selects the base font; any other value selects the reference font.
	 */
	private Font fontFor(int type) {
		return type == 0 ? baseFont : referenceFont;
	}
	
	/**
	 * Keeps dialogRefFont at the new reference size when the Dialog font has already been built;
	 * otherwise deriveNamedFont builds it later.
	 */
	public void setReferenceFont(Font font) {
		float refFontSize = font.getSize();
		if (dialogFont != null) {
			dialogRefFont = dialogFont.deriveFont(refFontSize);
		}
		referenceFont = font;
	}
	
	/**
	 * Draws s starting at (x, y) with per-character advances from xAdvance, all in the reference
	 * font and fallback fonts. Mode 0 moves along x only, and mode 2 moves along the direction of
	 * angle. Any other mode draws nothing for the right-to-left and run-split paths.
	 */
	public void drawString(boolean isRun90DegreesRotated, Graphics2D g, final String s, float x, float y, int[] xAdvance, boolean requiresLayout, int mode, double angle, boolean isTextEncodedCCWOnX) {
		// An empty string draws nothing.
		if (s.length() < 1) {
			return;
		}
		if (requiresLayout) {
			// DIRECTION_DEFAULT_RIGHT_TO_LEFT makes text with no strong characters count as
			// right-to-left.
			Bidi bidi = new Bidi(s, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
			// Whole right-to-left text is drawn from its logical end backwards, so the pen moves
			// left to right across the visual line.
			if (bidi.isRightToLeft()) {
				char[] sChars = s.toCharArray();
				
				int end = s.length();
				// Builds the run list if absent; the same cached list is reused on later calls.
				if (!runCache.containsKey(s)) {					
					buildRuns(s, false);
				}
				ObjectList list = (ObjectList) runCache.get(s);
				if (list != null) {
					int b = list.size();
					CodePage dom = null;					
					// Runs are visited last to first. For each run, the base-font gap after it up
					// to end is drawn, then the run in its fallback font, and then end moves to
					// the run's start. Example: length 10 with one run at 3 of length 2 draws
					// [5,10), then [3,5), then [0,3).
					for (int i=b-1; i>=0; i--) {
						dom = (CodePage) list.get(i);
						if (dom.start + dom.length() < end) {
							if (mode == 0) {
								x = drawSegmentAdvanceRtl(g, fontFor(1), sChars, dom.start+dom.length(), end-(dom.start + dom.length()), xAdvance, x, y, angle, isTextEncodedCCWOnX);
							} else if (mode == 2) {
								Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, fontFor(1), sChars, dom.start+dom.length(), end-(dom.start + dom.length()), xAdvance, x, y, angle, isTextEncodedCCWOnX);
								x = (float)p.x;
								y = (float)p.y;
							}
						}
						if (mode == 0) {
							x = drawSegmentAdvanceRtl(g, deriveNamedFont(1, dom.text), sChars, dom.start, dom.length(), xAdvance, x, y, angle, isTextEncodedCCWOnX);
						} else if (mode == 2) {
							Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, deriveNamedFont(1, dom.text), sChars, dom.start, dom.length(), xAdvance, x, y, angle, isTextEncodedCCWOnX);							
							x = (float)p.x;
							y = (float)p.y;
						}
						end = dom.start;							
					}
					// Draws whatever precedes the first run.
					if (end > 0) {
						if (mode == 0) {
							g.setFont(fontFor(1));
							x = drawSegmentAdvanceRtl(g, fontFor(1), sChars, 0, end, xAdvance, x, y, angle, isTextEncodedCCWOnX);
						} else if (mode == 2) {
							Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, fontFor(1), sChars, 0, end, xAdvance, x, y, angle, isTextEncodedCCWOnX);							
							x = (float)p.x;
							y = (float)p.y;
						}
					}					
				} else {
					// No runs: the whole string is one right-to-left segment in the reference
					// font.
					if (mode == 0) {
						x = drawSegmentAdvanceRtl(g, fontFor(1), sChars, 0, end, xAdvance, x, y, angle, isTextEncodedCCWOnX);
					} else if (mode == 2) {
						drawSegmentRtl(isRun90DegreesRotated, g, fontFor(1), sChars, 0, end, xAdvance, x, y, angle, isTextEncodedCCWOnX);
					}
				}
				return;
			} else if (bidi.isMixed()) {
				double cos = Math.cos(angle);
				double sin = Math.sin(angle);
				float dx = 0;
				float dy = 0;
				char[] sChars = s.toCharArray();
				// Bidi runs are processed in visual order for the base direction; dx and dy
				// accumulate the offset from the starting point.
				for (int m=bidi.getRunCount()-1; m>=0; m--) {
					// With a left-to-right base, l runs 0..count-1; with a right-to-left base it
					// runs count-1..0. Example with 3 runs and LTR base: m=2,1,0 gives l=0,1,2.
					int l = bidi.baseIsLeftToRight() ? bidi.getRunCount()-1-m : m;
					int start = bidi.getRunStart(l);
					int end = bidi.getRunLimit(l);
					String run = s.substring(start, end);
					// An even level means a left-to-right run inside the line.
					if (bidi.getRunLevel(l) % 2 == 0) {
						int trim1 = 0;
						int trim2 = 0;
						int w = 0;
						while( !bidi.baseIsLeftToRight() && run.length() > trim1 && run.charAt(run.length()-1-trim1) == ' ' ) trim1++;
						while( !bidi.baseIsLeftToRight() && run.length() - trim1 > trim2 && run.charAt(trim2) == ' ' ) trim2++;
						// xAdv is rebuilt to match the reordered string. The first trim1 slots
						// take the trailing spaces' advances reversed, the middle takes the
						// non-space characters in order, and the last trim2 take the leading
						// spaces reversed. Example: run "ab " at 0..3 under an RTL base gives "
						// ab" with advances [a2, a0, a1].
						int xAdv[] = new int[end-start];
						for (int k=0; k<trim1; k++) {
							xAdv[k] = xAdvance[end-1-k];
							w += xAdv[k];
						}
						for (int k=trim1; k<end-start-trim2; k++) {
							xAdv[k] = xAdvance[k+start+trim2-trim1];
							w += xAdv[k];
						}
						for (int k=end-start-trim2; k<end-start; k++) {
							xAdv[k] = xAdvance[end-1-k];
							w += xAdv[k];
						}
						// With a right-to-left base, trailing spaces move to the front, leading spaces to the back
						StringBuffer sb = new StringBuffer( run.substring( trim2, run.length()-trim1));
						for (int k=0; k<trim1; k++) sb.insert(0, ' ');
						for (int k=0; k<trim2; k++) sb.append( ' ' );
						// The recursive call passes requiresLayout false, so the run is drawn left
						// to right with runs only if already cached; w, the sum of its advances,
						// then moves the offset.
						drawString(isRun90DegreesRotated, g, sb.toString(), x + dx, y + dy, xAdv, false, mode, angle, isTextEncodedCCWOnX);	 
						if (mode == 0) {
							dx += w;
						} else if (mode == 2) {
							dx += (w * cos);
							dy += (w * sin);
						}
					} else {
						// Odd level: this run is drawn right to left, using the same run walk as
						// the whole-line case but offset by start, and the pen is kept as dx, dy
						// relative to (x, y).
						char[] runChars = run.toCharArray();
						int b = runChars.length;
						int endRtl = b;
						if (!runCache.containsKey(run)) {
							buildRuns(run, false);
						}
						ObjectList list = (ObjectList) runCache.get(run);
						if (list != null) {
							int n = list.size();
							CodePage dom = null;
							for (int i=n-1; i>=0; i--) {
								dom = (CodePage) list.get(i);
							if (dom.start + dom.length() < endRtl) {
								if (mode == 0) {
									// Draw methods return absolute pen positions, so x (and y) is
									// subtracted to keep dx and dy relative.
									dx = drawSegmentAdvanceRtl(g, fontFor(1), sChars, start+dom.start+dom.length(), endRtl-(dom.start+dom.length()), xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX)-x;
								} else if (mode == 2) {
									Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, fontFor(1), sChars, start+dom.start+dom.length(), endRtl-(dom.start+dom.length()), xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX);
									dx = (float)p.x-x;
									dy = (float)p.y-y;
								}
							}
							if (mode == 0) {
								dx = drawSegmentAdvanceRtl(g, deriveNamedFont(1, dom.text), sChars, start+dom.start, dom.length(), xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX)-x;								
							} else if (mode == 2) {
								Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, deriveNamedFont(1, dom.text), sChars, start+dom.start, dom.length(), xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX);
								dx = (float)p.x-x;
								dy = (float)p.y-y;
							}
								endRtl = dom.start;							
							}
							if (endRtl > 0) {
								if (mode == 0) {
									g.setFont(fontFor(1));
									dx = drawSegmentAdvanceRtl(g, fontFor(1), sChars, start, endRtl, xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX)-x;
								} else if (mode == 2) {
									Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, fontFor(1), sChars, start, endRtl, xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX);
									dx = (float)p.x-x;
									dy = (float)p.y-y;
								}
							}
						} else {
							if (mode == 0) {
								dx = drawSegmentAdvanceRtl(g, fontFor(1), sChars, start, endRtl, xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX)-x;
							} else if (mode == 2) {
								Point2 p = drawSegmentRtl(isRun90DegreesRotated, g, fontFor(1), sChars, start, endRtl, xAdvance, x+dx, y+dy, angle, isTextEncodedCCWOnX);
								dx = (float)p.x-x;
								dy = (float)p.y-y;
							}
						}
					}
				}
				return;
			}
			
		}

		// This path reads the cache without building it, so fallback runs apply only if measuring
		// or position computation already cached them for s.
		ObjectList list = (ObjectList) runCache.get(s);
		if (list == null) {
			if (mode == 0) {
				drawSegmentAdvance(g, fontFor(1), s.toCharArray(), 0, s.length(), xAdvance, x, y, angle, isTextEncodedCCWOnX);
			} else if (mode == 2) {
				drawSegment(isRun90DegreesRotated, g, fontFor(1), s.toCharArray(), 0, s.length(), xAdvance, x, y, angle, isTextEncodedCCWOnX);
			}
		} else {
			drawRuns(isRun90DegreesRotated, list, g, s.toCharArray(), x, y, xAdvance, mode, angle, isTextEncodedCCWOnX);
		}
	}
	
	/**
	 * Draws in mode 0; the angle -1 is never read on the mode 0 paths.
	 */
	public void drawText(boolean isRun90DegreesRotated, Graphics2D g, final String s, int x, int y, int[] xAdvance, boolean requiresLayout) {
		drawString(isRun90DegreesRotated, g, s, x, y, xAdvance, requiresLayout, 0, -1, false);
	}
	
	/**
	 * Draws left-to-right text as alternating base-font gaps and fallback runs. The code treats
	 * each run's end as inclusive, so the next gap starts at end+1. Example: length 10 with runs
	 * [2..3] and [6..6] draws [0,2), [2,4), [4,6), [6,7) and [7,10).
	 */
	private void drawRuns(boolean isRun90DegreesRotated, ObjectList list, Graphics2D g, char[] sChars, float x, float y, int[] xAdvance, int mode, double angle, boolean isTextEncodedCCWOnX) {
		int n = list.size();
		CodePage dom = null;
		for (int i=0; i<n; i++) {
			dom = (CodePage) list.get(i);
			// Only the first run needs the leading gap drawn; later gaps are drawn after each run.
			if (i==0 && dom.start > 0) {
				if (mode == 0) {
					x = drawSegmentAdvance(g, fontFor(1), sChars, 0, dom.start, xAdvance, x, y, angle, isTextEncodedCCWOnX);
				} else if (mode == 2) {
					Point2 p = drawSegment(isRun90DegreesRotated, g, fontFor(1), sChars, 0, dom.start, xAdvance, x, y, angle, isTextEncodedCCWOnX);
					x = (float)p.x;
					y = (float)p.y;
				}				
			}
			if (mode == 0) {
				x = drawSegmentAdvance(g, deriveNamedFont(1, dom.text), sChars, dom.start, dom.length(), xAdvance, x, y, angle, isTextEncodedCCWOnX);
			} else if (mode == 2) {
				Point2 p = drawSegment(isRun90DegreesRotated, g, deriveNamedFont(1, dom.text), sChars, dom.start, dom.length(), xAdvance, x, y, angle, isTextEncodedCCWOnX);
				x = (float)p.x;
				y = (float)p.y;
			}
			if (i+1 < n) {
				CodePage dom1 = (CodePage) list.get(i+1);
				int prevEnd = dom.end + 1;
				if (mode == 0) {
					x = drawSegmentAdvance(g, fontFor(1), sChars, prevEnd, dom1.start-prevEnd, xAdvance, x, y, angle, isTextEncodedCCWOnX);
				} else if (mode == 2) {
					Point2 p = drawSegment(isRun90DegreesRotated, g, fontFor(1), sChars, prevEnd, dom1.start-prevEnd, xAdvance, x, y, angle, isTextEncodedCCWOnX);					
					x = (float)p.x;
					y = (float)p.y;
				}
			} else {
				// After the last run, the rest of the string up to its length is drawn in the
				// reference font.
				int prevEnd = dom.end + 1;
				if (mode == 0) {
					x = drawSegmentAdvance(g, fontFor(1), sChars, dom.end+1, sChars.length-prevEnd, xAdvance, x, y, angle, isTextEncodedCCWOnX);
				} else if (mode == 2) {
					Point2 p = drawSegment(isRun90DegreesRotated, g, fontFor(1), sChars, dom.end+1, sChars.length-prevEnd, xAdvance, x, y, angle, isTextEncodedCCWOnX);
					x = (float)p.x;
					y = (float)p.y;				
				}
			}
		}
	}
	
	/**
	 * Draws chars[offset, offset+len) along a baseline rotated by angle and returns the pen
	 * position after the last advance. It takes the glyph-vector path unless per-character
	 * rotation is on or the run is a vertical run.
	 */
	private Point2 drawSegment(boolean isRun90DegreesRotated, Graphics2D g, Font font, char[] chars, int offset, int len, int[] xAdvance, float x, float y, double angle, boolean isTextEncodedCCWOnX) {
		AffineTransform at = AffineTransform.getRotateInstance(angle);		
		// The rotation is applied before the font's own transform, so glyphs turn with the
		// baseline.
		at.concatenate(font.getTransform());
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		// True only when sin reaches ±1, that is, at exactly a quarter turn; vertical runs further
		// need the caller's flag and Java 8 update 91 or later.
		boolean is90DegreesRotated = Math.abs(sin) >= 1.0;
		boolean isVerticalRun = JavaVersion.isJava8OrLater && JavaVersion.updateNumber >= 91 && isRun90DegreesRotated && is90DegreesRotated;
		if (!perCharRotation && !isVerticalRun) {
			g.setFont(font.deriveFont(at));
			GlyphVector gv;
			// A nonzero offset lays out a copied substring, so glyph char indices start at 0 in
			// both cases.
			if (offset == 0) {
				gv = g.getFont().layoutGlyphVector(g.getFontRenderContext(), chars, offset, offset+len, Font.LAYOUT_LEFT_TO_RIGHT);
			} else {
				gv = g.getFont().layoutGlyphVector(g.getFontRenderContext(), (new String(chars, offset, len)).toCharArray(), 0, len, Font.LAYOUT_LEFT_TO_RIGHT);
			}
			int n = gv.getNumGlyphs();
			float xf = 0;
			float yf = 0;
			if (n > 0) {
				int[] i = new int[n];
				gv.getGlyphCharIndices(0, n, i);
				float[] p = gv.getGlyphPositions(0, n, null);
				int index = -1;
				int glyphIdx = -1;
				int xIdx = offset;				
				// Every glyph is placed at the accumulated pen point, then the pen moves by that
				// character's advance along (cos, sin). index tracks the last character consumed.
				// A glyph whose char index is not ahead of it (several glyphs for one character)
				// consumes the next advance, while a jump forward skips the advances of characters
				// that produced no glyph of their own.
				if (javaNineOrLater) {
					for (int k=0; k<n; k++) {
						gv.setGlyphPosition(k,new Point2D.Float(xf, yf));
						
						int indexDelta = i[k] - index;
						if (indexDelta <= 0) {
							index += 1;
						} else {
							xIdx += indexDelta - 1;
							index = i[k];
						}
						double widthAdvance = 0.0;
						if (xIdx < xAdvance.length) {
							widthAdvance = xAdvance[xIdx++];
						} else {
							widthAdvance = p[2*k] - p[2*(k-1)];
						}
						xf += widthAdvance * cos;
						yf += widthAdvance * sin;
					}
				} else {
					// Older runtimes: the loop stops when advances run out. A glyph sharing the
					// previous glyph's char index keeps its layout offset from the first glyph of
					// that cluster, minus the advance already added.
					for (int k=0; k<p.length/2 && xIdx<xAdvance.length; k++) {
						if (index == i[k]) {
							gv.setGlyphPosition(k,new Point2D.Float(
									xf + p[2*k] - p[2*glyphIdx] - (float) (xAdvance[xIdx-1] * cos),
									yf + p[2*k+1] - p[2*glyphIdx+1] - (float) (xAdvance[xIdx-1] * sin)));
						} else {
							index = i[k];
							glyphIdx = k;
							gv.setGlyphPosition(k,new Point2D.Float(xf,yf));
							xf += (float) (xAdvance[xIdx] * cos);
							yf += (float) (xAdvance[xIdx] * sin);
							xIdx++;						
						}
					}
				}
				// Positions are relative, so the vector is drawn at the segment origin.
				g.drawGlyphVector(gv, x, y);
			}
			// Restores the unrotated font on g.
			g.setFont(font);
			Point2 pt = new Point2();
			pt.x = x+xf;
			pt.y = y+yf;
			return pt;
		} else {
			// Per-character path: each character gets its own transform and is drawn at truncated
			// integer coordinates; here xAdvance is indexed by the absolute character position.
			double xf = x;
			double yf = y;
			for (int k=offset; k<offset+len; k++) {
				applyCharTransform(g, font, at, chars, k);
				g.drawChars(chars, k, 1, (int)xf, (int)yf);
				xf += xAdvance[k] * cos;
				yf += xAdvance[k] * sin;			
			}
			g.setFont(font);
			Point2 pt = new Point2();
			pt.x = xf;
			pt.y = yf;
			return pt;
		}
	}
	
	/**
	 * Right-to-left counterpart of drawSegment; it has no per-character path. Glyphs come back in
	 * visual order, the reverse of logical order, so advances are consumed from offset+len-1
	 * downwards.
	 */
	private Point2 drawSegmentRtl(boolean isRun90DegreesRotated, Graphics2D g, Font font, char[] chars, int offset, int len, int[] xAdvance, float x, float y, double angle, boolean isTextEncodedCCWOnX) {
		AffineTransform at = AffineTransform.getRotateInstance(angle);
		at.concatenate(font.getTransform());
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		g.setFont(font.deriveFont(at));
		GlyphVector gv;
		if (offset == 0) {
			gv = g.getFont().layoutGlyphVector(g.getFontRenderContext(), chars, offset, offset+len, Font.LAYOUT_RIGHT_TO_LEFT);
		} else {
			gv = g.getFont().layoutGlyphVector(g.getFontRenderContext(), (new String(chars, offset, len)).toCharArray(), 0, len, Font.LAYOUT_RIGHT_TO_LEFT);
		}
		int n = gv.getNumGlyphs();
		float xf = 0;
		float yf = 0;
		if (n > 0) {
			int[] i = new int[n];
			gv.getGlyphCharIndices(0, n, i);
			float[] p = gv.getGlyphPositions(0, n, null);
			int index = -1;
			int glyphIdx = -1;
			int xIdx = offset+len-1;
			
			if (javaNineOrLater) {
				// subIndex starts one past the last character. Example: "abc" lays out as glyph
				// indices [2,1,0]; each step has indexDelta 1, so the glyphs take
				// xAdvance[offset+2], then offset+1, then offset.
				int subIndex = len;
				for (int k=0; k<n; k++) {
					gv.setGlyphPosition(k,new Point2D.Float(xf, yf));					
					int indexDelta = subIndex - i[k];
					if (indexDelta <= 0) {						
						subIndex -= 1;						
					} else {
						xIdx -= indexDelta - 1;						
						subIndex = i[k];
					}
					double widthAdvance = 0.0;
					// Once xIdx drops below zero, the layout width between glyphs is used.
					if (xIdx >= 0) {
						widthAdvance = xAdvance[xIdx--];
					} else {
						widthAdvance = p[2*k] - p[2*(k-1)];
					}
					xf += widthAdvance * cos;
					yf += widthAdvance * sin;
				}
			} else {
				// Older runtimes: the same cluster handling as drawSegment, but it walks advances
				// backwards and refers to xIdx+1 for the cluster's advance.
				for (int k=0; k<p.length/2 && xIdx>=0; k++) {
					if (index == i[k]) {
						gv.setGlyphPosition(k,new Point2D.Float(
								xf + p[2*k] - p[2*glyphIdx] - (float) (xAdvance[xIdx+1] * cos),
								yf + p[2*k+1] - p[2*glyphIdx+1] - (float) (xAdvance[xIdx+1] * sin)));
					} else {
						index = i[k];
						glyphIdx = k;
						gv.setGlyphPosition(k,new Point2D.Float(xf,yf));
						xf += (float) (xAdvance[xIdx] * cos);
						yf += (float) (xAdvance[xIdx] * sin);
						xIdx--;						
					}
				}
			}
			g.drawGlyphVector(gv, x, y);
		}
		g.setFont(font);
		Point2 pt = new Point2();
		pt.x = x+xf;
		pt.y = y+yf;
		return pt;
	}
	
	/**
	 * Mode 0 drawing: angle is not used; the pen moves along x only and each glyph keeps its
	 * layout y offset. Returns the new x.
	 */
	private float drawSegmentAdvance(Graphics2D g, Font font, char[] chars, int offset, int len, int[] xAdvance, float x, float y, double angle, boolean isTextEncodedCCWOnX) {
		float xf = 0;
		
		if (!perCharRotation) {
			GlyphVector gv;
			if (offset == 0) {
				gv = font.layoutGlyphVector(g.getFontRenderContext(), chars, offset, offset+len, Font.LAYOUT_LEFT_TO_RIGHT);
			} else {
				gv = font.layoutGlyphVector(g.getFontRenderContext(), (new String(chars, offset, len)).toCharArray(), 0, len, Font.LAYOUT_LEFT_TO_RIGHT);
			}
			int n = gv.getNumGlyphs();			
			if (n > 0) {
				int[] i = new int[n];
				gv.getGlyphCharIndices(0, n, i);
				float[] p = gv.getGlyphPositions(0, n, null);
				int index = -1;
				int glyphIdx = -1;
				int xIdx = offset;
				if (javaNineOrLater) {
					for (int k=0; k<n; k++) {
						gv.setGlyphPosition(k,new Point2D.Float(xf, p[2*k+1]));
						int indexDelta = i[k] - index;
						if (indexDelta <= 0) {							
							index += 1;
						} else {
							xIdx += indexDelta - 1;
							index = i[k];
						}
						if (xIdx < xAdvance.length) {
							xf += xAdvance[xIdx++];
						} else {
							xf += p[2*k] - p[2*(k-1)];
						}
					}
				} else {
					for (int k=0; k<p.length/2 && xIdx<xAdvance.length; k++) {
						if (index == i[k]) {
							gv.setGlyphPosition(k,new Point2D.Float(xf + p[2*k] - p[2*glyphIdx] - xAdvance[xIdx-1], p[2*k+1]));
						} else {
							index = i[k];
							glyphIdx = k;
							gv.setGlyphPosition(k,new Point2D.Float(xf,p[2*k+1]));
							xf += xAdvance[xIdx];
							xIdx++;
						}
					}
				}				
				g.drawGlyphVector(gv, x, y);
			}
			return x+xf;
			
		} else {
			// Per-character rotation path: non-ASCII characters are rotated by rotationForChar on
			// top of the font transform, and ASCII characters are drawn upright. The pen is an
			// int, so the returned x is truncated.
			int x0 = (int)x;
			int y0 = (int)y;
			AffineTransform at = null;
			for (int k=offset; k<offset+len; k++) {
				if (!OZ.isAscii(chars[k])) {
					g.setFont(font);
					if (at == null) {
						at = font.getTransform();
					}
					AffineTransform at2 = new AffineTransform(at);
					at2.concatenate(rotationForChar(g, chars, k));
					g.setFont(font.deriveFont(at2));
				} else {
					g.setFont(font);
				}
				g.drawChars(chars, k, 1, x0, y0);
				x0 += xAdvance[k];
			}
			g.setFont(font);
			return x0;
		}
	}
	
	/**
	 * Mode 0 right-to-left drawing with the same backward advance walk as drawSegmentRtl and the
	 * same y handling as drawSegmentAdvance; it never rotates characters.
	 */
	private float drawSegmentAdvanceRtl(Graphics2D g, Font font, char[] chars, int offset, int len, int[] xAdvance, float x, float y, double angle, boolean isTextEncodedCCWOnX) {
		float xf = 0;
		
		GlyphVector gv;
		if (offset == 0) {
			gv = font.layoutGlyphVector(g.getFontRenderContext(), chars, offset, offset+len, Font.LAYOUT_RIGHT_TO_LEFT);
		} else {
			gv = font.layoutGlyphVector(g.getFontRenderContext(), (new String(chars, offset, len)).toCharArray(), 0, len, Font.LAYOUT_RIGHT_TO_LEFT);
		}
		int n = gv.getNumGlyphs();			
		if (n > 0) {
			int[] i = new int[n];
			gv.getGlyphCharIndices(0, n, i);
			float[] p = gv.getGlyphPositions(0, n, null);
			int index = -1;
			int glyphIdx = -1;
			int xIdx = offset+len-1;
			
				if (javaNineOrLater) {
					int subIndex = len;
					for (int k = 0; k<n; k++) {
						gv.setGlyphPosition(k,new Point2D.Float(xf, p[2*k+1]));						
						int indexDelta = subIndex - i[k];
						if (indexDelta <= 0) {							
							subIndex -= 1;
						} else {
							xIdx -= indexDelta - 1;							
							subIndex = i[k];
						}
						if (xIdx >= 0) {
							xf += xAdvance[xIdx--];
						} else {
							xf += p[2*k] - p[2*(k-1)];
						}
					}
				} else {
					for (int k = 0; (k<p.length/2) && (xIdx>=0); k++) {
						if (index == i[k]) {
							gv.setGlyphPosition(k,new Point2D.Float(xf + p[2*k] - p[2*glyphIdx] - xAdvance[xIdx+1], p[2*k+1]));
						} else {
							index = i[k];
							glyphIdx = k;
							gv.setGlyphPosition(k,new Point2D.Float(xf,p[2*k+1]));
							xf += xAdvance[xIdx];
							xIdx--;
						}
					}
				}
			g.drawGlyphVector(gv, x, y);
		}
		return x+xf;
	}

	/**
	 * Draws one character at (x, y), switching to a fallback from fontForChar when the reference
	 * font cannot display it. It rotates the character only when per-character rotation is on and
	 * it is non-ASCII.
	 */
	public void drawChar(Graphics g, char[] sChars, int i, int x, int y) {
		Font refFont = fontFor(1);
		if (!refFont.canDisplay(sChars[i])) {
			g.setFont(fontForChar(1, sChars[i]));
		} else {
			g.setFont(fontFor(1));
		}
		Font font = g.getFont();
		if (!perCharRotation || OZ.isAscii(sChars[i])) {
			g.setFont(font);
			g.drawChars(sChars, i, 1, x, y);
		} else {
			g.setFont(font);
			AffineTransform at = font.getTransform();			
			at.concatenate(rotationForChar(g, sChars, i));
			g.setFont(font.deriveFont(at));
			g.drawChars(sChars, i, 1, x, y);
			g.setFont(font);
		}
	}
	
	/**
	 * Sets g's font to font with at applied, adding the per-character rotation for non-ASCII
	 * characters when enabled.
	 */
	private void applyCharTransform(Graphics g, Font font, AffineTransform at, char[] sChars, int i) {
		if (perCharRotation && !OZ.isAscii(sChars[i])) {
			// The plain font is set first so rotationForChar measures at the unrotated style and
			// size.
			g.setFont(font);
			AffineTransform at2 = new AffineTransform(at);			
			at2.concatenate(rotationForChar(g, sChars, i));
			at = at2;			
		}
		g.setFont(font.deriveFont(at));
	}
	
	/**
	 * Builds a -90 degree rotation about the centre of the character's bounds, measured with
	 * measureFont at g's current style and size.
	 */
	private AffineTransform rotationForChar(Graphics g, char[] sChars, int i) {
		AffineTransform at = new AffineTransform();
		Rectangle2D r = g.getFontMetrics(measureFont.deriveFont(g.getFont().getStyle(), g.getFont().getSize2D())).getStringBounds(sChars, i, i+1, g);
		double cx = r.getCenterX();
		double cy = r.getCenterY();
		at.rotate(Math.toRadians(-90), cx, cy);
		return at;
	}
	
	/**
	 * Width used for a rotated character: measureFont's ascent at the current style and size,
	 * scaled by the current font's x scale and rounded.
	 */
	private int charAscent(Graphics g, char[] sChars, int i) {
		return (int) OZ.roundToLong(g.getFontMetrics(measureFont.deriveFont(g.getFont().getStyle(), g.getFont().getSize2D())).getAscent() * g.getFont().getTransform().getScaleX());
	}
	
	private int charHeight(Graphics g, char c) {
		return charAscent(g, new char[] { c }, 0);
	}
	
	/**
	 * Sums widths using g's current font, so callers set the font first. With per-character
	 * rotation, non-ASCII characters count as their ascent because they stand on their side.
	 */
	private int measureChars(Graphics g, final char[] chars, int start, int len) {
		if (!perCharRotation) {
			return g.getFontMetrics().charsWidth(chars, start, len);			
		} else {
			int w = 0;
			for (int k=start; k<start+len; k++) {
				if (!OZ.isAscii(chars[k])) {
					w += this.charAscent(g, chars, k);
				} else {
					w += g.getFontMetrics().charWidth(chars[k]);
				}
			}
			return w;
		}
	}
	
	private int measureChar(Graphics g, char c) {		
		if (!perCharRotation || OZ.isAscii(c)) {
			return g.getFontMetrics().charWidth(c);			
		} else {
			return charHeight(g, c);
		}
	}
	
	/**
	 * Measures chars [offset, offset+len) in the font of mode, switching fonts at cached runs; k
	 * is the next unmeasured character. The cache key is the string alone, so isTextEncodedCCWOnX
	 * matters only for the call that builds the entry.
	 */
	public int measureString(int mode, Graphics g, String s, int offset, int len, boolean isTextEncodedCCWOnX) {
		if (!runCache.containsKey(s)) {
			buildRuns(s, isTextEncodedCCWOnX);
		}
		ObjectList runsList = (ObjectList) runCache.get(s);
		if (runsList != null) {
			int w = 0;
			final char[] chars = s.toCharArray();
			int n = runsList.count();
			int last = offset+len-1;
			int k = offset;
			CodePage dom = null;
			for (int i=0; i<n; i++) {
				dom = (CodePage) runsList.get(i);
				// Runs starting beyond the range end the walk; runs ending before k are skipped.
				if (dom.start > last) break;
				if (dom.end >= k) {
					// Measures the base-font gap before this run.
					if (k < dom.start) {
						g.setFont(this.fontFor(mode));
						w += measureChars(g, chars, k, dom.start-k);
						k = dom.start;
					}
					if (last > dom.end) {
						// Run ends before the measured range does
						g.setFont(this.deriveNamedFont(mode, dom.text));
						w += measureChars(g, chars, k, dom.end-k + 1);
						k = dom.end+1;
					} else if (dom.contains(last)) {
						// Run contains the end of the measured range
						g.setFont(this.deriveNamedFont(mode, dom.text));
						w += measureChars(g, chars, k, last-k + 1);
						k = dom.end+1;
						break;
					}
				}							
			}
			g.setFont(this.fontFor(mode));
			// Example: length 10, run [3..5], offset 2 and len 6 (last 7) measure [2,3) base,
			// [3..5] fallback, then [6..7] base here.
			if (last-k+1 > 0) {
				w += this.measureChars(g, chars, k, last-k+1);
			}
			return w;
		} else {
			g.setFont(this.fontFor(mode));
			final char[] chars = s.toCharArray();
			return this.measureChars(g, chars, offset, len);			
		}
	}
	
	/**
	 * Measures the whole string. For each run it measures the base-font gap from k through
	 * d.previousIndex(), skipped when that index is negative or not past k, then the run in its
	 * fallback font, and continues from d.nextIndex().
	 */
	public int measureString(int mode, Graphics g, String s, boolean isTextEncodedCCWOnX) {
		if (!runCache.containsKey(s)) {
			buildRuns(s, isTextEncodedCCWOnX);
		}
		ObjectList list = (ObjectList) runCache.get(s);
		if (list != null) {
			int w = 0;			
			final char[] chars = s.toCharArray();
			int n = list.size();
			int k = 0;
			int last = 0;			
			for (int i=0; i<n; i++) {
				CodePage d = (CodePage) list.get(i);
				last = d.previousIndex();
				if(last >= 0) {
					if (last-k+1 > 0) {
						g.setFont(this.fontFor(mode));	
						w += this.measureChars(g, chars, k, last-k+1);
					}
				}				
				g.setFont(this.deriveNamedFont(mode, d.text));
				w += this.measureChars(g, chars, d.start, d.length());
				k = d.nextIndex();
			}
			g.setFont(this.fontFor(mode));			
			if (s.length() > k) {
				w += this.measureChars(g, chars, k, s.length()-k);
			}			
			return w;
		} else {
			g.setFont(this.fontFor(mode));
			final char[] chars = s.toCharArray();
			return this.measureChars(g, chars, 0, s.length());			
		}
	}
	
	/**
	 * Fills advances from index start with each character's cumulative right edge, continuing from
	 * advances[start-1]. Returns false if layout gives no glyphs.
	 */
	protected boolean computeGlyphPositions(Graphics2D g, String s, int start, int[] advances) {		
		Font font = g.getFont();
		char[] chars = s.toCharArray();
		int n = chars.length;
		GlyphVector glyphVector = font.layoutGlyphVector(g.getFontRenderContext(), chars, 0, n, 0);
		if (glyphVector == null) {
			return false;
		} else {
			int glyphCount = glyphVector.getNumGlyphs();
			if (glyphCount == 0) {
				return false;
			}
			// One extra position is requested so the last pair holds the pen position after the
			// final glyph.
			float[] xPos = new float[(glyphCount+1) * 2];			
			glyphVector.getGlyphPositions(0, glyphCount + 1, xPos);
			// Positions continue from the end of the previous segment
			int X = start == 0 ? 0 : advances[start-1];
			
			int[] indices = new int[glyphCount];
			glyphVector.getGlyphCharIndices(0, glyphCount, indices);
			int indx = indices[0];
			int k = start;
			// Glyph i's left edge is the previous character's right edge. When glyph i's char
			// index jumps ahead, characters without glyphs get the same edge. Example: "abc" with
			// widths 5, 6 and 7 at start 0 gives xPos 0, 5, 11, 18 and advances [5, 11, 18].
			for (int i=1; i<glyphCount && k<advances.length; i++, k++) {
				int d = indices[i]-(k-start+1);				
				if (d > 0 && k-start+1 < chars.length) {
					for (int l=0; l<d; l++) {
						advances[k] = ((int)xPos[i*2])+X;
						k++;						
					}
				}
				advances[k] = ((int)xPos[i*2])+X;
			}
			// The tail of the whole array is filled with the segment's total width; later segments
			// overwrite their own slots.
			while(k < advances.length) {
				advances[k] = ((int)xPos[glyphCount*2])+X;
				k++;
			}
			advances[n-1+start] = ((int)xPos[glyphCount*2])+X;
			return true;
		}
	}
	
	/**
	 * Right-to-left counterpart that still writes cumulative widths in logical order. Xrtl starts
	 * with the width of the rightmost glyph, which is the logical first character. Example: "abc"
	 * with widths 5, 6 and 7 lays out visually as c, b, a, with xPos 0, 7, 13, 18, giving [5, 11,
	 * 18].
	 */
	protected boolean computeGlyphPositionsRtl(Graphics2D g, String s, int start, int[] advances) {		
		Font font = g.getFont();
		char[] chars = s.toCharArray();
		int n = chars.length;
		GlyphVector glyphVector = font.layoutGlyphVector(g.getFontRenderContext(), chars, 0, n, Font.LAYOUT_RIGHT_TO_LEFT);
		if (glyphVector == null) {
			return false;
		} else {
			int glyphCount = glyphVector.getNumGlyphs();
			if (glyphCount == 0) {
				return false;
			}
			float[] xPos = new float[(glyphCount+1) * 2];			
			glyphVector.getGlyphPositions(0, glyphCount + 1, xPos);
			
			int X = start == 0 ? 0 : advances[start-1];
			int[] indices = new int[glyphCount];
			glyphVector.getGlyphCharIndices(0, glyphCount, indices);
			int indx = indices[glyphCount-1];
			int Xrtl = X+((int)(xPos[glyphCount*2]-xPos[(glyphCount-1)*2]));
			int k = start;
			// The skip-ahead logic for glyphless characters applies only when there are fewer
			// glyphs than characters.
			boolean hasReplacement = glyphCount < n;
			for (int i=1; i < glyphCount && k < advances.length; i++) {
				indx = indices[glyphCount-i-1];				
				if (hasReplacement) {
					int d = indx-(k-start+1);				
					if (d > 0 && k-start+1 < chars.length) {
						for (int l=0; l<d; l++) {
							advances[k] = Xrtl;
							k++;
						}
					}
				}
				advances[k] = Xrtl;
				k++;
				Xrtl += (int) (xPos[(glyphCount-i)*2]-xPos[(glyphCount-i-1)*2]);				
			}
			while(k<advances.length) {
				advances[k] = ((int)xPos[glyphCount*2])+X;
				k++;
			}
			advances[n-1+start] = ((int)xPos[glyphCount*2])+X;
			return true;
		}
	}
	
	/**
	 * Computes logical-order cumulative positions for text that may contain right-to-left runs. k
	 * is the logical offset of the current Bidi run, and each segment continues from the last
	 * position written. Text without bidi, or bidi text that is wholly left to right, goes
	 * straight to computeRunPositions.
	 */
	public boolean computeBidiPositions(int mode, Graphics2D g, String s, int[] advances, boolean isTextEncodedCCWOnX) {
		char[] chars = s.toCharArray();
		if (Bidi.requiresBidi(chars, 0, chars.length)) {
			int k = 0;			
			Bidi bidi = new Bidi(s, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);			
			if (bidi.isRightToLeft() || bidi.isMixed()) {
				for (int l=0; l<bidi.getRunCount(); l++) {
					int start = bidi.getRunStart(l);
					int end = bidi.getRunLimit(l);
					String run = s.substring(start, end);
					if (bidi.getRunLevel(l) % 2 == 0) {
						// Even-level runs are measured left to right, including their fallback
						// runs.
						if (!this.computeRunPositions(mode, g, run, advances, k, isTextEncodedCCWOnX)) {
							return false;
						}
					} else {
						char[] runChars = run.toCharArray();
						if (!runCache.containsKey(run)) {
							buildRuns(run, isTextEncodedCCWOnX);
						}
						ObjectList list = (ObjectList) runCache.get(run);
						if (list != null) {
							int n = list.size();
							int prev = 0;
							int last = 0;
							CodePage dom;
							for (int i=0; i<n; i++) {
								dom = (CodePage) list.get(i);
								last = dom.previousIndex();
								if (last >= 0) {
									if (last-prev+1 > 0) {
										g.setFont(this.fontFor(mode));
										// Right-to-left gap before a fallback run, in the mode
										// font, at its offset within the whole string.
										if (!this.computeGlyphPositionsRtl(g, new String(runChars, prev, last-prev+1), prev+k, advances)) {
											return false;
										}
									}
								}
								g.setFont(this.deriveNamedFont(mode, dom.text));
								if (!this.computeGlyphPositionsRtl(g, new String(runChars, dom.start, dom.length()), dom.start+k, advances)) {
									g.setFont(this.fontFor(mode));
									return false;
								}
								prev = dom.nextIndex();
							}
							if (run.length() > prev) {
								g.setFont(this.fontFor(mode));
								if (!this.computeGlyphPositionsRtl(g, new String( runChars, prev, run.length()-prev), prev + k, advances)) {
									return false;
								}
							}	
						} else {
							g.setFont(this.fontFor(mode));
							if (!this.computeGlyphPositionsRtl(g, run, k, advances)) {
								return false;
							}
						}						
					}
					k += end - start;
				}				
			} else return this.computeRunPositions(mode, g, s, advances, 0, isTextEncodedCCWOnX);
			// Leaves g on the mode font for the caller.
			g.setFont(this.fontFor(mode));
			return true;
		} else {
			return this.computeRunPositions(mode, g, s, advances, 0, isTextEncodedCCWOnX);
		}
	}
	
	/**
	 * Left-to-right positions for s written from advances[start], as alternating mode-font gaps
	 * and fallback runs. Builds the run cache first and restores the mode font on success or on a
	 * failed run segment.
	 */
	public boolean computeRunPositions(int mode, Graphics2D g, String s, int[] advances, int start, boolean isTextEncodedCCWOnX) {
		
		if (!runCache.containsKey(s)) {
			buildRuns(s, isTextEncodedCCWOnX);
		}
		ObjectList list = (ObjectList) runCache.get(s);
		if (list != null) {
			final char[] chars = s.toCharArray();
			int n = list.size();
			int k = 0;
			int last = 0;			
			for (int i=0; i<n; i++) {
				CodePage d = (CodePage) list.get(i);
				last = d.previousIndex();
				if (last >= 0) {
					if (last-k+1 > 0) {
						g.setFont(this.fontFor(mode));						
						if (!this.computeGlyphPositions(g, new String(chars, k, last-k + 1), k+start, advances)) {
							return false;
						}
					}
				}
				g.setFont(this.deriveNamedFont(mode, d.text));
				if (!this.computeGlyphPositions(g, new String(chars, d.start, d.length()), d.start+start, advances)) {
					g.setFont(this.fontFor(mode));
					return false;
				}
				k = d.nextIndex();
			}
			if (s.length() > k) {
				g.setFont(this.fontFor(mode));
				if (!this.computeGlyphPositions(g, new String(chars, k, s.length()-k), k + start, advances)) {
					return false;
				}
			}
		} else {
			g.setFont(this.fontFor(mode));			
			if (!this.computeGlyphPositions(g, s, start, advances)) {
				return false;
			}			
		}
		g.setFont(this.fontFor(mode));
		return true;
	}
	
	/**
	 * Measures one character in the type's font, or in fontForChar's fallback when that font
	 * cannot display it; g is left on the type's font.
	 */
	public int measureCharAt(int type, Graphics g, char c) {
		int w = 0;		
		Font tempRefFont = fontFor(type);
		if (!tempRefFont.canDisplay(c)) {
			g.setFont(fontForChar(type, c));
			w = measureChar(g, c);
			g.setFont(fontFor(type));
		} else {
			g.setFont(fontFor(type));
			w = measureChar(g, c);
		}
		return w;						
	}
	
	/**
	 * Returns at once if s is already cached, so the flag is read only on the first call for a
	 * string.
	 */
	public void buildRuns(String s, boolean isTextEncodedCCWOnX) {
		if (runCache.containsKey(s)) {
			return;
		}
		// Collects runs of characters the base font cannot display, each with a fallback font name
		ObjectList runs = null;
		char[] chars = s.toCharArray();
		int k = 0;
		int charIndx = 0;
		int limit = 0;
		CodePage run = null;
		FontFallback ff = FontFallback.getInstance();		
		// With the flag set, the base font is tested only if FontFallback reports its name
		// available; otherwise charIndx is always k, so every character is placed in runs.
		boolean doBinding = true;
		if (isTextEncodedCCWOnX) {
			doBinding = ff.isAvailable(baseFont.getFontName(Locale.getDefault()));			
		}
		while (k < chars.length) {
			
			if (doBinding) {				
				// Finds the first undisplayable character from k; -1 means the rest displays and
				// the scan ends.
				charIndx = baseFont.canDisplayUpTo(chars, k, chars.length);
				if (charIndx == -1) break;
			} else {
				charIndx = k;
			}
			// Starts a run at the undisplayable character and picks its font name; characters
			// below 32 keep "Dialog".
			if (run == null) {
				if (runs == null) {
					runs = new ObjectList(CodePage.class);
				}
				k = charIndx;
				limit = charIndx;
				run = new CodePage(this);
				run.setStart(k);
				String fontName = "Dialog";
				
				Codepage cp = Codepage.getInstance();				
				char c = chars[k];
				if (c >= (char) 32) {
					int codepage = LocaleCodes.codePageOf(Locale.getDefault());
					int code = cp.resolveCode(c, codepage);
					if (code >= 0) {
						String font = cp.nameOfCodepoint(code);
						if (OZ.isNullOrEmptyText(font)) {
							fontName = cp.nameOfAt(chars, k, chars.length);
						} else {
							Font derived = FontLoader.getDerivedFont(font, Font.PLAIN, baseFont.getSize());
							if (!derived.canDisplay(c)) {
								fontName = cp.nameOfAt(chars, k, chars.length);
							} else {
								fontName = derived.getFontName();
								if (isTextEncodedCCWOnX && !ff.isAvailable(fontName)) {
									fontName = cp.nameOfAt(chars, k, chars.length);
								}
							}
							
						}
					} else {
						fontName = cp.nameOfAt(chars, k, chars.length);
					}
				}
				run.text = fontName;			
				k++;
			} else if (k != 0 && k != charIndx) {			
				run.setEnd(limit);
				runs.add(run);
				k = charIndx;
				limit = charIndx;
				run = null;
			} else if( OZ.isLowSurrogate( chars[k]) && k > 0 && OZ.isHighSurrogate( chars[k-1])) {
				limit = charIndx;
				k++;
			} else {				
				String fontName = "Dialog";				
				Codepage cp = Codepage.getInstance();				
				char c = chars[k];
				if (c >= (char) 32) {
					int codepage = LocaleCodes.codePageOf(Locale.getDefault());
					int code = cp.resolveCode(c, codepage);
					if (code >= 0) {
						String font = cp.nameOfCodepoint(code);						
						if (OZ.isNullOrEmptyText(font)) {
							fontName = cp.nameOfAt(chars, k, chars.length);
						} else {
							Font derived = FontLoader.getDerivedFont(font, Font.PLAIN, baseFont.getSize());
							if (!derived.canDisplay(c)) {
								fontName = cp.nameOfAt(chars, k, chars.length);
							} else {
								fontName = derived.getFontName();
								if (isTextEncodedCCWOnX && !ff.isAvailable(fontName)) {
									fontName = cp.nameOfAt(chars, k, chars.length);
								}
							}
							
						}
					} else {
						fontName = cp.nameOfAt(chars, k, chars.length);
					}
				}
				// An adjacent character needing a different font closes the run and starts a new
				// one at k. Example: lacking 2, 3 and 6 of "ab??cd?" with one font gives runs
				// [2..3] and [6..6].
				if (!run.text.equals(fontName)) {
					run.setEnd(limit);
					runs.add(run);					
					run = new CodePage(this);
					run.setStart(k);
					run.text = fontName;
				}

				limit = charIndx;
				k++;				
			}
		}
		// Closes the open run. For an empty or fully displayable string, k is still 0, so nothing
		// is added and null is cached.
		if (k != 0 && k != charIndx) {
			run.setEnd(limit);
			runs.add(run);			
		}
		runCache.put(s, runs);
		if ((runs != null) && (runs.size() > 0)) {
			//This to force context to generate a new font for the Dialog font
			dialogFont = new Font("Dialog", baseFont.getStyle(), baseFont.getSize());
			dialogFont = dialogFont.deriveFont(baseFont.getTransform());
			if (referenceFont != null) {
				dialogRefFont = dialogFont.deriveFont((float)referenceFont.getSize());
			}
		}
	}
	
	/**
	 * Lists each cached string followed by its runs; strings cached as null print no runs.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("---- Code Page Range ----").append("\n");
		for (String run : (Set<String>) runCache.keySet()) {
			sb.append(run).append("\n");
			ObjectList runs = (ObjectList) runCache.get(run);
			if (runs == null) {
				continue;
			}
			for (int k=0; k<runs.size(); k++) {
				sb.append(runs.get(k)).append("\n");
			}
		}
		return sb.toString();
	}
}
