// Stand-in for the host framework's map: a layer of a project, known by its file.
package hec.map;

import com.rma.io.RmaFile;

public interface MapObject {

  RmaFile getMapIdentifier();
}
