// Stand-in for GeoTools' dBase header, which is not served here: the fields of a .dbf, kept as
// javadbf fields.
package org.geotools.data.shapefile.dbf;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds only the fields, while GeoTools' header also carries the record count, record length and
 * header length.
 */
public class DbaseFileHeader {

  final List<DBFField> mFields = new ArrayList<DBFField>();

  public int getNumFields() {
    return mFields.size();
  }

  public String getFieldName(int index) {
    return mFields.get(index).getName();
  }

  public int getFieldLength(int index) {
    return mFields.get(index).getLength();
  }

  public void addColumn(String name, char type, int length, int decimalCount) {
    mFields.add(new DBFField(name, DBFDataType.fromCode(type), length, decimalCount));
  }

  @Override
  public String toString() {
    return mFields.stream().map(f -> f.getName() + " " + f.getType() + "(" + f.getLength() + ")")
            .collect(Collectors.joining(", ", "DbaseFileHeader[", "]")); //NOI18N
  }
}
