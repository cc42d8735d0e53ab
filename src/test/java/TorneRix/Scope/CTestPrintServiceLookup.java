/*
 * Offers one proxy-backed print service through the PrintServiceLookup provider interface, so
 * printer lookups find it. The proxy answers each PrintService method by name with fixed values,
 * and every lookup method returns that same shared instance.
 */
package TorneRix.Scope;

import java.lang.reflect.Proxy;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;

/**
 * A test stand-in for a printer: one print service that takes the JDK's printable documents, so
 * that the print dialog shows where no printer is installed. It prints nothing. Registered in
 * META-INF/services of the test resources.
 */
public class CTestPrintServiceLookup extends PrintServiceLookup
{
	public static final String NAME = "Test printer";

	/**
	 * Built once at class load; the handler matches on method name alone, ignoring parameter
	 * types.
	 */
	private static final PrintService s_oPrintService = (PrintService) Proxy.newProxyInstance(CTestPrintServiceLookup.class.getClassLoader(),
			new Class<?>[] {PrintService.class}, (oProxy, oMethod, aoArguments) -> {
				switch (oMethod.getName())
				{
					case "getName":
					case "toString":
						return NAME;
					case "getSupportedDocFlavors":
						return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
					// Accepts any flavor, even ones not listed above.
					case "isDocFlavorSupported":
						return true;
					case "getAttributes":
						return new HashPrintServiceAttributeSet();
					case "getSupportedAttributeCategories":
						return new Class<?>[0];
					case "isAttributeCategorySupported":
					case "isAttributeValueSupported":
						return false;
					// Identity equality, with a constant hash code that stays consistent with it.
					case "equals":
						return oProxy == aoArguments[0];
					case "hashCode":
						return 1;
					// Every other method, createPrintJob included, returns null.
					default:
						return null;
				}
			});

	/**
	 * Ignores both filters, so every query yields the one service.
	 */
	public PrintService[] getPrintServices(DocFlavor oFlavor, AttributeSet oAttributes)
	{
		return getPrintServices();
	}

	public PrintService[] getPrintServices()
	{
		return new PrintService[] {s_oPrintService};
	}

	/**
	 * The proxy implements only PrintService, so there is no multi-document service to return.
	 */
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] aoFlavors, AttributeSet oAttributes)
	{
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService()
	{
		return s_oPrintService;
	}
}
