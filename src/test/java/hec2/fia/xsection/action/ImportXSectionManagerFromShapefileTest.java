/*
 * Drives the real Swing dialogs end to end. One test starts the program on a project folder,
 * imports cross sections and storage areas through the menu, and checks the saved manager file,
 * the copied shapefiles and the new menu. The other checks that an empty name and a name already
 * taken are refused with the bundle's messages. Helpers find components by type in depth-first
 * order, poll for windows and state, and click buttons by their text on the event thread.
 */
package hec2.fia.xsection.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rma.model.Project;

import hec2.fia.Main;
import hec2.fia.xsection.model.XSectionManager;
import hec2.fia.xsection.ximport.ui.CrossSectionImportPanel;
import hec2.windows.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportXSectionManagerFromShapefileTest {

  @Rule
  public TemporaryFolder mTemp = new TemporaryFolder();

  /**
   * Depth-first, parent before its children, so index 0 is the first such component in layout
   * order.
   */
  private static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : root.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(find((Container) child, type));
      }
    }
    return found;
  }

  private static <T> T waitFor(Callable<T> found) throws Exception {
    // Polls up to 300 times at 50 ms, about 15 seconds; a null or Boolean false means not yet, so
    // a boolean condition can be waited for too.
    for (int i = 0; i < 300; i++) {
      T value = found.call();
      if (value != null && !Boolean.FALSE.equals(value)) {
        return value;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }

  private static JDialog dialog(String title) throws Exception {
    return waitFor(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
          return (JDialog) window;
        }
      }
      return null;
    });
  }

  private static void press(JDialog dialog, String button) throws Exception {
    // Clicks the first button with exactly this text; if none is found, get() throws
    // NoSuchElementException.
    SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class).stream()
            .filter(b -> button.equals(b.getText())).findFirst().get().doClick());
  }

  /** Presses OK on the import dialog and returns the error it leads to. */
  private static String errorAfterOk(String name) throws Exception {
    JDialog importDialog = dialog("Import Cross Sections");
    // The first text field in the dialog is taken to be the name field.
    SwingUtilities.invokeAndWait(() -> find(importDialog, JTextField.class).get(0).setText(name));
    press(importDialog, "OK");
    JDialog error = dialog("Error");
    String message = (String) find(error, JOptionPane.class).get(0).getMessage();
    press(error, "OK");
    return message;
  }

  @Test
  public void importsThroughTheMenu() throws Exception {
    File project = mTemp.newFolder("project");
    for (String file : CopyShapeFileWithAPartTest.fixture("xs/xs")) {
      Files.copy(new File(file).toPath(), new File(project, new File(file).getName()).toPath());
    }
    String storageAreas = CopyShapeFileWithAPartTest.fixture("sa/sa").get(0);
    Main.main(new String[] {project.getPath()});
    JMenuBar menuBar = waitFor(() -> WindowManager.getDefault().getMainWindow().getJMenuBar());
    // invokeLater rather than invokeAndWait, because the import dialog is modal and would block
    // until closed.
    SwingUtilities.invokeLater(() -> menuBar.getMenu(0).getItem(0).doClick());

    JDialog importDialog = dialog("Import Cross Sections");
    SwingUtilities.invokeAndWait(() -> {
      CrossSectionImportPanel panel = find(importDialog, CrossSectionImportPanel.class).get(0);
      // Selects the offered cross section copy whose name ends in xs_with_APart.shp, checks the
      // first box (storage areas) and puts the storage area fixture into the second combo.
      find(panel, JTextField.class).get(0).setText("Ohio XS");
      JComboBox<?> crossSections = find(panel, JComboBox.class).get(0);
      for (int i = 0; i < crossSections.getItemCount(); i++) {
        if (crossSections.getItemAt(i).toString().endsWith("xs_with_APart.shp")) {
          crossSections.setSelectedIndex(i);
        }
      }
      find(panel, JCheckBox.class).get(0).setSelected(true);
      find(panel, JComboBox.class).get(1).setSelectedItem(storageAreas);
    });
    press(importDialog, "OK");
    // A second menu appears once the new manager is displayed, which marks the end of the import.
    waitFor(() -> menuBar.getMenuCount() == 2);

    // The manager file and the copied shapefiles are expected under watershed/xsections in the
    // project.
    File xsections = new File(project, "watershed/xsections");
    Properties saved = new Properties();
    try (FileInputStream in = new FileInputStream(new File(xsections, "Ohio XS.xsection"))) {
      saved.load(in);
    }
    String imported = new File(xsections, "xs_with_APart.shp").getPath();
    assertEquals(imported, saved.getProperty("shapeFile"));
    List<Object> fields = List.of(CopyShapeFileWithAPartTest.readDbf(imported).get(0));
    assertTrue(fields.contains("APart") && fields.contains("BPart"));
    // sa has no APart field, so its imported file is the APart copy.
    assertEquals(new File(xsections, "sa_with_APart.shp").getPath(), saved.getProperty("storageAreaFile"));
    assertNotNull(Project.getCurrentProject().getManager("Ohio XS", XSectionManager.class));
    assertEquals("Ohio XS", menuBar.getMenu(1).getText());
  }

  @Test
  public void refusesAnEmptyNameAndANameAlreadyUsed() throws Exception {
    Project project = new Project(mTemp.getRoot().getPath());
    XSectionManager used = new XSectionManager();
    used.setName("Taken");
    project.addManager(used);
    Project.setCurrentProject(project);
    // Runs the action directly on the event thread, without the main window.
    SwingUtilities.invokeLater(() -> new ImportXSectionManagerFromShapefile().actionPerformed(null));

    ResourceBundle bundle = ResourceBundle.getBundle("hec2/fia/xsection/action/Bundle");
    // After each error the import dialog is expected to show again, so the next name can be tried
    // and Cancel ends it.
    assertEquals(bundle.getString("ImportCrossSectionsFromShapefile.Error.EmptyName.label"), errorAfterOk(""));
    assertEquals(bundle.getString("ImportCrossSectionsFromShapefile.Error.NameAlreadyExists.label"), errorAfterOk("Taken"));
    press(dialog("Import Cross Sections"), "Cancel");
  }
}
