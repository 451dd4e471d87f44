// Stand-in for the host framework's coordinate reference system: the WKT text of a .prj.
package hec.map.crs;

public class CoordinateReferenceSystem {

  private final String mWkt;

  public CoordinateReferenceSystem(String wkt) {
    mWkt = wkt;
  }

  public String getWkt() {
    return mWkt;
  }
}
