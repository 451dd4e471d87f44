// Stand-in for GeoTools' dBase reader, which is not served here: hands on to javadbf.
package org.geotools.data.shapefile.dbf;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public class DbaseFileReader {

  private final DBFReader mReader;
  private final DbaseFileHeader mHeader = new DbaseFileHeader();
  private Object[] mNext;

  public DbaseFileReader(ReadableByteChannel channel, boolean useMemoryMappedBuffer, Charset charset) throws IOException {
    try {
      // useMemoryMappedBuffer is ignored here, while GeoTools uses it to choose memory-mapped
      // reading of the channel.
      mReader = new DBFReader(Channels.newInputStream(channel), charset);
    } catch (DBFException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
    for (int i = 0; i < mReader.getFieldCount(); i++) {
      mHeader.mFields.add(mReader.getField(i));
    }
  }

  public DbaseFileHeader getHeader() {
    return mHeader;
  }

  public boolean hasNext() {
    if (mNext == null) {
      mNext = mReader.nextRecord();
    }
    return mNext != null;
  }

  /**
   * Copies the next record into the first fields of entry.
   */
  public void readEntry(Object[] entry) throws IOException {
    if (!hasNext()) {
      throw new IOException("No more records");
    }
    System.arraycopy(mNext, 0, entry, 0, mNext.length);
    mNext = null;
  }

  public void close() {
    mReader.close();
  }
}
