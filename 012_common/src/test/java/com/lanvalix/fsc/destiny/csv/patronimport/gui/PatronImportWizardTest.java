package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportConverter;

import junit.framework.TestCase;

/**
 * Starts the patron import converter with no arguments, as its users open the wizard, and works
 * its window: matching patrons by barcode turns the association rules off.
 */
public class PatronImportWizardTest extends TestCase
{
    private Frame frame;

    protected void tearDown() {
        if (frame != null) {
            frame.dispose();
        }
    }

    private static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void testBarcodeMatchingTurnsOffAssociationRules() throws Exception {
        PatronImportConverter.main(new String[0]);
        for (Frame open : Frame.getFrames()) {
            if (open.isVisible() && "Destiny Patron Import Converter".equals(open.getTitle())) {
                frame = open;
            }
        }
        assertNotNull("the wizard's window is open", frame);

        JComboBox encodings = (JComboBox) find(frame, "ddEncoding");
        assertTrue("the encodings are listed", encodings.getItemCount() > 1);
        final JTabbedPane rules = (JTabbedPane) find(frame, "matchingRulesTabPane");
        assertEquals(3, rules.getTabCount());
        assertTrue(((AbstractButton) find(frame, "rbDistrictID")).isSelected());
        assertTrue(rules.isEnabledAt(2));

        final AbstractButton barcode = (AbstractButton) find(frame, "rbBarcode");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                rules.setSelectedIndex(2);
                barcode.doClick();
            }
        });
        assertFalse("association rules need the District ID", rules.isEnabledAt(2));
        assertEquals(0, rules.getSelectedIndex());
    }
}
