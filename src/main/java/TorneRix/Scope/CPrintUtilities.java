/*
 * Prints one component as a single page: printComponent wraps it in an instance, hands that to a
 * PrinterJob and prints only if the user accepts the print dialog. The job then calls print, which
 * moves the origin to the imageable area and shrinks the component to fit.
 */
package TorneRix.Scope;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Print a component on one page, scaled to fit the printable area.
 */
public class CPrintUtilities implements Printable {
	private Component m_oComponent;

	/**
	 * Show the print dialog and print the component.
	 */
	public static void printComponent(Component oComponent)
	{
		PrinterJob oPrinterJob = PrinterJob.getPrinterJob();
		oPrinterJob.setPrintable(new CPrintUtilities(oComponent));
		if (oPrinterJob.printDialog())
		{
			try
			{
				oPrinterJob.print();
			}
			catch (PrinterException oException)
			{
				System.out.println("Error printing: " + oException);
			}
		}
	}

	public CPrintUtilities(Component oComponent)
	{
		m_oComponent = oComponent;
	}

	public int print(Graphics oGraphics, PageFormat oPageFormat, int iPageIndex)
	{
		// Only page 0 exists, so the job stops after one page.
		if (iPageIndex > 0)
		{
			return NO_SUCH_PAGE;
		}
		Graphics2D oGraphics2D = (Graphics2D) oGraphics;
		oGraphics2D.translate(oPageFormat.getImageableX(), oPageFormat.getImageableY());
		// The smaller ratio makes both sides fit; e.g. a 936x500 component on a 468x648 area gives
		// min(0.5, 1.296) = 0.5.
		double dScale = Math.min(oPageFormat.getImageableWidth() / m_oComponent.getWidth(),
				oPageFormat.getImageableHeight() / m_oComponent.getHeight());
		// Only shrinks; a component smaller than the page prints at full size.
		if (dScale < 1.0)
		{
			oGraphics2D.scale(dScale, dScale);
		}
		m_oComponent.printAll(oGraphics2D);
		return PAGE_EXISTS;
	}
}
