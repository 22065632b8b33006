/*
 * Writes a temporary ini with a Client section and makes it the shared IniFile, then, on the event
 * thread, opens SdWinClientSettings, checks the sheet's categories and edits the Web Server value
 * cell through the table. Once that work has finished, the file is read back from disk to show
 * that the edit was written and the untouched key kept. The frame is disposed and the temp file
 * deleted even when an assertion fails.
 */
package org.obletec.winclient.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTable;
import com.l2fprod.common.propertysheet.PropertySheetTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.obletec.core.IniFile;

/** Under Xvfb, the settings window shows the ini's Client entries and an edit lands in the file at once. */
public class SdWinClientSettingsTest {

    /**
     * Assigned inside the Runnable, which cannot assign a local variable, and read again in the
     * finally block.
     */
    private SdWinClientSettings frame;

    @Test
    public void editInSheetIsWrittenToIniAtOnce() throws Exception {
        final File ini = File.createTempFile("systemsdesign", ".ini");
        Files.write(ini.toPath(), "[Client]\nWeb Server=http://old.example\nUser Name=bob smith\n".getBytes("UTF-8"));
        // This must come before the frame is built, so that the window's IniFile.getInstance()
        // returns this temp file rather than loading the default file in the home folder.
        IniFile.getInstance(ini.getPath());
        // invokeAndWait returns only after the Runnable has finished, so the file read below sees
        // what the edit wrote; a failed assertion inside it comes out as an
        // InvocationTargetException.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame = new SdWinClientSettings();
                frame.setVisible(true);
                PropertySheetPanel sheet = find(frame.getContentPane());
                Map<String, String> categories = new HashMap<String, String>();
                for (Property p : sheet.getProperties()) {
                    categories.put(p.getDisplayName(), p.getCategory());
                }
                assertEquals("Client", categories.get("Web Server"));
                // The file holds no Word Template Directory key, yet the sheet must still list it
                // under Client.
                assertEquals("Client", categories.get("Word Template Directory"));
                // Edit the value cell as the table's editor does.
                PropertySheetTable table = sheet.getTable();
                // The rows include category header rows, which isProperty skips; column 1 holds
                // the value.
                for (int row = 0; row < table.getRowCount(); row++) {
                    PropertySheetTableModel.Item item = table.getSheetModel().getPropertySheetElement(row);
                    if (item.isProperty() && "Web Server".equals(item.getProperty().getDisplayName())) {
                        assertEquals("http://old.example", table.getValueAt(row, 1));
                        table.setValueAt("http://new.example:8080", row, 1);
                    }
                }
            }
        });
        try {
            String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
            assertTrue(text, text.contains("[Client]"));
            assertTrue(text, text.contains("Web Server=http://new.example:8080"));
            // The untouched key must survive the rewrite with its space kept.
            assertTrue(text, text.contains("User Name=bob smith"));
        } finally {
            frame.dispose();
            ini.delete();
        }
    }

    /**
     * Only the content pane's direct children are searched; a sheet nested deeper fails the test
     * here.
     */
    private static PropertySheetPanel find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof PropertySheetPanel) {
                return (PropertySheetPanel) child;
            }
        }
        throw new AssertionError("no property sheet");
    }
}
