// Stand-in for the host framework's shapefile map: a .shp with its .shx, .dbf and .prj, whose
// schema is read from the .dbf header and the .shp shape type.
package hec.map.gtfeature;

import com.rma.io.RmaFile;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;

import hec.map.MapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;
import org.geotools.data.shapefile.shp.ShapefileReader;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;

public class GtFeatureMapObject implements MapObject {

  private final RmaFile mShpFile;
  private int mShapeType;
  private DbaseFileHeader mDbfHeader;

  public GtFeatureMapObject(String shpPath) {
    mShpFile = new RmaFile(shpPath);
  }

  /**
   * Reads the shape type and the attribute names.
   *
   * @throws IOException when the .shp or the .dbf can't be read
   */
  public void load() throws IOException {
    mShapeType = new ShapefileReader(mShpFile).getShapeType();
    try (FileInputStream in = new FileInputStream(getFilenames().get(2))) {
      mDbfHeader = new DbaseFileReader(in.getChannel(), false, StandardCharsets.ISO_8859_1).getHeader();
    }
  }

  public String[] getTypeNames() {
    return new String[] {baseName()};
  }

  public SimpleFeatureType getSchema(String typeName) throws IOException {
    if (mDbfHeader == null || !baseName().equals(typeName)) {
      throw new IOException("No loaded type " + typeName + " in " + mShpFile);
    }
    List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
    for (int i = 0; i < mDbfHeader.getNumFields(); i++) {
      attributes.add(new AttributeDescriptor(mDbfHeader.getFieldName(i)));
    }
    Class<?> binding = mShapeType % 10 == 3 ? MultiLineString.class
            : mShapeType % 10 == 5 ? MultiPolygon.class : Geometry.class;
    return new SimpleFeatureType(attributes, new GeometryDescriptor("the_geom", new GeometryType(binding))); //NOI18N
  }

  @Override
  public RmaFile getMapIdentifier() {
    return mShpFile;
  }

  /**
   * @return the .shp, .shx and .dbf paths, then the .prj path where it exists
   */
  public List<String> getFilenames() {
    String base = mShpFile.getPath().substring(0, mShpFile.getPath().length() - 4);
    List<String> names = new ArrayList<String>(Arrays.asList(mShpFile.getPath(), base + ".shx", base + ".dbf")); //NOI18N
    if (new File(base + ".prj").exists()) { //NOI18N
      names.add(base + ".prj"); //NOI18N
    }
    return names;
  }

  private String baseName() {
    String name = mShpFile.getName();
    return name.substring(0, name.length() - 4);
  }
}
