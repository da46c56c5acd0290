/*
 * List cell renderer that draws a dash pattern as a short horizontal line instead of text.
 * getListCellRendererComponent stores the entry as a comma-separated pattern and sets the colors.
 * Painting then parses that pattern into segment, gap and dot lengths and fills rectangles along a
 * 2-pixel strip across the middle of the cell.
 */
package oz.client.chart.format;

import java.awt.Component;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import app.core.Bounds;
import app.core.OZ;
import app.core.ObjectList;

class DashPatternRenderer extends JLabel implements ListCellRenderer {

    public DashPatternRenderer(DashPatternComboBox dashPatternComboBox) {
        super();
        owner = dashPatternComboBox;
        setOpaque(true);
    }
    /**
     * The label is painted first so its opaque background is filled, and the pattern is then drawn
     * on top of it.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        update(g);
    }
    /**
     * Set for each cell by getListCellRendererComponent before painting. Spaces in the entry
     * become commas, so "4 2" and "4,2" are parsed alike.
     */
    private String pattern = "";
    final DashPatternComboBox owner;

    @Override
    public void update(Graphics g) {

        // 각각의 숫자를 구한다.
        ObjectList patElements = new ObjectList(String.class);
        for (StringTokenizer st = new StringTokenizer(pattern, ","); st.hasMoreTokens(); )
            patElements.add(st.nextToken());

        // 점,선,여백 길이를 구한다.
        int seg = 5;            // segment length
        int gap = 0;			// segment gap length
		int dot = 0;
		
        int w = 2;			// line thickness
        // Two numbers give seg = dot = first and gap = second. Four or six numbers give seg, gap
        // and dot from the first three, and the rest are ignored. Any other count keeps seg at 5
        // with gap and dot at 0.
        switch (patElements.size()) {
        default:
        case 0:
            break;
        case 2:
            seg = dot = OZ.parseIntLenient((String)patElements.get(0));
            gap = OZ.parseIntLenient((String)patElements.get(1));
            break;
        case 4:
        case 6:
            seg = OZ.parseIntLenient((String)patElements.get(0));
            gap = OZ.parseIntLenient((String)patElements.get(1));
			dot = OZ.parseIntLenient((String)patElements.get(2));
            break;
        }

        // The strip spans x from 3 to width - 3; with w = 2 it runs vertically from centerY - 1 to
        // centerY + 1.
        Bounds baseRc = new Bounds();

        baseRc.left = 0;
        baseRc.top = 0;
        baseRc.right = getWidth() - 3;
        baseRc.bottom = getHeight();

        Bounds dashRc = baseRc;	// dash rectangle
        dashRc.left += 3;
        dashRc.top = baseRc.getCenter().y - w / 2;
        dashRc.bottom = baseRc.getCenter().y - w / 2 + w;

        int x = dashRc.left;
        // Each pass draws a segment, then a dot one gap after it, plus a second dot for six-number
        // patterns, and then moves x one more gap on. For "4,2" starting at x = 3: segment 3..7,
        // dot 9..13, next x = 15.
        for (; x < dashRc.right; ) {
			Bounds segment1 = new Bounds(dashRc);
		    segment1.left = x;
			segment1.right = segment1.left + seg;

			// The loop stops as soon as intersect reports that a segment no longer overlaps the
			// strip.
			if(!segment1.intersect(segment1, dashRc))
				break;

            g.fillRect(segment1.left, segment1.top, segment1.right - segment1.left, segment1.bottom - segment1.top);

			Bounds gap1 = new Bounds(dashRc);
            gap1.left = gap + segment1.right;
			gap1.right = gap1.left + dot;

			// An empty dot rectangle, as when dot is 0, skips the overlap test, so the loop keeps
			// going.
			if(!gap1.isEmpty() && !gap1.intersect(gap1, dashRc))
				break;

			g.fillRect(gap1.left, gap1.top, gap1.right - gap1.left, segment1.bottom - gap1.top);
			
			if (patElements.size() == 6) {
				Bounds segment2 = new Bounds(dashRc);
				segment2.left = gap1.right + gap;
				segment2.right = segment2.left + dot;
				
				if(!segment2.isEmpty() && !segment2.intersect(segment2, dashRc))
					break;
				
				g.fillRect(segment2.left, segment2.top, segment2.right - segment2.left, segment2.bottom - segment2.top);
				
				x = segment2.right + gap;
			} else {
				x = gap1.right + gap;
			}
        }
    }

    /**
     * flag is the isSelected argument, so a selected entry takes the list's selection colors, and
     * the opaque label paints that background.
     */
    public Component getListCellRendererComponent(
        JList jlist,
        Object obj,
        int i,
        boolean flag,
        boolean flag1) {
            
        // 색상 조정
        if (flag) {
            setBackground(jlist.getSelectionBackground());
            setForeground(jlist.getSelectionForeground());
        } else {
            setBackground(jlist.getBackground());
            setForeground(jlist.getForeground());
        }

        pattern = String.valueOf(obj);
        pattern = pattern.replace(" ", ",");
        // A single space stands in as the label's text, so no characters appear over the drawn
        // pattern.
        setText(" ");
        return this;
    }
}
