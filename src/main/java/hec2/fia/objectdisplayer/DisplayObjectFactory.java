/*
 * Turns a cross section manager into a menu of its own on the main window's menu bar, offering a
 * bounding polygon action over its shapefile and, when enabled, its storage areas; any other
 * object is ignored.
 */
package hec2.fia.objectdisplayer;

import com.rma.io.RmaFile;

import hec2.fia.xsection.action.CreateBoundingPolygonAction;
import hec2.fia.xsection.model.XSectionManager;
import hec2.windows.WindowManager;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Shows the objects of a project in the main window.
 */
public class DisplayObjectFactory {

  private static final DisplayObjectFactory DEFAULT = new DisplayObjectFactory();

  public static DisplayObjectFactory getDefault() {
    return DEFAULT;
  }

  /**
   * A cross section manager gets a menu of its own, named after it, with its tools.
   */
  public void displayObject(Object obj) {
    if (obj instanceof XSectionManager) {
      XSectionManager mgr = (XSectionManager) obj;
      String storageArea = mgr.getStorageAreaFile();
      // The storage area file is used only when its flag is on and its path is non-empty;
      // otherwise the action gets null in its place.
      boolean useStorageArea = mgr.getUseStorageAreaFile() && storageArea != null && !storageArea.isEmpty();
      JMenu menu = new JMenu(mgr.getName());
      menu.add(new CreateBoundingPolygonAction(new RmaFile(mgr.getShapeFileName()),
              useStorageArea ? new RmaFile(storageArea) : null));
      // Expects the menu bar that Main installs; each call appends a new menu, so displaying one
      // manager twice gives two menus, and revalidate lays the bar out again so the new menu
      // shows.
      JMenuBar menuBar = WindowManager.getDefault().getMainWindow().getJMenuBar();
      menuBar.add(menu);
      menuBar.revalidate();
    }
  }
}
