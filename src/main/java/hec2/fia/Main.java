/*
 * Starts the program with an optional project folder, then builds the main window's menu bar on
 * the Swing event thread, with a Cross Sections menu holding the import action.
 */
package hec2.fia;

import com.rma.model.Project;

import hec2.fia.xsection.action.ImportXSectionManagerFromShapefile;
import hec2.windows.WindowManager;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Starts the program: the main window with the cross section tools.
 */
public class Main {

  /**
   * @param args an optional project folder, which becomes the current project
   */
  public static void main(String[] args) {
    // The project is set before the window is built, so it is already current when the menu can
    // first be used.
    if (args.length > 0) {
      Project.setCurrentProject(new Project(args[0]));
    }
    SwingUtilities.invokeLater(() -> {
      JFrame frame = WindowManager.getDefault().getMainWindow();
      JMenu menu = new JMenu("Cross Sections");
      menu.add(new ImportXSectionManagerFromShapefile());
      JMenuBar menuBar = new JMenuBar();
      menuBar.add(menu);
      frame.setJMenuBar(menuBar);
      frame.setTitle("Flood Study");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setSize(800, 600);
      frame.setVisible(true);
    });
  }
}
