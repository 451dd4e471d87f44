// Stand-in for the host framework's manager base: a named object of a project, kept in a file.
package com.rma.model;

import com.rma.io.RmaFile;

public abstract class Manager {

  private String mName;
  private RmaFile mFile;

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public RmaFile getFile() {
    return mFile;
  }

  public void setFile(RmaFile file) {
    mFile = file;
  }

  /**
   * Writes the manager to its file.
   *
   * @return true when it was written
   */
  public abstract boolean saveData();
}
