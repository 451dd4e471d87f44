// Stand-in for GeoTools' .shp writer, which is not served here: writes polygons as the records
// of a .shp and its .shx.
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class ShapefileWriter {

  private static final int POLYGON = 5;

  /**
   * Only two-dimensional polygons are written, with x and y alone and shape type 5 in every header
   * and record, while GeoTools' writer takes any geometry collection and shape type, Z included.
   */
  public static void writePolygons(File shp, File shx, Polygon... polygons) throws IOException {
    Polygon[] normalized = new Polygon[polygons.length];
    int shpLength = 100;
    Envelope bounds = new Envelope();
    for (int r = 0; r < polygons.length; r++) {
      normalized[r] = (Polygon) polygons[r].clone();
      // The format wants the outer ring clockwise and the holes counterclockwise.
      normalized[r].normalize();
      shpLength += 8 + contentLength(normalized[r]);
      bounds.expandToInclude(normalized[r].getEnvelopeInternal());
    }
    ByteBuffer shpBuffer = header(shpLength, bounds);
    ByteBuffer shxBuffer = header(100 + 8 * polygons.length, bounds);
    for (int r = 0; r < normalized.length; r++) {
      Polygon polygon = normalized[r];
      int content = contentLength(polygon);
      shxBuffer.order(ByteOrder.BIG_ENDIAN).putInt(shpBuffer.position() / 2).putInt(content / 2);
      shpBuffer.order(ByteOrder.BIG_ENDIAN).putInt(r + 1).putInt(content / 2);
      shpBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(POLYGON);
      putEnvelope(shpBuffer, polygon.getEnvelopeInternal());
      LineString[] rings = new LineString[1 + polygon.getNumInteriorRing()];
      rings[0] = polygon.getExteriorRing();
      for (int h = 1; h < rings.length; h++) {
        rings[h] = polygon.getInteriorRingN(h - 1);
      }
      shpBuffer.putInt(rings.length).putInt(polygon.getNumPoints());
      int first = 0;
      for (LineString ring : rings) {
        shpBuffer.putInt(first);
        first += ring.getNumPoints();
      }
      for (LineString ring : rings) {
        for (Coordinate c : ring.getCoordinates()) {
          shpBuffer.putDouble(c.x).putDouble(c.y);
        }
      }
    }
    Files.write(shp.toPath(), shpBuffer.array());
    Files.write(shx.toPath(), shxBuffer.array());
  }

  private static int contentLength(Polygon polygon) {
    return 44 + 4 * (1 + polygon.getNumInteriorRing()) + 16 * polygon.getNumPoints();
  }

  private static ByteBuffer header(int length, Envelope bounds) {
    ByteBuffer buffer = ByteBuffer.allocate(length);
    buffer.putInt(9994).position(24);
    buffer.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(POLYGON);
    putEnvelope(buffer, bounds);
    return buffer.position(100);
  }

  private static void putEnvelope(ByteBuffer buffer, Envelope envelope) {
    buffer.putDouble(envelope.getMinX()).putDouble(envelope.getMinY())
            .putDouble(envelope.getMaxX()).putDouble(envelope.getMaxY());
  }
}
