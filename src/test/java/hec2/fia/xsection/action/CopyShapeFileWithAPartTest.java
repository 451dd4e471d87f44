/*
 * Tests the copies that add APart fields: a cross section copy gains APart and BPart, a storage
 * area copy gains APart, and a file without a River field is refused. Two helpers, also used by
 * other tests, locate fixture shapefiles on the classpath and read a .dbf back as rows.
 */
package hec2.fia.xsection.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;
import org.junit.Test;

public class CopyShapeFileWithAPartTest {

  /**
   * The .shp must exist as a classpath resource; its path minus .shp gives the .shx, .dbf and .prj
   * paths, in that order.
   */
  static List<String> fixture(String name) throws Exception {
    String base = new File(CopyShapeFileWithAPartTest.class.getResource("/" + name + ".shp").toURI()).getPath();
    base = base.substring(0, base.length() - 4);
    return Arrays.asList(base + ".shp", base + ".shx", base + ".dbf", base + ".prj");
  }

  /** The header as its first row, then the records. */
  static List<Object[]> readDbf(String shp) throws IOException {
    try (FileInputStream in = new FileInputStream(shp.replace(".shp", ".dbf"))) {
      // Read as ISO-8859-1 without memory mapping; row 0 holds the field names, so records start
      // at index 1.
      DbaseFileReader reader = new DbaseFileReader(in.getChannel(), false, StandardCharsets.ISO_8859_1);
      DbaseFileHeader header = reader.getHeader();
      List<Object[]> rows = new ArrayList<Object[]>();
      rows.add(new Object[header.getNumFields()]);
      for (int i = 0; i < header.getNumFields(); i++) {
        rows.get(0)[i] = header.getFieldName(i);
      }
      while (reader.hasNext()) {
        Object[] row = new Object[header.getNumFields()];
        reader.readEntry(row);
        rows.add(row);
      }
      return rows;
    }
  }

  @Test
  public void crossSectionCopyGainsAPartAndBPart() throws Exception {
    String out = new copyXSecShapeFileWithAPart(fixture("xs/xs")).getOutShpStr();
    assertTrue(out.endsWith("xs_with_APart.shp"));
    for (String ext : new String[] {".shx", ".prj"}) {
      assertTrue(new File(out.replace(".shp", ext)).exists());
    }
    List<Object[]> rows = readDbf(out);
    assertEquals(Arrays.asList("River", "Reach", "River Stat", "APart", "BPart"), Arrays.asList(rows.get(0)));
    // APart joins River and Reach with a space, so Ohio and Upper give Ohio Upper; BPart copies
    // River Stat, with a star on the first record but not on the third.
    assertEquals(Arrays.asList("Ohio", "Upper", "1250.5", "Ohio Upper", "1250.5*"), Arrays.asList(rows.get(1)));
    assertEquals(Arrays.asList("Ohio", "Lower", "900", "Ohio Lower", "900"), Arrays.asList(rows.get(3)));
  }

  @Test(expected = IOException.class)
  public void crossSectionCopyRefusesAFileWithoutRiver() throws Exception {
    new copyXSecShapeFileWithAPart(fixture("sa/sa"));
  }

  @Test
  public void storageAreaCopyGainsAPartAndMarksField1() throws Exception {
    String out = new copyStorageAreaShapeFileWithAPart(fixture("sa/sa")).getOutShpStr();
    List<Object[]> rows = readDbf(out);
    assertEquals(Arrays.asList("Name", "Kind", "APart"), Arrays.asList(rows.get(0)));
    // Storage area records get an empty APart.
    assertEquals(Arrays.asList("Pond", "STORAGE AREA", ""), Arrays.asList(rows.get(1)));
    assertEquals(Arrays.asList("Marsh", "STORAGE AREA", ""), Arrays.asList(rows.get(2)));
  }
}
