// Stand-in for the host framework's file class: a java.io.File made from a path.
package com.rma.io;

import java.io.File;

public class RmaFile extends File {

  public RmaFile(String path) {
    super(path);
  }
}
