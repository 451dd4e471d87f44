// Stand-in for the host framework's file chooser filter: folders and files of one extension.
package rma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class RMAFilenameFilter extends FileFilter {

  private final String mExtension;
  private final String mDescription;

  public RMAFilenameFilter(String extension, String description) {
    mExtension = "." + extension.toLowerCase(); //NOI18N
    mDescription = description;
  }

  @Override
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(mExtension);
  }

  @Override
  public String getDescription() {
    return mDescription;
  }
}
