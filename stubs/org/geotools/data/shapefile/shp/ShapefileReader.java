// Stand-in for GeoTools' .shp reader, which is not served here: reads the shape type and the
// polyline and polygon records of a .shp as JTS geometries.
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ShapefileReader {

  private final File mShp;
  private final int mShapeType;
  private final GeometryFactory mFactory = new GeometryFactory();

  /**
   * Reads the header alone; the records are read by readGeometries.
   */
  public ShapefileReader(File shp) throws IOException {
    // Takes a plain File and reads the 100-byte header alone, while GeoTools' reader is built on
    // ShpFiles and gives records through hasNext and nextRecord.
    mShp = shp;
    ByteBuffer header = ByteBuffer.allocate(100);
    try (FileChannel channel = FileChannel.open(shp.toPath())) {
      while (header.hasRemaining() && channel.read(header) >= 0) {
      }
    }
    if (header.hasRemaining() || header.getInt(0) != 9994) {
      throw new IOException("Not a shapefile: " + shp);
    }
    mShapeType = header.order(ByteOrder.LITTLE_ENDIAN).getInt(32);
  }

  /**
   * @return the shape type of the header: 3 polyline, 5 polygon, 13 and 15 with Z, 23 and 25 with M
   */
  public int getShapeType() {
    return mShapeType;
  }

  /**
   * @return the geometry of each record that is not null: a MultiLineString for a polyline, a
   * MultiPolygon for a polygon
   */
  public List<Geometry> readGeometries() throws IOException {
    ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(mShp.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    List<Geometry> geometries = new ArrayList<Geometry>();
    for (int record = 100; record + 12 <= buffer.limit(); ) {
      int length = Integer.reverseBytes(buffer.getInt(record + 4)) * 2;
      int type = buffer.getInt(record + 8);
      // Only polyline and polygon records are read, with x and y alone; point and multipoint
      // records throw here, while GeoTools reads them and keeps Z values.
      if (type % 10 == 3 || type % 10 == 5) {
        geometries.add(readParts(buffer, record + 8, type % 10 == 5));
      } else if (type != 0) {
        throw new IOException("Shape type " + type + " is not read");
      }
      record += 8 + length;
    }
    return geometries;
  }

  private Geometry readParts(ByteBuffer buffer, int content, boolean polygon) {
    int numParts = buffer.getInt(content + 36);
    int numPoints = buffer.getInt(content + 40);
    int points = content + 44 + 4 * numParts;
    List<LineString> lines = new ArrayList<LineString>();
    List<LinearRing> shells = new ArrayList<LinearRing>();
    List<LinearRing> holes = new ArrayList<LinearRing>();
    for (int part = 0; part < numParts; part++) {
      int start = buffer.getInt(content + 44 + 4 * part);
      int end = part + 1 < numParts ? buffer.getInt(content + 48 + 4 * part) : numPoints;
      Coordinate[] coordinates = new Coordinate[end - start];
      for (int i = 0; i < coordinates.length; i++) {
        int at = points + 16 * (start + i);
        coordinates[i] = new Coordinate(buffer.getDouble(at), buffer.getDouble(at + 8));
      }
      if (!polygon) {
        lines.add(mFactory.createLineString(coordinates));
      } else {
        // Outer rings run clockwise, holes counterclockwise.
        (CGAlgorithms.isCCW(coordinates) ? holes : shells).add(mFactory.createLinearRing(coordinates));
      }
    }
    if (!polygon) {
      return mFactory.createMultiLineString(lines.toArray(new LineString[0]));
    }
    Polygon[] polygons = new Polygon[shells.size()];
    for (int s = 0; s < polygons.length; s++) {
      List<LinearRing> inside = new ArrayList<LinearRing>();
      for (LinearRing hole : holes) {
        if (mFactory.createPolygon(shells.get(s), null).contains(hole.getStartPoint())) {
          inside.add(hole);
        }
      }
      polygons[s] = mFactory.createPolygon(shells.get(s), inside.toArray(new LinearRing[0]));
    }
    return mFactory.createMultiPolygon(polygons);
  }
}
