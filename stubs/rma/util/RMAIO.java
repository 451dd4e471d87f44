// Stand-in for the host framework's IO helpers: error dialogs and safe file names.
package rma.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RMAIO {

  public static void postError(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * @return the name with each character that a file name can't hold made '_'
   */
  public static String userNameToFileName(String name) {
    return name.trim().replaceAll("[\\\\/:*?\"<>|]", "_"); //NOI18N
  }
}
