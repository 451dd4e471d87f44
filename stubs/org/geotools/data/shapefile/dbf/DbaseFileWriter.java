// Stand-in for GeoTools' dBase writer, which is not served here: hands on to javadbf.
package org.geotools.data.shapefile.dbf;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class DbaseFileWriter {

  private final DBFWriter mWriter;

  public DbaseFileWriter(DbaseFileHeader header, WritableByteChannel channel) {
    // Unlike GeoTools, which writes the header here, nothing is written before close.
    mWriter = new DBFWriter(Channels.newOutputStream(channel));
    mWriter.setFields(header.mFields.toArray(new DBFField[0]));
  }

  /**
   * Adds a record. The writer keeps the records until close, so it keeps a copy: callers reuse
   * their array.
   */
  public void write(Object[] record) {
    mWriter.addRecord(record.clone());
  }

  /**
   * Writes the file and closes the channel.
   */
  public void close() {
    mWriter.close();
  }
}
