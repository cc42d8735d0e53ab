package TorneRix.Controls;

import DravaVik.CDravaVik;
import DravaVik.CUnitConverter;
import DravaVik.IUnitConverterListener;

import javax.swing.JLabel;

/**
 * Helper class for providing a label that shows the selected unit for a specified
 * unit type.
 *
 */
public class CUnitSensitiveLabel extends JLabel implements IUnitConverterListener {

    private String m_strLabel;
    private Integer m_oParameterNumber;
    private static final long serialVersionUID = 1L;

    /**
     * Registers with the unit converter singleton at construction and never detaches, so the
     * converter holds a reference to the label.
     */
    public CUnitSensitiveLabel(String a_strLabel, Integer a_oParameterNumber)
    {
        //Store
        m_strLabel = a_strLabel;
        m_oParameterNumber = a_oParameterNumber;

        //Attach to unit converter
        attachToUnitConverter();

        //Set the initial text
        onUnitsChanged();
    }

    /**
     * Interface for listening to changes of the unit settings.
     */
    @Override
    public void onUnitsChanged()
    {
        //Update text
        updateText();
    }

    /**
     * Interface for listening to changes of the unit types.
     */
    @Override
    public void onUnitTypesChanged()
    {
        //Update text
        updateText();
    }

    /**
     * Private method for updating the text.
     */
    private void updateText()
    {
        //Get unit type of the parameter
        String strUnitType = CDravaVik.getInstance().getParameter(m_oParameterNumber).getUnitType();

        //Get selected unit
        CUnitConverter.CUnit oUnit = CUnitConverter.getInstance().getSelectedUnit(strUnitType);

        //Append the unit only if it exists
        String strText;
        // With no selected unit for the type, only the bare label shows, without empty brackets.
        if (oUnit != null) {
            //Get unit string
            String strUnit = oUnit.getUnit();
            //Add to text
            strText = m_strLabel + " (" + strUnit + ")";
        } else {
            strText = m_strLabel;
        }

        //Update text
        setText(strText);
    }

    /**
     * Private helper method for attaching the unit sensitive label to the unit converter.
     */
    private void attachToUnitConverter()
    {
        CUnitConverter.getInstance().attachListener(this);
    }
}
