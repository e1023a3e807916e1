package Leo.utils;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableRow;

/**
 * Works around XSLF table cells that have no anchor of their own.
 */
public class XSLFBugHandle {

	/**
	 * The cell's rectangle from the table's anchor, its column widths and its row heights.
	 */
	public static Rectangle2D GetTableInfo(XSLFTable table, int row, int col) {
		Rectangle2D tableRect = table.getAnchor();
		List<XSLFTableRow> rows = table.getRows();
		double x = tableRect.getX();
		double y = tableRect.getY();
		// x adds the widths of the columns before col, y the heights of the rows above, e.g. a
		// table at (60,70) with widths 120,180 and heights 40,50 puts cell (1,1) at (180,110),
		// sized 180x50.
		for (int j = 0; j < col; j++) {
			x += table.getColumnWidth(j);
		}
		for (int i = 0; i < row; i++) {
			y += rows.get(i).getHeight();
		}
		return new Rectangle2D.Double(x, y, table.getColumnWidth(col), rows.get(row).getHeight());
	}
}
